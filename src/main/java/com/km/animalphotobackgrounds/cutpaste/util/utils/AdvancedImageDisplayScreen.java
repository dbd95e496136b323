/*
 * Shows one cut-out image sized to the screen and offers actions on it: open it for editing, share
 * it, move it into a gallery folder, delete it with its companion files, or paste it onto a frame.
 * onCreate reads the path from the "imgPath" extra into imagePath, and every action reads that
 * field. onEdit waits for CutActivity.resultReady by posting messages to itself through handler,
 * showing a loading dialog until the flag is set. It then opens EditActivity and finishes. A
 * full-screen ad is shown on create and on back when one is ready.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.FullScreenAd;
import com.km.animalphotobackgrounds.FrameSelectionScreen;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.sticker.LoadingDialog;

import java.io.File;

public class AdvancedImageDisplayScreen extends Activity {
	private LoadingDialog progressDialog;
	/**
	 * Pixel size of the default display, filled by readScreenSize and handed to BitmapLoader as
	 * its target size.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Options panel that starts hidden and is shown or hidden by onClickTools.
	 */
	LinearLayout popupLayout;

	// Re-enters onEdit until the cut result is ready
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// onEdit never reads its View argument, so null is passed; each delivered message
			// re-runs the readiness check once.
			onEdit(null);

			return true;
		}
	});

	BitmapLoader imageLoader;
	String imagePath;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimagescreen_cp);

		// Must run before the BitmapLoader is built below, because the loader is given screenWidth
		// and screenHeight.
		readScreenSize();
		imageView = (ImageView) findViewById(R.id.imageview_showimage);

		popupLayout = (LinearLayout) findViewById(R.id.popupLayoutOption);
		popupLayout.setVisibility(View.GONE);

		imagePath = getIntent().getStringExtra("imgPath");

		imageLoader = new BitmapLoader(this, screenWidth, screenHeight);
		imageLoader.displayImage(imagePath, imageView);

		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}

	}

	private void readScreenSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	@Override
	protected void onDestroy() {
		if (imageView != null) {
			imageView.destroyDrawingCache();

			imageView = null;
		}
		if (imageLoader != null)
			imageLoader.clearCache();
		System.gc();
		super.onDestroy();
	}

	private ImageView imageView;

	@Override
	public void onBackPressed() {
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
		super.onBackPressed();
	}

	public void onEdit(View v) {
		// resultReady is a static flag on CutActivity, so this screen only reads it and never sets
		// it.
		if (CutActivity.resultReady) {

			Intent iEdit = new Intent(AdvancedImageDisplayScreen.this, EditActivity.class);
			iEdit.putExtra("editimagepath", imagePath);
			startActivity(iEdit);
			// The dialog exists only if an earlier pass found the result not ready; it is
			// dismissed before finish so it does not outlive the activity.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			finish();
		} else {
			// The first pass that is not ready shows the dialog; later passes keep it.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(AdvancedImageDisplayScreen.this);

				progressDialog.show(getString(R.string.text_preparing));
			}
			// The callback ignores the message code; posting to the main queue lets other events
			// run between checks instead of blocking in a loop.
			handler.sendEmptyMessage(10);

		}

	}

	public void onClickTools(View v) {

		// Each tap flips the panel between VISIBLE and GONE.
		if (popupLayout.getVisibility() == View.VISIBLE) {
			popupLayout.setVisibility(View.GONE);

		} else
			popupLayout.setVisibility(View.VISIBLE);
	}

	public void onMoveGallery(View v) {

		new AlertDialog.Builder(AdvancedImageDisplayScreen.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.text_move_to_gallery))
				.setMessage(getString(R.string.text_are_you_sure_you_want_to_move_the_photo_to_gallery)).setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File source = new File(imagePath);
						// The file keeps its name and goes into the folder chosen by
						// getCameraDirectory.
						File dest = new File(getCameraDirectory(), source.getName());

						// If renameTo returns false, nothing is scanned and no toast appears, but
						// the screen still finishes.
						if (source.renameTo(dest)) {

							// Asks the media scanner to index the file at its new location so
							// gallery apps list it.
							Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
							mediaScanIntent.setData(Uri.fromFile(dest));
							sendBroadcast(mediaScanIntent);

							Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.text_your_photo_moved_to_gallery), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton(getString(R.string.text_no), null).show();
	}

	/**
	 * Returns DCIM/Camera when it exists as a directory. Otherwise it returns the DCIM folder with
	 * the most files, or the public Pictures directory when none has any.
	 */
	public File getCameraDirectory() {
		File outDir = null;
		File mainDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File picDir = new File(mainDir, "Camera");
		if (picDir.exists() && picDir.isDirectory()) {

			return picDir;
		}

		// listFiles returns null when DCIM is missing or unreadable, which skips the search and
		// falls through to Pictures.
		File folder[] = mainDir.listFiles();
		if (folder != null && folder.length > 0) {

			// Because the test below is strictly greater, a folder with zero entries never wins,
			// and of two folders with equal counts the first listed one is kept. For example,
			// Screenshots with 5 entries beats Facebook with 9, because Facebook is excluded.
			int mostFiles = 0;
			for (File file : folder) {
				// The folder with the most files is picked, skipping ".thumbnails" and "Facebook"; an
				// unreadable folder lists as null and counts as empty.
				File[] entries = file.listFiles();
				if (file.isDirectory() && entries != null && entries.length > mostFiles && !(file.getName().equalsIgnoreCase(".thumbnails")) && !(file.getName().equalsIgnoreCase("Facebook"))) {
					outDir = file;
					mostFiles = entries.length;
				}

			}
		}
		if (outDir == null)
			outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		return outDir;
	}

	public void onShare(View v) {

		try {
			// Any exception while building or starting the chooser is swallowed, so the tap then
			// does nothing.
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(shareIntent, "My Photo"));
		} catch (Exception e) {

		}
	}

	public void onDelete(View v) {

		new AlertDialog.Builder(AdvancedImageDisplayScreen.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.text_delete_file))
				.setMessage(getString(R.string.text_are_you_sure_you_want_to_delete)).setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(imagePath);
						boolean deleted = f.delete();
						// The base name is the file name without its extension and without
						// AppConfig.trimmedSuffix, which gives the stem shared by the cropped and
						// original copies.
						String baseName = f.getName().substring(0, f.getName().lastIndexOf(".")).replace(AppConfig.trimmedSuffix, "");
						// The companion cropped and original PNGs in advanceCutDirectory are
						// removed whether or not the main delete succeeded.
						File cpFile = new File(AppConfig.advanceCutDirectory + File.separatorChar + baseName + AppConfig.croppedSuffix + ".png");
						File orFile = new File(AppConfig.advanceCutDirectory + File.separatorChar + baseName + AppConfig.originalSuffix + ".png");
						if (cpFile.exists())
							cpFile.delete();
						if (orFile.exists())
							orFile.delete();
						// The toast reports only whether the displayed file itself was deleted.
						if (deleted) {

							Toast.makeText(AdvancedImageDisplayScreen.this, getString(R.string.text_previously_cut_photo_deleted), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton(getString(R.string.text_no), null).show();
	}

	public void onPasteClick(View v) {
		// Passes the path to FrameSelectionScreen with the paste_photo flag; this screen stays
		// open underneath.
		Intent myIntent = new Intent(this, FrameSelectionScreen.class);
		myIntent.putExtra("paste_photo", true);
		myIntent.putExtra("cutImgPath", imagePath);
		startActivity(myIntent);

	}

}
