/*
 * Shows one saved image, decoded at full size from the "imgPath" extra, and offers to share it,
 * copy it into a gallery folder, or delete it. Copying keeps the source file in place. The copy
 * goes into a DCIM subfolder named by the app_name string and is announced to the media scanner. A
 * full-screen ad is shown on create and on back when one is ready.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dexati.adclient.FullScreenAd;
import com.km.animalphotobackgrounds.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDisplayScreen extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_display_screen);

		imageView = (ImageView) findViewById(R.id.imageview_showimage);

		imagePath = getIntent().getStringExtra("imgPath");
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, which leaves
		// the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		imageView.invalidate();
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}

	}

	private ImageView imageView;
	String imagePath;

	@Override
	public void onBackPressed() {
		if (FullScreenAd.isReady(getApplication())) {
			FullScreenAd.show();

		}
		super.onBackPressed();
	}

	public void onShare(View v) {

		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			startActivity(Intent.createChooser(shareIntent, "My Photo"));
		} catch (Exception e) {

		}
	}

	public void onMoveGallery(View v) {

		saveImageToGallery();

	}

	private void saveImageToGallery() {
		String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
		File source = new File(imagePath);

		// Keeps the text after the last '/'; for example, "/a/b/x.png" becomes "x.png".
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		InputStream in = null;
		OutputStream out = null;
		try {
			File dest = new File(root + "/" + getString(R.string.app_name) + "/" + fileName);

			// Creates DCIM/<app_name> on first use so FileOutputStream can open the destination.
			if (!dest.getParentFile().exists()) {
				dest.getParentFile().mkdirs();
			}

			if (source.exists()) {
				in = new FileInputStream(source);
				out = new FileOutputStream(dest);
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				// Closing before the scan broadcast makes sure the copied bytes are written; the
				// finally block closes both streams again without throwing, which covers the
				// exception paths.
				in.close();
				out.close();
				Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				mediaScanIntent.setData(Uri.fromFile(new File(dest.getPath())));
				sendBroadcast(mediaScanIntent);
				Toast.makeText(this, getString(R.string.text_image_successfully_saved), Toast.LENGTH_SHORT).show();
			} else {
				// A missing source gives the failure toast without raising an exception.
				Toast.makeText(this, getString(R.string.text_saving_failed), Toast.LENGTH_SHORT).show();

			}

		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.text_saving_failed), Toast.LENGTH_SHORT).show();
		} finally {
			StreamUtils.closeQuietly(in);
			StreamUtils.closeQuietly(out);
		}
	}

	public void onDelete(View v) {
		new AlertDialog.Builder(ImageDisplayScreen.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.text_delete_file))
				.setMessage(getString(R.string.text_are_you_sure_you_want_to_delete)).setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						File f = new File(imagePath);
						// Only the displayed file is removed; the toast depends on the result, and
						// the screen finishes either way.
						boolean deleted = f.delete();

						if (deleted) {

							Toast.makeText(ImageDisplayScreen.this, getString(R.string.text_creation_deleted), Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}).setNegativeButton(getString(R.string.text_no), null).show();
	}
}
