/*
 * Hosts a screen that shows a background image in a StickerView and lets the user cut shapes out
 * of a photo, paste earlier cuts, add stickers and text images, and save the result. onCreate
 * resolves the background from a bundled drawable, the image loader's disk cache or an
 * asynchronous BitmapLoadTask whose onBitmapReady callback continues the start-up. In each of
 * those paths setUpScreen runs last; it binds the views, then loads either the photo to cut or the
 * list of saved cuts. A traced cut arrives in onPathCreated, is cropped from the full-size file by
 * cropRegion on a background thread, and is confirmed in a dialog whose buttons save it and then
 * return it, open EditActivity or just close. The fields sourceBitmap, rotation, resultBitmap,
 * cropState and savedImagePath carry state between these tasks and callbacks, so decodeOriented
 * must set rotation before any crop runs.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.ShareActivity;
import com.km.animalphotobackgrounds.flickr.PhotoLicenseActivity;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.listener.BitmapListener;
import com.km.animalphotobackgrounds.util.BitmapLoadTask;
import com.km.animalphotobackgrounds.util.FrameMapper;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.sticker.PhotoItem;
import com.km.animalphotobackgrounds.sticker.TouchController.ItemTouchInfo;
import com.km.animalphotobackgrounds.textoverimageview.DrawViewLandScape;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class StickerActivity extends Activity implements View.OnClickListener,
        BitmapListener, SelectionListener, DrawViewLandScape.OnTapListener {

    /**
     * Path of the last file written by saveBitmap or saveToGallery, or null when writing failed;
     * onSaved and showSavedResult read it after the background work ends.
     */
    private String savedImagePath;
    /**
     * Item the user last touched in onObjectMoved; the delete dialog's yes button removes this
     * object from the sticker view.
     */
    private Object selectedObject;
    RelativeLayout pasteListLayout;
    LinearLayout bottomBar;
    private LinearLayout savePasteLayout;
    private LinearLayout categoryContainer;
    private RelativeLayout stickerInfoLayout;
    private TextView stickerInfoText;
    private TextView pasteButton;
    private TextView saveButton;
    private TextView addStickersButton;
    private TextView addTextButton;
    /**
     * Mirrors whether pasteListLayout is visible; updateButtons flips the layout based on this
     * flag, so every place that hides or shows the list also updates it.
     */
    private boolean pasteListVisible = false;
    private View textureMenu;
    private StickerView stickerView;
    private boolean isCollage;
    /**
     * File path of the photo being cut, from the "url" extra; loadSourceAsync decodes it for
     * display and cropRegion decodes regions from it at full resolution.
     */
    private String sourceUrl;
    /**
     * Screen size in pixels; mapPointsToImage uses it to turn touch coordinates into bitmap
     * coordinates.
     */
    private Point screenSize;
    /**
     * From the "iscut" extra: hides the image bottom bar and the save and paste layout, and makes
     * saveBitmap write PNGs into the cut directory instead of the pictures folder.
     */
    private boolean isCut;
    /**
     * Set to 0 by cropRegion when the clamped crop area is empty and to 1 after a region was cut;
     * the confirmation dialog is only shown while it is non-zero.
     */
    private int cropState;
    /**
     * Bitmap from the last crop, shown in the confirmation dialog; each dialog button recycles it
     * and sets it to null before doing anything else.
     */
    private Bitmap resultBitmap;
    private ProgressDialog progressDialog;
    /**
     * Photo licence text from the "licence" extra; null hides the licence view, otherwise
     * showPhotoLicense passes it on.
     */
    String license;
    private ImageLoader imageLoader;
    /**
     * Shared progress dialog of SaveImageTask; it is only created when null and is nulled again
     * after the save, so a second save started meanwhile reuses the one dialog.
     */
    public ProgressDialog saveProgressDialog;
    /**
     * Keeps the confirmation dialog from being shown twice for the same cut; the done and close
     * buttons reset it.
     */
    private boolean dialogShown;
    /**
     * From the "paste_photo" extra: the background is shown as is and cutImagePath is pasted onto
     * it automatically.
     */
    private boolean pastePhoto = false;

    /**
     * Enum for holding the mode for cropping.
     */
    enum CutMode {
        /**
         * Cut shapes of the sticker view; for any mode other than FREE_FORM onPathCreated adds the
         * corners of the cut rect as two extra points.
         */
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR
    }

    /**
     * Frame position from the "frameindex" extra, -1 when missing; together with urlExtra it
     * decides whether onCreate loads any background at all.
     */
    private int frameIndex=0;
    private String urlExtra;
    /**
     * Path of a cut image from the "cutImgPath" extra, pasted on start when pastePhoto is set.
     */
    private String cutImagePath;
    /**
     * Orientation hint used only while the background is not cached, since the bitmap's size is
     * not known yet.
     */
    private boolean isLandscape;
    /**
     * Background image; its aspect ratio picks the screen orientation and whether the sticker and
     * text screens are asked for landscape.
     */
    Bitmap sourceBitmap;


    /**
     * If neither a frame index nor a url extra is present, nothing is loaded and setUpScreen is
     * never called, so every view field stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_cp);
        Intent intent = getIntent();
        imageLoader = ImageLoader.getInstance();

        if (intent != null) {
            frameIndex = intent.getIntExtra("frameindex", -1);
            pastePhoto = intent.getBooleanExtra("paste_photo", false);
            cutImagePath = intent.getStringExtra("cutImgPath");
            urlExtra = intent.getStringExtra("url");
            license = intent.getStringExtra("licence");
            isLandscape =intent.getBooleanExtra("isLandscape",false);
            isCollage = intent.getBooleanExtra("iscollage", false);
        }

        // Either extra starts the background loading; the url extra wins over the parcelled frame.
        if (frameIndex != -1 || urlExtra != null) {

            // The caller may pass a ready FrameInfo; it is used only when no url extra replaces
            // it.
            FrameInfo frameInfo = StickerActivity.this.getIntent()
                    .getParcelableExtra("frameInfo");


            if (urlExtra != null) {
                frameInfo = FrameFactory.buildFrame(480, 800,
                        "file://" + urlExtra, false);
            }

            // Returning here also skips the ad check at the end of onCreate.
            if (frameInfo == null) {
                return;
            }

            if (frameInfo.getImageUri().contains("drawable://")) {
                int resourceId = FrameMapper.getFrameResId(frameInfo
                        .getImageUri());
                sourceBitmap = BitmapFactory.decodeResource(getResources(),
                        resourceId);

                // && binds tighter than ||, so portrait is used unless the screen is a collage or
                // a pasted photo and the image is wider than tall. Example: a 800x600 collage goes
                // landscape; the same image without either flag stays portrait.
                if (!isCollage && !pastePhoto || sourceBitmap.getWidth() <= sourceBitmap.getHeight()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                setUpScreen();
            } else {
                // A cached remote frame is decoded from its disk cache file, scaled against the
                // display metrics, so no network load is needed.
                if(imageLoader.getDiskCache().get(frameInfo.getImageUri()).exists()) {
                    String filePath = imageLoader.getDiskCache().get(frameInfo.getImageUri()).getAbsolutePath();
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(dm);
                    sourceBitmap = BitmapUtils.decodeScaledFile(filePath, dm);

                    if (!isCollage && !pastePhoto || sourceBitmap.getWidth() <= sourceBitmap.getHeight()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    setUpScreen();
                } else {

                    // The bitmap is not available yet, so the isLandscape extra stands in for the
                    // aspect check; onBitmapReady sets the orientation again from the real size.
                    if (!isCollage && !pastePhoto || !isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                    // When the image is not cached it is loaded asynchronously. onBitmapReady
                    // later sets sourceBitmap and calls setUpScreen(), so the views are not bound
                    // until then.
                    new BitmapLoadTask(this, frameInfo.getImageUri(), this,
                            false).execute();
                     // The view lookups all happen in setUpScreen, which here runs only from
                     // onBitmapReady.
                     setContentView(R.layout.activity_sticker_cp);
                }
            }
        }

        // An ad is shown on entry whenever the ad manager reports one ready.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Leaving the screen also shows a ready ad before the normal back handling.
        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }


    /**
     * Request code of the text art screen; the sticker category screen uses 1001, and
     * onActivityResult switches on both.
     */
    private final int textRequestCode = 1100;
    /**
     * Stickers come back as a list of paths under "StickerpathList" and text as one image path
     * under "textimgurl"; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> stickerPaths = data
                            .getStringArrayListExtra("StickerpathList");
                    if (stickerPaths != null) {
                        for (int i = 0; i < stickerPaths.size(); i++) {
                            // Each sticker is loaded synchronously through the image loader on the
                            // UI thread; paths that yield no bitmap are skipped.
                            Bitmap sticker = imageLoader.loadImageSync(stickerPaths.get(i));

                            if (sticker != null) {
                                ImageSticker bitmapSticker = new ImageSticker(
                                        sticker, getResources());

                                stickerView.addSticker(bitmapSticker);
                                // Integer division places the sticker centred horizontally and one
                                // third down. Example: view 1080x1600 and sticker 300x300 give x =
                                // 540 - 150 = 390 and y = 533 - 100 = 433.
                                float x = stickerView.getWidth() / 2
                                        - sticker.getWidth() / 2;
                                float y = stickerView.getHeight() / 3
                                        - sticker.getHeight() / 3;

                                final int[] pos = new int[]{(int) x, (int) y};
                                stickerView.placeAt(this, true, pos);
                            }

                        }

                        // One redraw after all stickers are added rather than one per sticker.
                        stickerView.invalidate();
                    }
                }
                break;

            case textRequestCode:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String imgUrl = data.getStringExtra("textimgurl");
                        if (imgUrl != null) {
                            loadTextImage(imgUrl);
                        }
                    }
                }
                break;
        }

    }

    /**
     * Decodes the text image at full size and adds it the same way as a sticker, centred
     * horizontally and a third down; nothing is added when decoding fails.
     */
    private void loadTextImage(final String imgUrl) {

        Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
        if (bitmap != null) {
            ImageSticker bitmapSticker =
                    new ImageSticker(bitmap, getResources());

            stickerView.addSticker(bitmapSticker);
            float x = ((stickerView.getWidth() / 2) - (bitmap.getWidth() / 2));
            float y = ((stickerView.getHeight() / 3) - (bitmap.getHeight() / 3));

            final int[] pos = new int[]{(int) x, (int) y};
            stickerView.placeAt(this, true, pos);
            stickerView.invalidate();
        }

    }

    /**
     * Binds views and listeners, loads the image to show, then sets the buttons and starts listing
     * saved cuts; the click listeners read sourceBitmap, so it must be set before they can fire.
     */
    private void setUpScreen() {

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.text_saving_image));
        progressDialog.setCancelable(false);

        // screenSize is taken once here; mapPointsToImage assumes it still matches the sticker
        // view when a cut is made.
        screenSize = getScreenSize(wm.getDefaultDisplay());
        imageLoader = ImageLoader.getInstance();

        stickerView = (StickerView) findViewById(R.id.sticker);
        // Every cut starts in free form mode.
        stickerView.setCutMode(CutMode.FREE_FORM);
        textureMenu = findViewById(R.id.textureMenuLayout);
        bottomBar = (LinearLayout) findViewById(R.id.bottombar);
        savePasteLayout = (LinearLayout) findViewById(R.id.savepastelayout);
        // Gives the sticker view this activity as its listener.
        stickerView.setOnActionListener(this);

        saveButton = (TextView) findViewById(R.id.imageButtonIcSave);
        pasteButton = (TextView) findViewById(R.id.imageButtonIcPaste);
        pasteListLayout = (RelativeLayout) findViewById(R.id.layoutPasteList);
        categoryContainer = (LinearLayout) findViewById(R.id.containerCategory);
        stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        addStickersButton = (TextView) findViewById(R.id.tv_addStickers);
        addTextButton = (TextView) findViewById(R.id.tv_addtext);

        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }

        // Opens the text art screen with this app's drawables as styling extras; the LANDSCAPE
        // extra is only added for a background wider than tall.
        addTextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent newIntent = new Intent(StickerActivity.this,
                        TextArtLibActivity.class);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.TOP_BAR_BACKGROUND, R.drawable.bg_tab);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.HIDE_KEYBOARD,false);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.BACK_BUTTON,
                        R.drawable.ic_back);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.DONE_BUTTON,
                        R.drawable.selector_done_sticker);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.TAB_SELECTED_BACKGROUND,
                        R.drawable.tab_selectbackground_selected);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.TAB_PRESSED_BACKGROUND,
                        R.drawable.tab_selectbackground_selected);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.SHOW_AD,
                        false);
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {

                    newIntent.putExtra(com.km.textartlib.TextArtExtras.LANDSCAPE, true);// for enable landscape
                }
                newIntent.putExtra(com.km.textartlib.TextArtExtras.THUMB, R.drawable.thumb);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.MAIN_BACKGROUND, R.drawable.bg_main);
                newIntent.putExtra(com.km.textartlib.TextArtExtras.FONT_SIZE_BACKGROUND,
                        R.drawable.bg_fontsize_txtart);
                startActivityForResult(newIntent, textRequestCode);
            }
        });

        // Opens the sticker picker, whose result arrives in onActivityResult under request code
        // 1001.
        addStickersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent newIntent = new Intent(StickerActivity.this,
                        StickerCategoryActivity.class);
                newIntent.putExtra("back_button", R.drawable.ic_backarrow);
                newIntent.putExtra("done_button",
                        R.drawable.selector_done_sticker);
                newIntent.putExtra("top_bar", R.drawable.bg_tab);
                if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                    newIntent.putExtra("sticker_lib_orientation", true);
                }
                startActivityForResult(newIntent, 1001);
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            try {
                // The extras are read again here, so isCollage and sourceUrl hold intent values
                // even when the start-up came through onBitmapReady.
                sourceUrl = intent.getStringExtra("url");
                isCut = intent.getBooleanExtra("iscut", false);
                isCollage = intent.getBooleanExtra("iscollage", false);

                if (isCut) {
                    findViewById(R.id.imageBottomBar).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imageBottomBar).setVisibility(
                            View.VISIBLE);
                }

                // A collage only shows the bottom bar and keeps the background; otherwise the
                // view's mode is set from isCut and either the already loaded background or the
                // photo at sourceUrl is shown.
                if (isCollage) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    stickerView.setMode(isCut);

                    if (pastePhoto) {
                        if (sourceBitmap != null) {
                            stickerView.setBitmapOrientation(sourceBitmap);
                            stickerView.invalidate();
                        }
                    } else {
                        // The photo to cut is decoded off the UI thread; decodeOriented also
                        // records its EXIF rotation, which cropRegion relies on later.
                        loadSourceAsync(sourceUrl);
                    }

                }
            } catch (Exception e) {
                // Any exception while reading extras or starting the load ends the screen with a
                // message.
                Toast.makeText(
                        this,
                        getString(R.string.text_unable_to_load_photo),
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // updateButtons runs once here, so its toggle leaves the paste list visible in paste mode.
        updateButtons();
        loadPasteItems();

        if (AdManager.isAdReady(getApplication())) {
            AdManager.showAd();
        }

    }

    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getScreenSize(final Display display) {
        // Display.getSize can be missing on old platform levels; NoSuchMethodError then falls back
        // to the deprecated width and height getters.
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    private void loadSourceAsync(final String url) {
        // Decodes the photo in the background behind a spinner; a null result, including one
        // caused by a caught exception, shows a message and finishes the screen.
        new AsyncTask<String, Void, Bitmap>() {

            ProgressDialog progress;

            @Override
            protected Bitmap doInBackground(String... params) {
                return decodeInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                showResult(result);
            }

            protected Bitmap decodeInBackground(String... params) {

                Bitmap bitmap = null;
                try {
                    // decodeOriented returns a bitmap already rotated upright and sets the
                    // rotation field as a side effect.
                    bitmap = decodeOriented(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(StickerActivity.this);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Loading...");
                progress.show();
            }

            protected void showResult(Bitmap result) {
                progress.dismiss();

                if (result != null) {
                    // The upright bitmap becomes the sticker view's image, which sets the
                    // imageRect that cropRegion later measures against.
                    stickerView.setBitmapOrientation(result);
                    stickerView.invalidate();
                } else {
                    Toast.makeText(
                            StickerActivity.this,
                            getString(R.string.text_unable_to_load_photo),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }.execute(url);
    }

    /**
     * Updates the buttons in UI.
     */
    private void updateButtons() {
        // In cut mode only the hint text changes; in paste mode the save and paste buttons are
        // shown and the paste list is toggled.
        if (isCut) {
            savePasteLayout.setVisibility(View.GONE);
            stickerInfoText.setText(getString(R.string.label_screen_1_cut_message));
        } else {
            stickerInfoText.setText(getString(R.string.label_screen_1_paste_message));
            pasteButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            // Each call flips the visibility of the paste list, so the first call, made from
            // setUpScreen(), shows it.
            if (!pasteListVisible) {
                pasteListLayout.setVisibility(View.VISIBLE);
                pasteListVisible = true;
            } else {
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;
            }
        }
    }

    /**
     * Loads the paste list
     */
    private void loadPasteItems() {
        // Lists the files in AppConfig.cutDirectory on a background thread, sorts them with
        // TimestampComparator, then builds the paste list on the UI thread behind a non-cancelable
        // spinner.
        new AsyncTask<String, Void, ArrayList<TimestampedPath>>() {
            ProgressDialog progress;

            @Override
            protected ArrayList<TimestampedPath> doInBackground(String... params) {
                return listPasteItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<TimestampedPath> result) {
                finishLoading(result);
            }

            @Override
            protected void onPreExecute() {
                progress = new ProgressDialog(StickerActivity.this);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setMessage(getString(R.string.text_loading_images));
                progress.show();
            }

            protected ArrayList<TimestampedPath> listPasteItems(
                    String... params) {

                ArrayList<TimestampedPath> fileList = new ArrayList<TimestampedPath>();
                File cutContainer = new File(AppConfig.cutDirectory);

                // A missing cut directory simply yields an empty list.
                if (cutContainer.exists()) {
                    File[] files = cutContainer.listFiles();

                    // listFiles returns null when the directory can't be read; an empty array
                    // stands in so the loop runs zero times.
                    for (File file : files == null ? new File[0] : files) {
                        // Only regular files are listed; subdirectories are skipped.
                        if (file.isFile()) {
                            TimestampedPath tp = new TimestampedPath();
                            tp.setTimestamp(file.lastModified());
                            tp.setPath(file.getAbsolutePath());
                            fileList.add(tp);
                        }
                    }
                }

                // The order comes entirely from TimestampComparator applied to each file's
                // last-modified time.
                Collections.sort(fileList, new TimestampComparator());

                return fileList;
            }

            protected void finishLoading(ArrayList<TimestampedPath> result) {
                if (result != null) {
                    // populatePasteList also pastes cutImagePath in paste-photo mode, so that
                    // happens only after this listing finishes.
                    populatePasteList(result);
                }

                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * EXIF rotation in degrees (0, 90, 180 or 270) of the photo last decoded by decodeOriented;
     * cropRegion uses it to map screen rects back onto the stored pixels.
     */
    private int rotation;

    /**
     * Decodes the file bounds first, picks a power-of-two sample size that keeps both sides at
     * least the shorter display side, decodes, and rotates by the EXIF orientation.
     */
    private Bitmap decodeOriented(final String filename) throws FileNotFoundException {

        Display display =
                getWindowManager().getDefaultDisplay();
        // The shorter display side is the size the sample size must not drop below.
        int minSize = Math.min(display.getWidth(), display.getHeight());

        Bitmap bitmap;
        File file = new File(filename);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);

        // Reset first so a file without readable EXIF data is treated as unrotated; an IOException
        // from ExifInterface is ignored for the same reason.
        rotation = 0;

        try {
            int orientation = new ExifInterface(filename).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped; any other EXIF value, such as a mirrored
            // one, leaves rotation at 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }

        } catch (IOException ignore) {
        }

        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;

        // Halves while both halves stay at least minSize. Example: a 4000x3000 photo on a
        // 1080x1920 display halves once to 2000x1500 (scale 2); halving again would give 1000x750,
        // below 1080, so the loop stops.
        while (width_tmp / 2 >= minSize && height_tmp / 2 >= minSize) {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // decode with inSampleSize
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // inSampleSize makes the decoder skip pixels, so the full-size image never has to fit in
        // memory.
        options2.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(file.getPath(), options2);

        // apply the EXIF rotation
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);
            // The unrotated bitmap is recycled once the rotated copy exists, so only one full
            // bitmap stays in memory.
            bitmap.recycle();
            bitmap = rotatedBitmap;
        }

        return bitmap;
    }

    /**
     * Populates the paste list with the items inside cut directory.
     *
     * @param result
     */
    private void populatePasteList(final ArrayList<TimestampedPath> result) {

        // The loader is given the sticker view's current size for the bitmaps it loads here.
        BitmapLoader bitmapLoader = new BitmapLoader(this,
                stickerView.getWidth(), stickerView.getHeight());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < result.size(); i++) {

            // Prepare the item
            RelativeLayout inflatedLayout = (RelativeLayout) inflater.inflate(
                    R.layout.layout_paste_item_cp, null);
            // The id is the item's position, and the tag holds its file path, which the click
            // handler reads back.
            inflatedLayout.setId(i);
            inflatedLayout.setTag(result.get(i).getPath());
            inflatedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Picking an item closes the list and clears the flag so the paste button and
                    // updateButtons see it as hidden.
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                    String path = (String) v.getTag();

                    if (!TextUtils.isEmpty(path)) {
                        // The path was already tested as non-empty, so loadBitmap receives a real
                        // path; a null bitmap pastes nothing.
                        Bitmap result = bitmapLoader.loadBitmap(path, true);
                        if (result != null) {

                            // A pasted cut becomes a PhotoPlacement with clipping turned off,
                            // centred in the view. Example: view 1080x1600 and bitmap 400x300 give
                            // the rect 340,650 to 740,950.
                            PhotoPlacement bitmapSticker = new PhotoPlacement(
                                    result, getResources());
                            bitmapSticker.setClipEnabled(false);
                            stickerView.addSticker(bitmapSticker);

                            float left = (stickerView.getWidth() / 2)
                                    - (result.getWidth() / 2);
                            float top = (stickerView.getHeight() / 2)
                                    - (result.getHeight() / 2);

                            float right = (stickerView.getWidth() / 2)
                                    + (result.getWidth() / 2);
                            float bottom = (stickerView.getHeight() / 2)
                                    + (result.getHeight() / 2);

                            RectF rect = new RectF(left, top, right, bottom);
                            // applyCropRect receives the centred rect and places the new item
                            // there.
                            stickerView.applyCropRect(StickerActivity.this,
                                    rect);
                            stickerView.invalidate();
                        }
                    }

                }
            });

            ImageView thumbView = (ImageView) inflatedLayout
                    .findViewById(R.id.imageViewCategoryIcon);
            // Load the thumbnail of the cut image
            imageLoader.displayImage(
                    "file:///" + result.get(i).getPath(),
                    thumbView);
            // add layout to container
            categoryContainer.addView(inflatedLayout);
        }

        // In paste-photo mode the cut passed in the intent is pasted once, centred in the same way
        // as a picked item.
        if (pastePhoto) {

            if (cutImagePath != null && !TextUtils.isEmpty(cutImagePath)) {
                Bitmap bitmap = bitmapLoader.loadBitmap(cutImagePath, true);

                if (bitmap != null) {
                    PhotoPlacement bitmapSticker = new PhotoPlacement(bitmap,
                            getResources());
                    bitmapSticker.setClipEnabled(false);
                    stickerView.addSticker(bitmapSticker);
                    float left = (stickerView.getWidth() / 2)
                            - (bitmap.getWidth() / 2);
                    float top = (stickerView.getHeight() / 2)
                            - (bitmap.getHeight() / 2);

                    float right = (stickerView.getWidth() / 2)
                            + (bitmap.getWidth() / 2);
                    float bottom = (stickerView.getHeight() / 2)
                            + (bitmap.getHeight() / 2);

                    RectF rect = new RectF(left, top, right, bottom);
                    stickerView.applyCropRect(StickerActivity.this, rect);
                }
            }

        }

    }

    /**
     * Receives a finished cut: the rect around it, its path in screen coordinates, and the touch
     * points. The points are mapped onto the bitmap in place, which changes the caller's list.
     */
    @Override
    public void onPathCreated(RectF rect, Path path, List<Point> points) {
        Path croppedPathh;
        croppedPathh = new Path();
        // For shape cuts the rect's upper left and lower right corners are appended, so those two
        // corners are mapped together with the touch points.
        if (stickerView.getCutMode() != CutMode.FREE_FORM) {
            points.add(new Point((int) rect.left, (int) rect.top)); // Upper
            // left
            // point
            points.add(new Point((int) rect.right, (int) rect.bottom)); // Lower
            // right
            // point
        }

        mapPointsToImage(points);
        if (stickerView.getCutMode() == CutMode.FREE_FORM) {

            // Builds a smoothed path: moveTo the first point, quadTo each earlier point ending at
            // the midpoint to the next, lineTo the second-last point at the end. Example: points
            // A, B, C give moveTo A, quadTo A to mid(A,B), lineTo B.
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    croppedPathh.moveTo(points.get(i).x, points.get(i).y);
                } else if (i == points.size() - 1) {
                    croppedPathh.lineTo(points.get(i - 1)
                            .x, points.get(i - 1).y);
                } else {
                    croppedPathh.quadTo(
                            points.get(i - 1).x,
                            points.get(i - 1).y,
                            (points.get(i).x + points.get(i - 1).x)
                                    / 2,
                            (points.get(i).y + points.get(i - 1).y)
                                    / 2);
                }
            }

        } else {
            new RectF(
                    points.get(0).x, points.get(0).y, points.get(1).x,
                    points.get(1).y);
        }

        try {
            if (true) {
                // The crop itself uses the unmapped screen rect and path; cropRegion does its own
                // scaling.
                showConfirmation(rect, path);
            } else {
                cropRegion(rect, path, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps each point from screen pixels to bitmap pixels by subtracting the image bounds' origin
     * and scaling by bitmap size over screen size minus twice that inset, so the image is treated
     * as centred with equal margins. Example: screen width 1080, left inset 40, bitmap 2000 wide
     * gives ratio 2000/1000 = 2, so x 540 becomes (540 - 40) * 2 = 1000.
     */
    private void mapPointsToImage(final List<Point> points) {

        // Now map the points to the image
        for (Point point : points) {
            Bitmap bitmap = stickerView.getBitmap();
            float width = screenSize.x;
            float height = screenSize.y;
            float imageHeight = bitmap.getHeight();
            float imageWidth = bitmap.getWidth();
            int bitmapH = bitmap.getHeight();
            int bitmapW = bitmap.getWidth();
            // Both background sizes take the inset off each side, so a view that is not centred on
            // the screen gives a skewed ratio.
            int backgroundH = (int) (height - (2 * stickerView.imageBounds.top));
            int backgroundW = (int) (width - (2 * stickerView.imageBounds.left));

            float transformY = point.y - stickerView.imageBounds.top;
            float transformX = point.x - stickerView.imageBounds.left;
            float widthRatio = (bitmapW * 1.0f) / (backgroundW * 1.0f);
            float heightRatio = (bitmapH * 1.0f) / (backgroundH * 1.0f);

            // The product is cast to int, so fractional pixels are dropped.
            point.x = (int) ((widthRatio * 1.0f) * transformX);
            point.y = (int) ((heightRatio * 1.0f) * transformY);
        }

    }

    /**
     * Crops the region once for a preview, then shows a dialog whose done and next buttons crop it
     * again from the file with store set, since the preview bitmap is recycled before saving.
     */
    private void showConfirmation(final RectF rect, final Path path) {

        // Show confirmation dialog
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // The dialog can't be cancelled, so it closes only through its three buttons and
        // dialogShown is always reset on a path the code controls.
        confirmDialog.setCancelable(false);
        confirmDialog.setContentView(R.layout.layout_dialog_confirmation_cp);
        final ImageView doneButton = (ImageView) confirmDialog
                .findViewById(R.id.button_done);
        final ImageView closeButton = (ImageView) confirmDialog
                .findViewById(R.id.button_close);
        final ImageView croppedView = (ImageView) confirmDialog
                .findViewById(R.id.imageView_cropped);
        final ImageView nextButton = (ImageView) confirmDialog
                .findViewById(R.id.button_next);

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.text_processing));
        progress.setCancelable(false);

        // The preview crop runs off the UI thread because cropRegion decodes from the full-size
        // file.
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                return cropInBackground(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onCropped(result);

            }

            @Override
            protected void onPreExecute() {

                if (progress != null && !progress.isShowing()) {
                    progress.show();
                }

                super.onPreExecute();
            }

            // Crops without saving; an IOException is only logged, and cropState then keeps the
            // value it had before.
            protected String cropInBackground(String... params) {
                try {
                    cropRegion(rect, path, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onCropped(String result) {

                // Hide the progress
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // At this point we have the cut bitmap
                // Show confirmation screen now
                if (cropState != 0 && !dialogShown) {
                    confirmDialog.show();
                    dialogShown = true;
                }
                // Set the result to ImageView
                croppedView.setImageBitmap(resultBitmap);

                // Add button listeners

                doneButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The preview is dropped first; the save re-reads the region from the
                        // file.
                        if (resultBitmap != null) {
                            resultBitmap.recycle();
                            resultBitmap = null;
                        }

                        final ProgressDialog progress = new ProgressDialog(
                                StickerActivity.this);
                        progress.setMessage(getString(R.string.text_processing));
                        progress.setCancelable(false);

                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... params) {
                                return cropInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                onSaved(result);
                            }

                            @Override
                            protected void onPreExecute() {
                                // The dialog is dismissed in onPreExecute, on the UI thread,
                                // before the background save starts.
                                confirmDialog.dismiss();
                                progress.show();
                            }

                            protected String cropInBackground(String... params) {
                                try {
                                    cropRegion(rect, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Nothing was saved: no path is handed on, and onSaved says so.
                                    savedImagePath = null;
                                    return getString(R.string.text_saving_failed);
                                }
                                return null;
                            }

                            // result is only non-null after a failed save, so the message appears
                            // just then; cropRegion posts its own message after a write.
                            protected void onSaved(String result) {
                                progress.dismiss();
                                if (result != null)
                                    Toast.makeText(StickerActivity.this, result, Toast.LENGTH_SHORT).show();
                                // Cleared so another cut could show a dialog again.
                                dialogShown = false;

                                if (AdManager.isAdReady(getApplication())) {
                                    AdManager.showAd();
                                }

                                // Top activity result return flag
                                boolean resultReturn =
                                        getIntent().getBooleanExtra("result return", false);
                                // With the "result return" extra the saved path goes back to the
                                // caller, with advanced edit off.
                                if (resultReturn) {
                                    returnResult(savedImagePath, false);
                                }

                                finish();
                            }
                        }.execute();
                    }
                });

                // Close discards the preview and clears the traced cut so the user can draw a new
                // one.
                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (resultBitmap != null) {
                            resultBitmap.recycle();
                            resultBitmap = null;
                        }

                        stickerView.clearCut();
                        confirmDialog.dismiss();
                        dialogShown = false;
                    }
                });

                // Next saves like done, then either returns the path with advanced edit on or
                // opens EditActivity with the saved path under "editimagepath".
                nextButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (resultBitmap != null) {
                            resultBitmap.recycle();
                            resultBitmap = null;
                        }

                        final ProgressDialog progress = new ProgressDialog(
                                StickerActivity.this);
                        progress.setMessage(getString(R.string.text_processing));
                        progress.setCancelable(false);

                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected String doInBackground(String... params) {
                                return cropInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                onSaved(result);
                            }

                            @Override
                            protected void onPreExecute() {
                                confirmDialog.dismiss();
                                progress.show();
                            }

                            protected String cropInBackground(String... params) {
                                try {
                                    cropRegion(rect, path, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Nothing was saved: no path is handed on, and onSaved says so.
                                    savedImagePath = null;
                                    return getString(R.string.text_saving_failed);
                                }
                                return null;
                            }

                            protected void onSaved(String result) {
                                progress.dismiss();
                                if (result != null)
                                    Toast.makeText(StickerActivity.this, result, Toast.LENGTH_SHORT).show();

                                // Top activity result return flag
                                boolean resultReturn = getIntent().getBooleanExtra("result return", false);
                                if (resultReturn) {
                                    // Unlike done, next neither resets dialogShown nor shows an
                                    // ad, since the screen finishes right after.
                                    returnResult(savedImagePath, true);
                                } else {
                                    Intent intent = new Intent(
                                            StickerActivity.this,
                                            EditActivity.class);
                                    intent.putExtra("editimagepath",
                                            savedImagePath);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }.execute();
                    }
                });

                super.onPostExecute(result);
            }
        }.execute();

    }

    /**
     * Crops the bounds given in params
     *
     * @param rect  Bounds of rect to be cut
     * @param path  Path of the cut
     * @param store Should the result be saved or not
     * @throws IOException If an error occurs during cutting
     */
    private void cropRegion(final RectF rect, final Path path,
                            boolean store) throws IOException {

        // Works on a background thread: all screen coordinates are turned into pixel coordinates
        // of the stored file, so the cut keeps full resolution.
        Bitmap cropResult = null;
        File source = new File(sourceUrl);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode gives the stored pixel size without loading the pixels.
        BitmapFactory.decodeFile(sourceUrl, options);

        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;

        // The region decoder reads only the needed rectangle of the file rather than the whole
        // image.
        BitmapRegionDecoder bitmapRegionDecoder =
                BitmapRegionDecoder.newInstance(source.getPath(), false);

        // Make the rect relative to the image bounds
        RectF correctedRect = new RectF(rect);
        // The rect becomes relative to the displayed image's top left corner.
        correctedRect.offset(-stickerView.imageRect.left, -stickerView.imageRect.top);

        // At 90 or 270 degrees the stored width lies along the displayed height, so the scale must
        // be measured against imageRect's height.
        boolean reverseRatio = rotation == 270 || rotation == 90;

        // Make the path relative to the cut rect
        Path correctedPath = new Path(path);
        // The path becomes relative to the crop rect, matching the region bitmap's origin.
        correctedPath.offset(-rect.left, -rect.top);

        // File pixels per screen pixel. Example: a file stored 4000x3000 with rotation 90 shown in
        // an imageRect 750x1000 gives 4000 / 1000 = 4.
        float ratio = reverseRatio ?
                (float) actualWidth / stickerView.imageRect.height() :
                (float) actualWidth / stickerView.imageRect.width();

        // Now rotate the rect accordingly
        RectF rotatedRect = rotateRect(correctedRect, rotation, stickerView.imageRect.width(),
                stickerView.imageRect.height());
        // Scale the rect to the size of the source image
        Matrix rectMatrix = new Matrix();
        rectMatrix.postScale(ratio, ratio);

        RectF scaledCropRect = new RectF();
        rectMatrix.mapRect(scaledCropRect, new RectF(rotatedRect));
        // Create the rect
        Rect bounds = new Rect();
        // roundOut grows the rect to whole pixels, so no part of the cut is lost to rounding.
        scaledCropRect.roundOut(bounds);

        // Make sure they contain valid values
        bounds.set(
                bounds.left < 0 ? 0 : bounds.left, bounds.top < 0 ? 0 : bounds.top,
                bounds.right > actualWidth ? actualWidth : bounds.right,
                bounds.bottom > actualHeight ? actualHeight : bounds.bottom);

        // An empty area sets no result and posts its message to the UI thread, because this method
        // runs in the background.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            resultBitmap = null;
            cropState = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(StickerActivity.this,
                            getString(R.string.text_too_small_area_to_cut),
                            Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The same options object is reused with the bounds-only flag off, so decodeRegion
            // returns pixels.
            options.inJustDecodeBounds = false;

            Bitmap region = bitmapRegionDecoder.decodeRegion(bounds, options);
            rectMatrix.reset();
            // The matrix is reused to rotate the region back into display orientation, so it lines
            // up with the screen-space path.
            rectMatrix.postRotate(rotation);

            if (region != null && region.getWidth() > 0 && region.getHeight() > 0) {
                Bitmap finalBitmap =
                        Bitmap.createBitmap(region, 0, 0, region.getWidth(),
                                region.getHeight(), rectMatrix, true);

                // A blank ARGB_4444 bitmap of the region's size holds the cut; pixels outside the
                // clip stay transparent.
                cropResult = Bitmap.createBitmap(finalBitmap.getWidth(),
                        finalBitmap.getHeight(), Bitmap.Config.ARGB_4444);

                Matrix scaleMatrix = new Matrix();
                // The path is scaled by the same ratio as the rect. Example: with ratio 4 a path
                // point at 50,20 moves to 200,80.
                scaleMatrix.setScale(ratio / 1f, ratio / 1f);
                correctedPath.transform(scaleMatrix);

                Canvas canvas = new Canvas(cropResult);
                Paint paint = new Paint();
                canvas.save();

                // Clipping to the path before drawing copies only the pixels inside the traced
                // outline.
                canvas.clipPath(correctedPath);

                canvas.drawBitmap(finalBitmap, 0, 0, paint);
                canvas.restore();
                // cropState and resultBitmap are set only when a non-empty region was decoded; a
                // null region leaves both unchanged.
                cropState = 1;
                resultBitmap = cropResult;

                if (store) {
                    saveBitmap(cropResult);
                    // saveBitmap leaves savedImagePath null when the file could not be written.
                    final boolean saved = savedImagePath != null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StickerActivity.this,
                                    getString(saved ? R.string.text_cut_photo_copied_successfully : R.string.text_saving_failed),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
        // The decoder is recycled whether or not a region was cut.
        bitmapRegionDecoder.recycle();
    }

    /**
     * Result handler when top activity return flag is set
     *
     * @param path            Result path
     * @param openAdvanceEdit Whether to open advance edit screen or not
     */
    private void returnResult(final String path, final boolean openAdvanceEdit) {
        // Check to see the the top activity return flag
        if (path != null && path != "") {
            // The result is only set when the caller asked for one; both callers finish right
            // after, which delivers it.
            boolean resultReturn = getIntent().getBooleanExtra("result return", false);
            if (resultReturn) {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("open advance edit", openAdvanceEdit);
                setResult(RESULT_OK, intent);
            }
        }
    }

    /**
     * This method calculates the destination of a @{link RectF} after it's {@code rotation} is specified by
     * {@code rotation}
     *
     * @param rect           The original rectangle needs to be rotated
     * @param rotation       Rotation in degrees (0, 90, 180 or 270)
     * @param originalWidth  Width of the rectangle's original bounds
     * @param originalHeight Height of the rectangle's original bounds
     * @return A new {@link RectF} representing the new rectangle
     */
    private RectF rotateRect(final RectF rect, final int rotation,
                             final int originalWidth, final int originalHeight) {

        // Any rotation other than 90, 180 or 270, including 0, returns the same rect object
        // unchanged.
        RectF dest = rect;

        if (rotation != 0) {
            // For 90 and 270, only width height switch places.
            // For 180 the width/height remains the same
            if (rotation == 90) {
                // At 90 degrees the stored x comes from the displayed y and the stored y from the
                // width minus the displayed right edge. Example: width 1000 and rect
                // 100,200,300,260 give 200,700,260,900.
                dest = new RectF(rect.top, originalWidth - rect.right,
                        rect.top + rect.height(), originalWidth - rect.right + rect.width());
                return dest;
            } else if (rotation == 180) {
                // At 180 degrees both axes are mirrored, so the right and bottom edges become the
                // new left and top.
                dest = new RectF(originalWidth - rect.right,
                        originalHeight - rect.bottom,
                        originalWidth - rect.left,
                        originalHeight - rect.top);
                return dest;
            } else if (rotation == 270) {
                // At 270 degrees the stored x comes from the height minus the displayed bottom and
                // the stored y from the displayed x.
                dest = new RectF(originalHeight - rect.bottom, rect.left,
                        originalHeight - rect.top, rect.right);
                return dest;
            }
        }

        return dest;
    }

    /**
     * Saves the image
     *
     * @param result {@link Bitmap} to be saved
     */
    private void saveBitmap(final Bitmap result) {

        // Cut mode writes a millisecond-named PNG into the cut directory, where loadPasteItems
        // finds it next time; other modes go through saveToPictures. Failure leaves savedImagePath
        // null.
        savedImagePath = "";
        if (isCut) {
            savedImagePath = AppConfig.cutDirectory;
            File file = new File(savedImagePath);
            // mkdirs creates the cut directory on first save; an existing directory is left as is.
            file.mkdirs();
            savedImagePath = savedImagePath + File.separator +
                    System.currentTimeMillis() + ".png";

            Uri imageUri = Uri.fromFile(new File(savedImagePath));

            if (imageUri != null) {
                OutputStream os = null;
                try {
                    // The file URI is opened through the content resolver, and the stream is
                    // closed in finally in every case.
                    os = getContentResolver().openOutputStream(imageUri);
                    // PNG is lossless, so the quality value has no effect; only a false return
                    // from compress marks the save as failed.
                    if (os != null && !result.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                        savedImagePath = null;
                    }
                } catch (IOException e) {
                    savedImagePath = null;
                } finally {
                    StreamUtils.closeQuietly(os);
                }
            }

        } else {
            try {
                File saved = saveToPictures(result);
                savedImagePath = saved == null ? null : saved.getAbsolutePath();
            } catch (FileNotFoundException e) {
                savedImagePath = null;
            }

        }
    }

    private File saveToPictures(Bitmap result) throws FileNotFoundException {
        // The target is external storage plus the app's image_path string plus a second-resolution
        // timestamp name, so two saves in one second write to the same file.
        String filepath = Environment.getExternalStorageDirectory()
                .toString() + getString(R.string.image_path) + timestampName();

        Uri uri = Uri.fromFile(new File(filepath));
        File folder = new File(filepath);
        // Creates any missing parent folders before the stream opens the file.
        folder.getParentFile().mkdirs();

        FileOutputStream out = new FileOutputStream(folder);

        // A recycled bitmap can't be compressed, so null is returned in its place.
        if (result.isRecycled()) {
            return null;
        }

        // The compress result decides the return value; a failed flush or close is only logged.
        boolean written = result.compress(Bitmap.CompressFormat.PNG, 90, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        return written ? folder : null;
    }

    /**
     * Returns a name with timestamp concatenated.
     *
     * @return A string with the format "yyyyMMddHHmmss.png"
     */
    public static String timestampName() {
        // Formats the current time in the default time zone to the second, so names sort in time
        // order within one zone.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ".png";
    }

    @Override
    public void onClick(View v) {

        // Handles the notification close, save, done and paste buttons; other ids fall through to
        // nothing.
        switch (v.getId()) {
            case R.id.imageButtonActivityStickerCloseNotification:
                stickerInfoLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.imageButtonIcSave:
                // The paste list is hidden before saving so it can't be tapped while the save
                // runs.
                pasteListLayout.setVisibility(View.GONE);
                pasteListVisible = false;

                // Both branches behave alike: a save starts only when the view holds at least one
                // sticker, otherwise a hint is shown.
                if (isCollage) {
                    if (stickerView.hasStickers()) {
                        new SaveImageTask().execute();
                    } else {
                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (stickerView.hasStickers()) {
                        new SaveImageTask().execute();
                    } else
                        Toast.makeText(this, getString(R.string.msg_pls_add_sticker),
                                Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imageButtonIcDone:
                finish();
                break;
            case R.id.imageButtonIcPaste:
                // Toggles the paste list from its current visibility and keeps pasteListVisible in
                // step.
                if (pasteListLayout.getVisibility() == View.VISIBLE) {
                    pasteListLayout.setVisibility(View.GONE);
                    pasteListVisible = false;
                } else {
                    pasteListLayout.setVisibility(View.VISIBLE);
                    pasteListVisible = true;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Asks whether to delete an item when the touch point lies inside it; the same dialog is built
     * for ImageSticker, PhotoPlacement and PhotoItem, and any other type is ignored.
     */
    @Override
    public void onObjectMoved(Object object, ItemTouchInfo touchInfo) {

        // The checks run in this order, so an object matching an earlier type is handled only by
        // that branch.
        if (object instanceof ImageSticker) {
            if (((ImageSticker) object).contains(touchInfo.getX(),
                    touchInfo.getY())) {
                selectedObject = object;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogLayout = getLayoutInflater().inflate(
                        R.layout.layout_dialog_cp, null, false);
                builder.setView(dialogLayout);
                final Button yesButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogYes);
                final Button noButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogNo);
                final AlertDialog dialog = builder.create();
                dialog.show();
                yesButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // selectedObject is read when yes is pressed, so the item removed is the
                        // one last touched.
                        stickerView.removeSticker(selectedObject);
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
        } else if (object instanceof PhotoPlacement) {
            if (((PhotoPlacement) object).contains(touchInfo.getX(),
                    touchInfo.getY())) {
                selectedObject = object;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogLayout = getLayoutInflater().inflate(
                        R.layout.layout_dialog_cp, null, false);
                builder.setView(dialogLayout);
                final Button yesButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogYes);
                final Button noButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogNo);
                final AlertDialog dialog = builder.create();
                dialog.show();
                yesButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        stickerView.removeSticker(selectedObject);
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
        } else if (object instanceof PhotoItem) {
            if (((PhotoItem) object).contains(touchInfo.getX(),
                    touchInfo.getY())) {
                selectedObject = object;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogLayout = getLayoutInflater().inflate(
                        R.layout.layout_dialog_cp, null, false);
                builder.setView(dialogLayout);
                final Button yesButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogYes);
                final Button noButton = (Button) dialogLayout
                        .findViewById(R.id.buttonDialogNo);
                final AlertDialog dialog = builder.create();
                dialog.show();
                yesButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        stickerView.removeSticker(selectedObject);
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
        }
    }

    @Override
    public void onSelected(int textureResId) {
        // Applies the chosen texture as the sticker view's background.
        stickerView.setBackgroundTexture(textureResId);
    }

    public void onTextureChoose(View view) {

        // INVISIBLE keeps the menu's space in the layout while hiding it.
        if (textureMenu.getVisibility() == View.VISIBLE) {
            textureMenu.setVisibility(View.INVISIBLE);
        } else {
            textureMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes a full-quality JPEG into the camera directory, adds a MediaStore row with its path
     * and date, and returns the absolute path; a failed compress or any exception returns null.
     */
    private String saveToGallery(final Bitmap bmp) {
        String filePath = null;
        File folder = getCameraDirectory();

        // The folder is created when missing so the file can be opened.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The name joins the app's directory_Name string and the current millisecond time.
        String fileName = getString(R.string.directory_Name)
                + System.currentTimeMillis() + ".jpg";
        File file = new File(folder, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(
                    file);
            // On a failed compress the early return still runs the finally block, which closes the
            // stream.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG,
                    100, fos)) {
                return null;
            }
            fos.flush();

            // Add info to media store
            ContentValues values = new ContentValues();
            values.put(
                    MediaStore.Images.ImageColumns.DATA,
                    file.getPath());
            // The file's last-modified time serves as the date taken, so the gallery orders it as
            // just made.
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                    file.lastModified());
            getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);

            // notifyChange tells observers of that file URI that the content changed.
            getContentResolver()
                    .notifyChange(
                            Uri.parse("file://"
                                    + file.getPath()),
                            null);
            filePath = file.getAbsolutePath();

        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(fos);
        }
        return filePath;
    }

    /**
     * Returns the Camera directory inside DCIM. If it does not exist, the
     * DCIM sub directory holding the most files is returned, or the public
     * pictures directory when none is found.
     *
     * @return The directory to save photos in
     */
    public File getCameraDirectory() {
        // Prefers DCIM/Camera, then the DCIM subfolder with the most entries, then the public
        // pictures folder.
        File folder = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // First try to see if local Camera directory exists
        File cameraDir = new File(folder, "Camera");
        if (!cameraDir.exists() || !cameraDir.isDirectory()) {
            cameraDir = null;

            // List all directories inside dcim and pick the one holding the
            // most files
            File[] directories = folder.listFiles();
            if (directories != null && directories.length > 0) {

                int mostFiles = 0;
                for (File directory : directories) {
                    // Check for the directory with the most files; an unreadable one lists as
                    // null and counts as empty
                    File[] entries = directory.listFiles();
                    // The comparison is strict, so a tie keeps the folder listed first; an
                    // unreadable folder lists as null and is passed over.
                    if (directory.isDirectory() && entries != null && entries.length > mostFiles) {

                        // Skip the thumbnails and Facebook folders
                        if (!directory.getName().equalsIgnoreCase(".thumbnails")
                                && !directory.getName().equalsIgnoreCase("Facebook")) {
                            mostFiles = entries.length;
                            cameraDir = directory;
                        }
                    }
                }
            }

            if (cameraDir == null) {
                cameraDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
        }

        return cameraDir;
    }

    /**
     * Receives the background loaded by the BitmapLoadTask from onCreate; it sets the orientation
     * from the real size, without the collage or paste checks onCreate uses, then builds the
     * screen. A null bitmap finishes the screen.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            sourceBitmap = bitmap;
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setUpScreen();
        } else {
            finish();
        }
    }


    /**
     * Saves the textured composite off the UI thread, then opens ShareActivity with the gallery
     * path or shows a disk-space message.
     */
    class SaveImageTask extends AsyncTask<Void, Void, Void>{
        private boolean running = false;

        @Override
        protected Void doInBackground(Void... params) {
            saveImage(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showSavedResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Only a null dialog is created and shown, so a save already in progress keeps its own
            // dialog.
            if (saveProgressDialog == null) {
                saveProgressDialog = new ProgressDialog(StickerActivity.this);
                saveProgressDialog.setCancelable(false);
                saveProgressDialog.setTitle(getString(R.string.text_please_wait));
                saveProgressDialog.setMessage(getString(R.string.text_saving_process_in_progress));
                saveProgressDialog.show();
            }
        }

        protected Void saveImage(Void... params) {


            // Both branches save the same texture bitmap twice: saveBitmap writes PNG, then
            // saveToGallery writes JPEG and its return value replaces savedImagePath.
            if (isCollage) {
                Bitmap bitmap = stickerView.getTextureBitmap();
                saveBitmap(bitmap);
                savedImagePath = saveToGallery(bitmap);
            } else {
                Bitmap bitmap = stickerView.getTextureBitmap();
                saveBitmap(bitmap);
                savedImagePath = saveToGallery(bitmap);
            }
            return null;
        }

        protected void showSavedResult(Void result) {

            // The dialog is nulled after dismissal so the next save creates a fresh one.
            if (saveProgressDialog != null) {
                saveProgressDialog.dismiss();
                saveProgressDialog = null;
            }

            // Success depends only on the gallery save, since its path replaced whatever
            // saveBitmap stored.
            if (savedImagePath != null) {
                Toast.makeText(
                        StickerActivity.this,
                        getString(R.string.textsuccessfully_saved_to_gallery),
                        Toast.LENGTH_LONG).show();
                // The gallery path is passed under "imageUrl" and this screen finishes, so back
                // from sharing does not return here.
                Intent intent = new Intent(StickerActivity.this,
                        ShareActivity.class);
                intent.putExtra("imageUrl", StickerActivity.this.savedImagePath);
                startActivity(intent);
                finish();

                if (AdManager.isAdReady(getApplication())) {
                    AdManager.showAd();
                }

            } else {
                Toast.makeText(
                        StickerActivity.this,
                        getString(R.string.text_unable_to_save_frame_check_disk_space),
                        Toast.LENGTH_LONG).show();
            }
        }
    }


    public void showPhotoLicense(View view) {
        // Opens the licence screen with the licence text; without a licence nothing happens.
        if (license != null) {
            Intent licensIntent = new Intent(this, PhotoLicenseActivity.class);
            licensIntent.putExtra("license", license);
            startActivity(licensIntent);
        }
    }
}
