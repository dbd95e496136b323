/*
 * Hosts the editing screen for a cut-out picture, where the user erases, restores, auto-erases by
 * color tolerance, zooms, undoes and applies color or flip effects in an EraseView, then saves.
 * onCreate builds the working file paths from intent extras and decodes two bitmaps: the cut and
 * its original-suffix counterpart. onComplete or LoadBitmapTask then hand these bitmaps to the
 * view. Effect picks arrive in onSelected and run through selectEffect, EffectTask, runFilter,
 * FilterTask and FlipTask, which share state through the static AppConfig.sourceBitmap,
 * AppConfig.resultBitmap and FlippedBitmapHolder.flippedBitmap. The done button starts
 * SaveBitmapTask writes, and onSaveComplete runs once pendingSaveCount falls back to zero.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.flip.FlipDirection;
import com.km.animalphotobackgrounds.cutpaste.flip.FlipTask;
import com.km.animalphotobackgrounds.cutpaste.flip.FlippedBitmapHolder;
import com.km.animalphotobackgrounds.sticker.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditActivity extends Activity implements View.OnClickListener, EraseView.OnAutoRemoverCompleteListener, SelectionListener, OnCompleteListener
{
	/**
	 * Intent extra keys read in onCreate. A caller that sends EXTRA_CROPPED_IMAGE_PATH takes the
	 * first branch there, and whether EXTRA_ORIGINAL_PATH is present decides if the restore
	 * (adder) tool and its second bitmap are offered.
	 */
	public static String EXTRA_ORIGINAL_PATH = "EXTRA_ORIGINAL_PATH";
	public static String EXTRA_CROPPED_IMAGE_PATH = "EXTRA_CROPPED_IMAGE_PATH";
	public static String EXTRA_TRIMMED_IMAGE_PATH = "EXTRA_TRIMMED_IMAGE_PATH";

	private EraseView eraseView;
	private ImageView doneButton;
	private RelativeLayout stickerInfoLayout;
	private TextView stickerInfoText;
	private TextView deleteButton;
	private TextView effectButton;
	private TextView adderButton;
	private TextView zoomButton;
	private TextView autoEraseButton;
	
	ImageView sizeButton;
	ImageView redoButton;
	ImageView undoButton;
	SeekBar seekBar;
	private SeekBar toleranceBar;
	
	/**
	 * True while a color filter (sepia, black and white or old photo) is the latest pick. A later
	 * flip pick re-applies primaryEffect through EffectTask before flipping, then clears this
	 * flag.
	 */
	private boolean primaryEffectSet;
	/**
	 * Set by the first selectEffect call. From then on onSelected skips the confirmation dialog,
	 * and onSaveComplete deletes the two crop files.
	 */
	private boolean effectApplied;
	private ImageView cleanupButton;
	/**
	 * Records that the auto remover has finished at least once, so that returning to auto mode
	 * shows the cleanup button again.
	 */
	private boolean cleanupVisible;
	
	/**
	 * originalBitmap is decoded from the cropped-suffix file and effectBitmap from the same base
	 * name with the original suffix; onDestroy recycles both and clears the fields.
	 */
	Bitmap originalBitmap;
	Bitmap effectBitmap;

	private String originalImagePath;
	/**
	 * Receives the full-size erased bitmap on save. It is also the file LoadBitmapTask reads when
	 * originalBitmap is still null.
	 */
	private String erasedImagePath;
	private boolean trimmedSaved;
	private boolean erasedSaved;
	/**
	 * Receives the trimmed bitmap on save, and is the path sent back in the result intent.
	 */
	protected String savedImagePath;
	/**
	 * Holds the same path as erasedImagePath whenever it is set, so deleting it in onSaveComplete
	 * removes the full-size file that was just written.
	 */
	private String erasedCropPath;
	/**
	 * Shared by the save tasks and the effect tasks. EffectTask and FilterTask call show on it in
	 * onPreExecute, so it must exist before any effect runs.
	 */
	public ProgressDialog progressDialog;
	LinearLayout toolsLayout;

	/**
	 * Drawable ids of the last color filter and the last flip, set to -1 when the original is
	 * picked again. hasSecondaryEffect marks that a flip is in effect.
	 */
	private int primaryEffect;
	private int secondaryEffect;
	private boolean hasSecondaryEffect;
	/**
	 * A non-null value makes the first effect pick ask for confirmation, and after an effect
	 * onSaveComplete deletes this file.
	 */
	private String originalCropPath;

	/**
	 * Counts save tasks not yet finished. It is raised in the SaveBitmapTask constructor and
	 * lowered in onPostExecute, and both run on the main thread. The done handler creates both
	 * tasks before either onPostExecute can run, so the count cannot reach zero early.
	 */
	int pendingSaveCount = 0;
	/**
	 * Set by saveBitmapToFile when a write fails and never cleared, so a single failed file makes
	 * onSaveComplete report failure.
	 */
	private boolean saveFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sticker_advanced_cp);

		eraseView = (EraseView) findViewById(R.id.sticker);
		eraseView.setLoadListener(this);

		doneButton = (ImageView) findViewById(R.id.imageButtonIcDone);
		seekBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
		stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		deleteButton = (TextView) findViewById(R.id.textView_delete);
		adderButton = (TextView) findViewById(R.id.textView_adder);
		zoomButton = (TextView) findViewById(R.id.textView_zoom);
		effectButton = (TextView) findViewById(R.id.textView_effect);
		autoEraseButton = (TextView) findViewById(R.id.textView_auto_erase);
		sizeButton = (ImageView)findViewById(R.id.imageView_size);
		redoButton=(ImageView)findViewById(R.id.imageView_redo);
		undoButton=(ImageView)findViewById(R.id.imageView_undo);
		toleranceBar = (SeekBar) findViewById(R.id.seekBarAutoTolerance);
		cleanupButton = (ImageView) findViewById(R.id.imageView_cleanup_tool);
		// The tolerance range is 0 to 60, starting at 25. The view is also given 25 directly,
		// because this setProgress runs before the listener below is attached.
		toleranceBar.setMax(60);
		toleranceBar.setProgress(25);
		eraseView.setTolerance(25.0F);
		eraseView.setOnAutoRemoverCompleteListener(this);
		toolsLayout=(LinearLayout)findViewById(R.id.linearLayout_tools);
		
		// Field initializers run before onCreate, so isCutMode is already true here; this branch
		// shows the done button and the cut message.
		if (isCutMode)
		{
			doneButton.setVisibility(View.VISIBLE);
			stickerInfoText.setText(getString(R.string.label_screen_2_cut_message));
		}
		else
		{
			stickerInfoText.setText(getString(R.string.label_screen_1_paste_message));
			doneButton.setVisibility(View.GONE);
		}
		// get the Image for Cropping from the previous intent
		Intent intent = getIntent();
		// There are two ways in. One is a cropped path from the cutting step, with optional
		// original and trimmed paths; the other is an editimagepath naming an earlier saved cut.
		// Any other intent closes the screen with a message.
		if (intent != null && intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH) != null)
		{
			String dir = AppConfig.advanceCutDirectory + File.separatorChar;
			String croppedImagePath = intent.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
			originalImagePath = intent.getStringExtra(EXTRA_ORIGINAL_PATH);
			String trimmedPath = intent.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);
			if (croppedImagePath != null)
			{
				File croppedFile = new File(croppedImagePath);
				String f = croppedFile.getName();
				// The file name must contain a dot, because the extension is cut off before the
				// suffixes are stripped.
				int extStart = f.lastIndexOf(".");
				// The trimmed and cropped suffixes are stripped, so the cropped and original
				// variants are found from the trimmed or the cropped file's name.
				String baseName = f.substring(0, extStart).replace(AppConfig.trimmedSuffix, "").replace(AppConfig.croppedSuffix, "");
				// Example: a file named base plus croppedSuffix plus .png gives baseName base, and
				// the path is rebuilt as base plus croppedSuffix plus .png in advanceCutDirectory.
				// Saving therefore overwrites the very crop loaded here.
				erasedImagePath = erasedCropPath = dir + baseName + AppConfig.croppedSuffix + ".png";
				originalBitmap = loadBitmap(erasedCropPath);
				// Without an original path there is no second bitmap to restore from, so the adder
				// tool is hidden.
				if (originalImagePath != null)
				{
					originalCropPath = dir + baseName + AppConfig.originalSuffix + ".png";
					effectBitmap = loadBitmap(originalCropPath);
				}
				else
				{
					adderButton.setVisibility(View.GONE);
				}
			}
			else
			{
				adderButton.setVisibility(View.GONE);
			}
			// The trimmed result of the save goes to the file named by EXTRA_TRIMMED_IMAGE_PATH.
			savedImagePath = trimmedPath;
		}
		else if (intent != null && intent.getStringExtra("editimagepath") != null)
		{
			String dir = AppConfig.advanceCutDirectory + File.separatorChar;
			String path = intent.getStringExtra("editimagepath");
			if (path != null)
			{
				File croppedFile = new File(path);
				String f = croppedFile.getName();
				int extStart = f.lastIndexOf(".");
				// Only the trimmed suffix is stripped here. The cropped-suffix and original-suffix
				// files with the same base name in advanceCutDirectory are then looked for.
				String baseName = f.substring(0, extStart).replace(AppConfig.trimmedSuffix, "");
				erasedImagePath = dir + baseName + AppConfig.croppedSuffix + ".png";
				originalImagePath = dir + baseName + AppConfig.originalSuffix + ".png";
				// Restoring needs both companion files. Otherwise the opened image itself is
				// edited without the adder tool, and both crop paths stay null, so no confirmation
				// dialog and no deletion follow.
				if (new File(erasedImagePath).exists() && new File(originalImagePath).exists())
				{
					originalBitmap = loadBitmap(erasedImagePath);
					effectBitmap = loadBitmap(originalImagePath);
					adderButton.setVisibility(View.VISIBLE);
					originalCropPath = originalImagePath;
					erasedCropPath = erasedImagePath;
				}
				else
				{
					originalBitmap = loadBitmap(path);
					adderButton.setVisibility(View.GONE);
				}
			}
			// The trimmed result is written back over the file that was opened.
			savedImagePath = path;
		}
		else
		{
			Toast.makeText(this, getString(R.string.text_no_cut_photo_to_edit), Toast.LENGTH_LONG).show();
			finish();
		}
		seekBar.setProgress(50);
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Brush widths below 6 are raised to 5: progress 3 gives width 5, and progress 40
				// gives width 40.
				if (progress < 6)
					eraseView.setStrokeWidth(5);
				else
					eraseView.setStrokeWidth(progress);
			}
		});

		toleranceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The tolerance follows the bar directly, anywhere from 0 to 60.
				eraseView.setTolerance(progress);
			}
		});

		// Auto-erase is the tool selected when the screen opens, with the tolerance bar shown and
		// the brush bar hidden.
		onClickAutoMode(null);
		
		if(AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getString(R.string.text_please_wait));
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.text_applying_effect));
		
		// This activity is passed as the selection listener for the effect icons built from
		// AppConfig.effectIcons and effectNames.
		CategoryLayoutHelper.populateCategories(this, (LinearLayout) findViewById(R.id.textureLayout), this, AppConfig.effectIcons, AppConfig.effectNames);
	}

	/**
	 * Decodes the file at full size with no sampling. BitmapFactory returns null for a missing or
	 * undecodable file, which LoadBitmapTask treats as a load failure.
	 */
	public Bitmap loadBitmap(String url)
	{
		return BitmapFactory.decodeFile(url);
	}

	@Override
	protected void onDestroy()
	{

		// The view releases its resources first; then both bitmaps this activity decoded are
		// recycled and the fields are cleared.
		eraseView.release();
		if (originalBitmap != null) {
			originalBitmap.recycle();
			originalBitmap = null;
		}
		if (effectBitmap != null) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		if(AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
		super.onBackPressed();
	}

	/**
	 * Turns zoom off and hides the brush bar, then asks the view to undo. onRedoClick does the
	 * same with the undo and redo icons swapped.
	 */
	public void onUndoClick(View v)
	{
		redoButton.setImageResource(R.drawable.btn_redo_selected);
		undoButton.setImageResource(R.drawable.btn_undo_normal);
		sizeButton.setImageResource(R.drawable.btn_brushsize_selected);
		seekBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.undo();
	}

	public void onRedoClick(View v)
	{
		redoButton.setImageResource(R.drawable.btn_redo_normal);
		undoButton.setImageResource(R.drawable.btn_undo_selected);
		sizeButton.setImageResource(R.drawable.btn_brushsize_selected);
		seekBar.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.redo();
	}

	/**
	 * Each tool handler (zoom, delete, effect, auto and adder) marks its own icon, resets the
	 * other four, and turns on at most one of the view's zoom, effect, auto and restore modes.
	 * onDeleteClick turns on none of them.
	 */
	public void onZoomClick(View v)
	{
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.INVISIBLE);
		final Drawable adderIcon = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderButton.setCompoundDrawablesWithIntrinsicBounds(null, adderIcon, null, null);
		final Drawable deleteIcon = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
		final Drawable zoomIcon = getResources().getDrawable(R.drawable.btn_zoom_selected);
		zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, zoomIcon, null, null);
		final Drawable effectIcon = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectIcon, null, null);
		final Drawable autoEraseIcon = getResources().getDrawable(R.drawable.btn_autoeraser_normal);
		autoEraseButton.setCompoundDrawablesWithIntrinsicBounds(null, autoEraseIcon, null, null);
		eraseView.setZoom(true);
		eraseView.setEffectMode(false);
		eraseView.setAutoMode(false);
		eraseView.setRestoreMode(false);
	}

	public void onDeleteClick(View v)
	{
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		final Drawable adderIcon = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderButton.setCompoundDrawablesWithIntrinsicBounds(null, adderIcon, null, null);
		final Drawable deleteIcon = getResources().getDrawable(R.drawable.btn_erase_selected);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
		final Drawable zoomIcon = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, zoomIcon, null, null);
		final Drawable effectIcon = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectIcon, null, null);
		final Drawable autoEraseIcon = getResources().getDrawable(R.drawable.btn_autoeraser_normal);
		autoEraseButton.setCompoundDrawablesWithIntrinsicBounds(null, autoEraseIcon, null, null);
		toleranceBar.setVisibility(View.GONE);
		seekBar.setVisibility(View.VISIBLE);
		cleanupButton.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAutoMode(false);
		eraseView.setRestoreMode(false);
	}

	/**
	 * Shows the effect strip and hides the brush tools after resetting the view's history. The
	 * effect then picked reaches onSelected.
	 */
	public void onEffectClicked(View v)
	{
		eraseView.resetHistory();
		findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
		toolsLayout.setVisibility(View.INVISIBLE);
		
		final Drawable adderIcon = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderButton.setCompoundDrawablesWithIntrinsicBounds(null, adderIcon, null, null);
		final Drawable deleteIcon = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
		final Drawable zoomIcon = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, zoomIcon, null, null);
		final Drawable effectIcon = getResources().getDrawable(R.drawable.btn_effects_selected);
		effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectIcon, null, null);
		final Drawable autoEraseIcon = getResources().getDrawable(R.drawable.btn_autoeraser_normal);
		autoEraseButton.setCompoundDrawablesWithIntrinsicBounds(null, autoEraseIcon, null, null);
		
		eraseView.setEffectMode(true);
		eraseView.setZoom(false);
		eraseView.setAutoMode(false);
		eraseView.setRestoreMode(false);
	}
	
	/**
	 * Shows the brush bar without changing the tool mode; only zoom is switched off.
	 */
	public void onSizeClick(View v)
	{
		redoButton.setImageResource(R.drawable.btn_redo_selected);
		sizeButton.setImageResource(R.drawable.btn_brushsize_normal);
		undoButton.setImageResource(R.drawable.btn_undo_selected);
		eraseView.setZoom(false);
		seekBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The erased bitmap is saved at full size to erasedImagePath, and a copy cropped to
			// its content is saved to savedImagePath.
			case R.id.imageButtonIcDone:
			{
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.text_please_wait));
                progressDialog.setMessage(getString(R.string.text_save_process_in_progress));
                progressDialog.show();
                
                final Bitmap erased = eraseView.getErasedBitmap();
                final Bitmap trimmed = cropToContent(erased);
                if (erased != null) {
                    erasedSaved = false;
                    executeSaveTask(new SaveBitmapTask(erased, erasedImagePath));
                }
                // A fully transparent result gives a null trimmed bitmap, so only the full-size
                // write runs.
                if (trimmed != null) {
                    trimmedSaved = true;
                    executeSaveTask(new SaveBitmapTask(trimmed, savedImagePath));
                }
                break;
            }
			case R.id.imageButtonActivityStickerCloseNotification:
			{
				// make the relative layout invisible
				stickerInfoLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * Finds the bounding box of every pixel that is not fully transparent black (value 0). The box
	 * is xMin..xMax by yMin..yMax, both ends included. If no pixel is set, xMin stays at the width
	 * and xMax at 0, so width is not positive and null is returned.
	 */
	private static Bitmap cropToContent(Bitmap erased) {
		int xMin = erased.getWidth();
		int yMin = erased.getHeight();
		int xMax = 0;
		int yMax = 0;
		// Scans column by column with getPixel, so the cost grows with width times height.
		for (int i = 0; i < erased.getWidth(); i++) {
			for (int j = 0; j < erased.getHeight(); j++) {
				if (erased.getPixel(i, j) != 0) {
					if (yMin > j) yMin = j;
					yMax = yMax < j ? j : yMax;
					if (xMin > i) xMin = i;
					if (xMax < i) xMax = i;
				}
			}
		}
		
		// Example: in a 4 by 3 bitmap whose set pixels are at (1,0) and (2,2), xMin is 1, xMax 2,
		// yMin 0 and yMax 2. That gives width 2 and height 3, starting at (1,0).
		final int width = xMax - xMin + 1;
		final int height = yMax - yMin + 1;
		if (width > 0 && height > 0)
		{
			return Bitmap.createBitmap(erased, xMin, yMin, width, height);
		}
		return null;
	}

	private void executeSaveTask(SaveBitmapTask task) {
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool is
		// named to let the two file writes run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	/**
	 * Writes one bitmap on a worker thread and recycles it afterward on the main thread. The last
	 * task to finish dismisses the dialog and calls onSaveComplete.
	 */
	class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
		
		Bitmap bitmap;
		String path;

		public SaveBitmapTask(Bitmap erased, String path) {
			this.bitmap = erased;
			this.path = path;
			pendingSaveCount++;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			saveBitmapToFile(bitmap, path);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			pendingSaveCount--;
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (pendingSaveCount == 0)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				onSaveComplete();
			}
		}
	}

	/**
	 * Re-applies the previous effect (effectId) to FlippedBitmapHolder.flippedBitmap, or to
	 * AppConfig.sourceBitmap when there is none, and stores the result in AppConfig.resultBitmap.
	 * It then hands resultEffectId to runFilter, so the new pick is applied on top.
	 */
	class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
		int effectId;
		int resultEffectId;
	
		public EffectTask(int id, int resultId) {
			effectId = id;
			resultEffectId = resultId;
		}
	
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
	
		@Override
		protected Bitmap doInBackground(Integer... effectIds) {
			// With no source bitmap nothing is computed, and the method returns whatever
			// resultBitmap already held.
			if (AppConfig.sourceBitmap != null)
			{
				switch (effectId)
				{
					// The flip cases do not flip again. They take the already flipped bitmap as
					// the base, or the source when that is missing or recycled.
					case R.drawable.effect_fliphorizontal_normal :
						if (FlippedBitmapHolder.flippedBitmap != null && !FlippedBitmapHolder.flippedBitmap.isRecycled()) {
							AppConfig.resultBitmap = FlippedBitmapHolder.flippedBitmap;
						} else {
							AppConfig.resultBitmap = AppConfig.sourceBitmap;
						}
					break;
					case R.drawable.effect_flipvertical_normal :
						
						if (FlippedBitmapHolder.flippedBitmap != null && !FlippedBitmapHolder.flippedBitmap.isRecycled()) {
							AppConfig.resultBitmap = FlippedBitmapHolder.flippedBitmap;
						} else {
							AppConfig.resultBitmap = AppConfig.sourceBitmap;
						}
					break;
					// Out of memory ends the task with null. onPostExecute reads
					// AppConfig.resultBitmap rather than the result, so the chain goes on with the
					// last stored bitmap.
					case R.drawable.effect_blackandwhite_normal :
						try {
							if (FlippedBitmapHolder.flippedBitmap != null && !FlippedBitmapHolder.flippedBitmap.isRecycled()) {
								AppConfig.resultBitmap = ImageFilters.blackAndWhiteFilter(FlippedBitmapHolder.flippedBitmap);
							} else {
								AppConfig.resultBitmap = ImageFilters.blackAndWhiteFilter(AppConfig.sourceBitmap);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
					break;
					case R.drawable.effect_oldphoto_normal :
						try {
							if (FlippedBitmapHolder.flippedBitmap != null) {
								AppConfig.resultBitmap = ImageFilters.oldPhotoFilter(FlippedBitmapHolder.flippedBitmap);
							} else {
								AppConfig.resultBitmap = ImageFilters.oldPhotoFilter(AppConfig.sourceBitmap);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
					break;
					case R.drawable.effect_sepia_normal :
						try {
							if (FlippedBitmapHolder.flippedBitmap != null) {
								AppConfig.resultBitmap = ImageFilters.sepiaFilter(FlippedBitmapHolder.flippedBitmap);
							} else {
								AppConfig.resultBitmap = ImageFilters.sepiaFilter(AppConfig.sourceBitmap);
							}
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}
					break;
					}
			}
			return AppConfig.resultBitmap;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			// The stored result becomes the base for the next stage, or the source when no usable
			// result exists.
			if (AppConfig.resultBitmap != null && !AppConfig.resultBitmap.isRecycled()) {
				FlippedBitmapHolder.flippedBitmap = AppConfig.resultBitmap;
			} else {
				FlippedBitmapHolder.flippedBitmap = AppConfig.sourceBitmap;
			}
			// runFilter runs only when the dialog exists. onCreate always creates it, so the
			// second stage follows.
			if (progressDialog != null) {
				progressDialog.dismiss();
				runFilter(resultEffectId);
			}
		}
	}

	/**
	 * Applies one color filter to AppConfig.resultBitmap and stores the output back there, so the
	 * filter stacks on whatever was stored. selectEffect sets resultBitmap to the source first
	 * when no stacking is wanted.
	 */
	class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
	
		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}
	
		@Override
		protected Bitmap doInBackground(Integer... effectIds) {
				int effectId = effectIds[0];
				// An id of 0 skips the filter and returns null; onPostExecute still dismisses the
				// dialog.
				if(effectId == 0){
					return null;
				}
				if (AppConfig.resultBitmap != null)
				{
					switch (effectId)
					{
						case R.drawable.effect_blackandwhite_normal :
							try {
								AppConfig.resultBitmap = ImageFilters.blackAndWhiteFilter(AppConfig.resultBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}
						break;
						case R.drawable.effect_oldphoto_normal :
							try {
								AppConfig.resultBitmap = ImageFilters.oldPhotoFilter(AppConfig.resultBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}
						break;
						case R.drawable.effect_sepia_normal :
							try {
								AppConfig.resultBitmap = ImageFilters.sepiaFilter(AppConfig.resultBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}
						break;
						case 4 :
							try {
								AppConfig.resultBitmap = ImageFilters.flipHorizontalFilter(AppConfig.resultBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}
						break;
						case 5 :
							try {
								AppConfig.resultBitmap = ImageFilters.sepiaFilter(AppConfig.resultBitmap);
							} catch (OutOfMemoryError e) {
								e.printStackTrace();
								return null;
							}
						break;
						}
				}
			
			return AppConfig.resultBitmap;
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Only a non-null result updates the view, so an out-of-memory failure leaves the
			// previous effect showing.
			if (result != null) {
				
				eraseView.setEffectBitmap(AppConfig.resultBitmap);
				
			}
	}   
		
	}

	/**
	 * Reached only from the last SaveBitmapTask to finish. The view's bitmaps are recycled because
	 * the activity finishes at the end of this method.
	 */
	public void onSaveComplete() {
		eraseView.recycleBitmaps();
		eraseView.destroyDrawingCache();
		
		if(AdManager.isAdReady(getApplication()))
        {
            AdManager.showAd();
        }
		
		// erasedCropPath is the file just written through erasedImagePath, so after an effect only
		// the trimmed save stays on disk. Without an effect both crop files stay, and a later
		// editimagepath open can find them.
		if (effectApplied && originalCropPath != null && erasedCropPath != null)
		{
			File cropFile = new File(originalCropPath);
			if (cropFile.exists())
			{
				cropFile.delete();
			}
			cropFile = new File(erasedCropPath);
			if (cropFile.exists())
			{
				cropFile.delete();
			}
		}

		// A result is returned only when the caller asked for one with the "result return" extra.
		if (saveFailed)
		{
			Toast.makeText(this, getString(R.string.text_saving_failed), Toast.LENGTH_SHORT).show();
		}
		else if (savedImagePath != null && !savedImagePath.isEmpty() && getIntent().getBooleanExtra("result return", false))
		{
			Intent intent = new Intent();
			intent.putExtra("path", savedImagePath);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Never reassigned, so onCreate always takes the cut branch.
	 */
	private boolean isCutMode = true;

	@Override
	public void onAutoRemoverComplete()
	{
		cleanupVisible = true;
		cleanupButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Also called from onCreate with a null view, which the body never reads.
	 */
	public void onClickAutoMode(View v)
	{
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		final Drawable adderIcon = getResources().getDrawable(R.drawable.btn_adder_normal);
		adderButton.setCompoundDrawablesWithIntrinsicBounds(null, adderIcon, null, null);
		final Drawable deleteIcon = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
		final Drawable zoomIcon = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, zoomIcon, null, null);
		final Drawable effectIcon = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectIcon, null, null);
		final Drawable autoEraseIcon = getResources().getDrawable(R.drawable.btn_autoeraser_selected);
		autoEraseButton.setCompoundDrawablesWithIntrinsicBounds(null, autoEraseIcon, null, null);
		toleranceBar.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.GONE);
		// The cleanup button appears only after an auto removal has completed.
		if (cleanupVisible)
		{
			cleanupButton.setVisibility(View.VISIBLE);
		}
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAutoMode(true);
		eraseView.setRestoreMode(false);
		eraseView.invalidate();
	}

	public void onCleanUpClick(View v)
	{
		// The bar runs from 0 to 60, so the cleanup tolerance lies between 15 and 60: progress 10
		// gives 15, and progress 40 stays 40.
		int progress = toleranceBar.getProgress();
		// the clean-up tolerance never goes below 15
		int tolerance = progress >= 15 ? progress : 15;
		eraseView.startCleanup(tolerance);
	}

	/**
	 * Decodes whichever of the two bitmaps is still null off the main thread, under a loading
	 * dialog, then gives them to the view.
	 */
	class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

		LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(EditActivity.this);
			loadingDialog.show(getString(R.string.text_preparing));
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (originalBitmap == null)
			{
				// These paths can name files that do not exist, and decodeFile then leaves the
				// field null.
				originalBitmap = loadBitmap(erasedImagePath);
			}
			if (effectBitmap == null)
			{
				effectBitmap = loadBitmap(originalImagePath);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingDialog.dismiss();
			// A missing cut bitmap ends the screen, while a missing effect bitmap only hides the
			// restore tool.
			if (originalBitmap != null) {
				eraseView.setBitmaps(originalBitmap, effectBitmap);
				if (effectBitmap != null) {
					adderButton.setVisibility(View.VISIBLE);
				} else {
					adderButton.setVisibility(View.GONE);
				}
			} else {
				finish();
				Toast.makeText(EditActivity.this, getString(R.string.text_failed_to_load), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onComplete() {
		try {
			if (originalBitmap != null && effectBitmap != null) {
				eraseView.setBitmaps(originalBitmap, effectBitmap);
			} else {
				new LoadBitmapTask().execute();
			}
		} catch (OutOfMemoryError e) {
			if (originalBitmap != null) {
				originalBitmap.recycle();
				originalBitmap = null;
				System.gc();
			}
			Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSelected(final int effectId) {
		if (effectApplied) {
			selectEffect(effectId);
		} else {
			if (originalCropPath != null) {
				confirmEffectDialog(effectId);
			} else {
				selectEffect(effectId);
			}
		}
	}

	/**
	 * Keeps one color filter and one flip stacked. Example: after sepia, a flip horizontal pick
	 * runs EffectTask to re-apply sepia, then passes the flip to runFilter. A following black and
	 * white pick has EffectTask take the flipped bitmap, and FilterTask filters it.
	 */
	private void selectEffect(final int effectId) {
		effectApplied = true;
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		// The restore tool is hidden once any effect is picked.
		adderButton.setVisibility(View.GONE);
		switch (effectId) {
			case R.drawable.effect_sepia_normal :
				if (hasSecondaryEffect) {
					runEffectTask(secondaryEffect, R.drawable.effect_sepia_normal);
				} else {
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runFilter(R.drawable.effect_sepia_normal);
				}
				primaryEffectSet = true;
				primaryEffect = R.drawable.effect_sepia_normal;
			break;
			case R.drawable.effect_fliphorizontal_normal :
				if (primaryEffectSet) {
					runEffectTask(primaryEffect, R.drawable.effect_fliphorizontal_normal);
				} else if(hasSecondaryEffect){
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runEffectTask(R.drawable.effect_fliphorizontal_normal, R.drawable.effect_fliphorizontal_normal);
				} else {
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runFilter(R.drawable.effect_fliphorizontal_normal);
				}
				primaryEffectSet = false;
				hasSecondaryEffect = true;
				secondaryEffect = R.drawable.effect_fliphorizontal_normal;
			break;
			case R.drawable.effect_blackandwhite_normal :
				if (hasSecondaryEffect) {
					runEffectTask(secondaryEffect, R.drawable.effect_blackandwhite_normal);
				} else {
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runFilter(R.drawable.effect_blackandwhite_normal);
				}
				primaryEffectSet = true;
				primaryEffect = R.drawable.effect_blackandwhite_normal;
			break;
			case R.drawable.effect_oldphoto_normal :
				if (hasSecondaryEffect) {
					runEffectTask(secondaryEffect, R.drawable.effect_oldphoto_normal);
				} else {
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runFilter(R.drawable.effect_oldphoto_normal);
				}
				primaryEffectSet = true;
				primaryEffect = R.drawable.effect_oldphoto_normal;
			break;
			case R.drawable.effect_flipvertical_normal :
				if (primaryEffectSet) {
					runEffectTask(primaryEffect, R.drawable.effect_flipvertical_normal);
				} else if(hasSecondaryEffect){
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runEffectTask(R.drawable.effect_flipvertical_normal, R.drawable.effect_flipvertical_normal);
				} else {
					AppConfig.resultBitmap = AppConfig.sourceBitmap;
					runFilter(R.drawable.effect_flipvertical_normal);
				}
				primaryEffectSet = false;
				hasSecondaryEffect = true;
				secondaryEffect = R.drawable.effect_flipvertical_normal;
			break;
			// Picking the original shows the source again and clears both stacked effects.
			case R.drawable.effect_orignal_normal : 
				if (AppConfig.sourceBitmap != null) {
					eraseView.setEffectBitmap(AppConfig.sourceBitmap);
				}
				hasSecondaryEffect = false;
				primaryEffectSet = false;
				primaryEffect = -1;
				secondaryEffect = -1;
			break;
			default :
				Toast.makeText(getBaseContext(), getString(R.string.text_effect_not_available), Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * OK clears the view's paths and original bitmap before applying the effect. Cancel only
	 * closes the dialog, leaving effectApplied false, so the next pick asks again.
	 */
	private void confirmEffectDialog(final int effectId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.layout_dialog_cp, null, false);
		builder.setView(view);
		final TextView text = (TextView) view.findViewById(R.id.textView1);
		text.setText(getString(R.string.text_make_sure_you_apply_any_of_the_effects));
		final Button yesButton = (Button) view.findViewById(R.id.buttonDialogYes);
		final Button noButton = (Button) view.findViewById(R.id.buttonDialogNo);
		yesButton.setText(getString(R.string.text_ok));
		noButton.setText(getString(R.string.text_cancel));
		final AlertDialog dialog = builder.create();
		dialog.show();
		yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eraseView.clearPaths();
				eraseView.setOriginalBmp(null);
				selectEffect(effectId);
				dialog.dismiss();
			}
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Only the five listed effect ids start an EffectTask. Any other id does nothing, and
	 * runFilter is then never reached.
	 */
	private void runEffectTask(final int effectId, final int resultEffectId) {
		switch (effectId) {
			case R.drawable.effect_blackandwhite_normal :
				new EffectTask(effectId, resultEffectId).execute();
			break;
			case R.drawable.effect_fliphorizontal_normal :
				new EffectTask(effectId, resultEffectId).execute();
			break;
			case R.drawable.effect_sepia_normal :
				new EffectTask(effectId, resultEffectId).execute();
			break;
			case R.drawable.effect_flipvertical_normal :
				new EffectTask(effectId, resultEffectId).execute();
			break;
			case R.drawable.effect_oldphoto_normal :
				new EffectTask(effectId, resultEffectId).execute();
			break;
		}
	}
	
	/**
	 * Flips go to FlipTask, with the stored result as input, or the source when the result is
	 * missing or recycled. Color filters go to FilterTask, and the original id shows the source.
	 */
	private void runFilter(final int effectId) {
		switch (effectId) {
			case R.drawable.effect_fliphorizontal_normal :
				if (AppConfig.resultBitmap != null && !AppConfig.resultBitmap.isRecycled()) {
					FlippedBitmapHolder.flippedBitmap = AppConfig.resultBitmap;
					FlipTask task = new FlipTask(eraseView, this, FlipDirection.LEFT);
					task.execute();
				} else {
					FlippedBitmapHolder.flippedBitmap = AppConfig.sourceBitmap;
					FlipTask task = new FlipTask(eraseView, this, FlipDirection.LEFT);
					task.execute();
				}
			break;
			case R.drawable.effect_flipvertical_normal :
				if (AppConfig.resultBitmap != null && !AppConfig.resultBitmap.isRecycled()) {
					FlippedBitmapHolder.flippedBitmap = AppConfig.resultBitmap;
					FlipTask task = new FlipTask(eraseView, this, FlipDirection.TOP);
					task.execute();
				} else {
					FlippedBitmapHolder.flippedBitmap = AppConfig.sourceBitmap;
					FlipTask task = new FlipTask(eraseView, this, FlipDirection.TOP);
					task.execute();
				}
			break;
			case R.drawable.effect_sepia_normal :
				new FilterTask().execute(R.drawable.effect_sepia_normal);
			break;
			case R.drawable.effect_blackandwhite_normal :
				new FilterTask().execute(R.drawable.effect_blackandwhite_normal);
			break;
			case R.drawable.effect_oldphoto_normal :
				new FilterTask().execute(R.drawable.effect_oldphoto_normal);
			break;
			case R.drawable.effect_orignal_normal : 
				if (AppConfig.sourceBitmap != null) {
					eraseView.setEffectBitmap(AppConfig.sourceBitmap);
				}
			break;
			default :
				Toast.makeText(getBaseContext(), "Effect not Available!", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Selects restore mode with the brush bar, and hides the cleanup button as the erase tool
	 * does.
	 */
	public void onAdderClick(View v) {
		findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
		toolsLayout.setVisibility(View.VISIBLE);
		final Drawable adderIcon = getResources().getDrawable(R.drawable.btn_adder_selected);
		adderButton.setCompoundDrawablesWithIntrinsicBounds(null, adderIcon, null, null);
		
		final Drawable deleteIcon = getResources().getDrawable(R.drawable.btn_erase_normal);
		deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, deleteIcon, null, null);
		final Drawable zoomIcon = getResources().getDrawable(R.drawable.btn_zoom_normal);
		zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, zoomIcon, null, null);
		final Drawable effectIcon = getResources().getDrawable(R.drawable.btn_effects_normal);
		effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectIcon, null, null);
		final Drawable autoEraseIcon = getResources().getDrawable(R.drawable.btn_autoeraser_normal);
		autoEraseButton.setCompoundDrawablesWithIntrinsicBounds(null, autoEraseIcon, null, null);
		toleranceBar.setVisibility(View.GONE);
		seekBar.setVisibility(View.VISIBLE);
		cleanupButton.setVisibility(View.INVISIBLE);
		eraseView.setZoom(false);
		eraseView.setEffectMode(false);
		eraseView.setAutoMode(false);
		eraseView.setRestoreMode(true);
	}

	/**
	 * Any existing file is deleted first, and then the bitmap is written as PNG, where the quality
	 * value is ignored. A write failure is noted, so onSaveComplete says so and returns no result.
	 */
	private void saveBitmapToFile(Bitmap bmp, String path) {
		File file = new File(path);
	    if (file != null && file.exists())
	    {
	        file.delete();
	    }
	    final Uri uri = Uri.fromFile(file);
	    if (uri != null)
		{
			FileOutputStream out = null;
			// Runs on a save task's worker thread. The stream is closed in finally whether or not
			// compress succeeds.
			try
		    {
				out = new FileOutputStream(path);
				if (out != null)
				{
					if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out))
						saveFailed = true;
				}
			}
	        catch (IOException e)
		    {
				e.printStackTrace();
				saveFailed = true;
			}
			finally
			{
				StreamUtils.closeQuietly(out);
			}
		}
	}
}
