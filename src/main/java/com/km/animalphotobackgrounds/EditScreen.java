/*
 * Builds a framed photo: a source picture comes from a bundled drawable, the image loader's disk
 * cache or a file path, and FrameCreateTask cuts shaped holes into it with BitmapCutter before
 * handing background and frame to DrawView. A tap on a slot button stores selectedSlot and opens
 * the gallery; the picked photo is decoded in the background and placed into that slot on the UI
 * thread. Stickers, text art and collage picks return through onActivityResult and become DrawView
 * items. Saving needs at least one PhotoPlacement; the composed bitmap is written as a JPEG,
 * registered with MediaStore, and then ShareActivity opens. The fields frameInfo, sourceBitmap,
 * frameIndex, shapeResId and selectedSlot are shared by these paths and must be set before the
 * tasks that read them run.
 */
package com.km.animalphotobackgrounds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.listener.BitmapListener;
import com.km.animalphotobackgrounds.util.BitmapLoadTask;
import com.km.animalphotobackgrounds.util.FrameMapper;
import com.km.animalphotobackgrounds.sticker.AppPrefs;
import com.km.animalphotobackgrounds.sticker.BitmapDecoder;
import com.km.animalphotobackgrounds.sticker.ColorPickerHelper;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.sticker.PhotoItem;
import com.km.animalphotobackgrounds.sticker.TouchController.ItemTouchInfo;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StreamUtils;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.flickr.PhotoLicenseActivity;
import com.km.animalphotobackgrounds.framework.BitmapCutter;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.textoverimageview.DrawView;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.brushstyles.BrushSelectionListener;
import com.km.drawonphotolib.drawing.DrawingData;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own buttons, for BitmapLoadTask (onBitmapReady), for DrawView slot
 * buttons and item taps (onButtonClick, onTap), and for the brush picker (onBrushSelected).
 */
public class EditScreen extends Activity implements OnClickListener, BitmapListener, DrawView.ButtonClickListener,
        DrawView.TapListener, BrushSelectionListener {
    /**
     * Slot layout of the current frame. getRects() and getCircles() are read with the same slot
     * index. It may arrive as the "frameInfo" extra and is replaced by buildFrame and
     * onBitmapReady.
     */
    public FrameInfo   frameInfo;
    /** the draw view */
    private DrawView drawView;
    /** the shape selected **/
    private int shapeResId;
    /** save button **/
    private TextView saveButton;
    /** add sticker button **/
    private TextView addStickersButton;
    private TextView drawOnImageButton;
    private View shapeLayout;
    private TextView shapeButton;
    /** add text button **/
    private TextView addTextButton;
    /**
     * Shared by every SaveImageTask. It is non-cancelable, so the screen stays blocked until
     * onSaveFinished dismisses it.
     */
    private ProgressDialog    savingDialog;
    /** the screen size **/
    private Point screenSize;
    /** selected frame slot **/
    private int selectedSlot;
    /**
     * Comes from the "isCollage" extra. It chooses buildFrames(2) over buildFrames(1) in
     * FrameCreateTask and is forwarded to the gallery.
     */
    private boolean collageMode;
    /**
     * Set only by a successful request-0 result. CollageLoadTask reads it afterwards.
     */
    private ArrayList<String> collagePaths;
    /**
     * A value of -1 means no predefined frame; the frame is then built from the source bitmap's
     * size and imageUrl.
     */
    private int frameIndex;
    /**
     * When null, the license view is hidden and showPhotoLicense does nothing.
     */
    private String license;
    public ColorPickerDialog colorPicker;
    /**
     * View of the most recently created color picker. It is removed from colorContainer before a
     * new one is added, so only one picker view sits there.
     */
    private View colorView;
    private RelativeLayout colorContainer;
    private int brushColor;
    private int brushStyle;
    private int brushSize;
    private int brushOpacity;
    /**
     * Last brush reported by onBrushSelected. It stays null until a brush is chosen.
     */
    private DrawingData drawingData;
    /**
     * Handed to the next ColorPickerDialog. It is null until onBrushSelected runs with a non-null
     * brush.
     */
    private BrushSettings brushSettings;
    /**
     * Request code 1100 for TextArtLibActivity; matched as a case label in onActivityResult.
     */
    private final int textArtRequestCode = 1100;
    String imageUrl = null;
    /**
     * Background photo that every frame is cut against. FrameCreateTask reads its size, and
     * onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    private ProgressDialog collageDialog = null;
    private int pendingIndex = -1;
    private int brushHardness;
    /**
     * Style passed to DrawView.setOverlaySource each time an overlay is set; here it is always 0.
     */
    private int frameStyle = 0;

    /**
     * The intent extras are read before setupDrawView because that method branches on imageUrl.
     * addStickersButton is looked up first because setupDrawView attaches its click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts window features only before setContentView, so this call must stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_screen);

        addStickersButton = (TextView) findViewById(R.id.tv_addStickers);
        // Circle is the starting shape. The shape handlers skip a rebuild when the chosen shape
        // equals this, so tapping circle first does nothing.
        shapeResId = R.drawable.circle;
        savingDialog = new ProgressDialog(this);
        savingDialog.setMessage(getString(R.string.text_saving_image));
        savingDialog.setCancelable(false);
        shapeLayout = findViewById(R.id.layoutShapeselection);

        shapeButton = (TextView) findViewById(R.id.txtView_shapeSelection);
        // Toggles the shape panel. Freehand mode is switched off first so touches move items
        // instead of drawing.
        shapeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.setFreHandDrawMode(false);
                if (shapeLayout.isShown())
                    shapeLayout.setVisibility(View.GONE);
                else
                    shapeLayout.setVisibility(View.VISIBLE);

            }
        });
        Intent intent = getIntent();
        collageMode = intent.getBooleanExtra("isCollage", false);
        license = intent.getStringExtra("license");
        imageUrl = intent.getStringExtra("url");
        // Without a license string there is nothing for showPhotoLicense to show, so its entry
        // point is hidden.
        if (license == null) {
            findViewById(R.id.licenseView).setVisibility(View.GONE);
        }
        setupDrawView();

        // The ad is shown only when the ad manager allows it; the same check guards the back press
        // and a successful save.
        if (AdManager.canShowAd(getApplication())) {
            AdManager.showAd();
        }
    }

    /**
     * initialize the draw view
     */
    private void setupDrawView() {
        drawView = (DrawView) findViewById(R.id.drawView);
        screenSize = getScreenSize(((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        drawView.setFreHandDrawMode(false);
        drawView.setOnTapListener(this);

        drawView.setBrushSize(AppPrefs.getBrushSize(this));
        drawView.setDrawColor(Color.parseColor("#FFFFFF"));

        drawView.setOnButtonClickListener(this);

        addTextButton = (TextView) findViewById(R.id.tv_addtext);
        drawOnImageButton = (TextView) findViewById(R.id.tv_drawonimage);
        colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);

        drawView.invalidate();
        saveButton = (TextView) findViewById(R.id.tv_save);

        addTextButton.setOnClickListener(this);
        drawOnImageButton.setOnClickListener(this);
        addStickersButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        frameIndex = getIntent().getIntExtra("frameindex", -1);
        frameInfo = getIntent().getParcelableExtra("frameInfo");

        // Bundled frames are decoded synchronously on the UI thread from the resource id
        // FrameMapper returns for the URI.
        if (frameInfo != null && frameInfo.getImageUri().contains("drawable://")) {
            int resourceId = FrameMapper.getFrameResId(frameInfo.getImageUri());
            sourceBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
            Bitmap overlayBlank = loadResourceBitmap(R.drawable.btn_addphoto_normal, false);
            new FrameCreateTask().execute(new Integer[]{frameIndex});
            // This runs right after execute(), on the UI thread, so the overlay source is always
            // set before the task's onPostExecute applies the frame.
            drawView.setOverlaySource(frameStyle, overlayBlank, screenSize);
        } else {
            ImageLoader loader = ImageLoader.getInstance();
            // The second branch applies only for a predefined frame index whose cached file
            // exists. inSampleSize 1 decodes it at full resolution.
            if (frameIndex != -1 && loader.getDiskCache().get(frameInfo.getImageUri()).exists()) {
                String filePath = loader.getDiskCache().get(frameInfo.getImageUri()).getAbsolutePath();
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = 1;
                sourceBitmap = BitmapFactory.decodeFile(filePath, bitmapOptions);
                Bitmap overlayBlank = loadResourceBitmap(R.drawable.btn_addphoto_normal, false);
                new FrameCreateTask().execute(new Integer[]{frameIndex});
                drawView.setOverlaySource(frameStyle, overlayBlank, screenSize);
            } else {
                // A "url" extra wins over the frame URI. Either way the image is loaded off the UI
                // thread and comes back through onBitmapReady.
                if (imageUrl != null) {
                    new BitmapLoadTask(this, "file://" + imageUrl, this, false).execute(new Void[0]);
                } else {
                    new BitmapLoadTask(this, frameInfo.getImageUri(), this, false).execute(new Void[0]);
                }
            }

        }
    }

    /**
     * Gets the screen size.
     *
     * @param display
     *            the display
     * @return the screen size
     */

    @Deprecated
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point size = new Point();
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) {
            // Older device
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }

    /**
     * Decodes a resource as RGB_565 with dithering. With downScaled false, density scaling is off,
     * so the bitmap keeps the resource's pixel size. Any exception is swallowed and null is
     * returned.
     */
    private Bitmap loadResourceBitmap(int resource, boolean downScaled) {
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (downScaled)
                options.inScaled = true;
            else
                options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(getResources(), resource, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Resets the stored tag, shape, draw mode and brush size preferences, so the next session
        // starts from these values.
        AppPrefs.setStoredTag(this, "Sampleworks");
        AppPrefs.setSelectedShape(this, -1);
        AppPrefs.setDrawMode(this, 0);
        AppPrefs.setBrushSize(this, 0);
        // The source bitmap is recycled here and the DrawView bitmaps are released just below. No
        // code may touch either after this point.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        drawView.releaseBitmap();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.canShowAd(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles four request codes: 0 (collage paths), 1 (one gallery photo for selectedSlot),
        // 1001 (stickers) and textArtRequestCode (a rendered text image).
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 returns a list of collage paths; a cancelled pick returns no data and loads
            // nothing.
            case 0:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The "list" extra is read as a serializable ArrayList of file paths.
                    // CollageLoadTask starts only after it is stored, because the task reads the
                    // field.
                    collagePaths = (ArrayList<String>) data.getSerializableExtra("list");
                    new CollageLoadTask().execute(new Void[0]);
                }
                break;
            case 1:
                // Request 1 comes from openGallery. The picked photo is decoded off the UI thread
                // and placed in selectedSlot on it, behind a non-cancelable dialog.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String selectedPath = data.getStringExtra("path");
                    if (selectedPath != null) {
                        // The anonymous task takes the chosen path as its single parameter and
                        // returns a Boolean that onPostExecute unboxes.
                        new AsyncTask() {
                            ProgressDialog progressDialog;

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return placeInFrame((String[]) params);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                onPlaced((Boolean) result);

                            }

                            protected Boolean placeInFrame(String... path) {
                                boolean success = false;
                                try {
                                    // Any exception from decoding or measuring the slot becomes a
                                    // false result, so the user gets a toast instead of a crash.
                                    success = placeImageInFrame(path[0], frameInfo);
                                } catch (Exception e) {
                                    success = false;
                                }
                                return success;
                            }

                            @Override
                            protected void onPreExecute() {
                                progressDialog = new ProgressDialog(EditScreen.this);
                                progressDialog.setMessage(getString(R.string.text_loading_picture_in_frame));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }

                            // Runs on the UI thread. On success the shape button is hidden, so the
                            // frame shape can no longer be rebuilt once a photo sits in a slot.
                            protected void onPlaced(Boolean success) {
                                progressDialog.dismiss();
                                drawView.invalidate();
                                if (!success)
                                    Toast.makeText(EditScreen.this, getString(R.string.image_cannot_loaded),
                                            Toast.LENGTH_LONG).show();
                                else
                                    shapeButton.setVisibility(View.GONE);
                            }
                        }.execute(new String[]{selectedPath});

                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // Each sticker URI is loaded synchronously through the image loader on the UI
                    // thread. Null bitmaps are skipped, and one invalidate follows the whole
                    // batch.
                    ArrayList<String> stickerList = data.getStringArrayListExtra("StickerpathList");
                    if (stickerList != null) {
                        for (int i = 0; i < stickerList.size(); i++) {
                            Bitmap sticker = ImageLoader.getInstance().loadImageSync(stickerList.get(i));
                            if (sticker != null) {
                                ImageSticker item = new ImageSticker(sticker, getResources());
                                drawView.addItem(item);
                                // Centers the sticker horizontally and puts it a third of the way
                                // down. Example: a 1080x1600 view and a 300x240 sticker give x =
                                // 540 - 150 = 390 and y = 533 - 80 = 453.
                                int[] screenLocation = new int[]{drawView.getWidth() / 2 - sticker.getWidth() / 2,
                                        drawView.getHeight() / 3 - sticker.getHeight() / 3};
                                drawView.placeAt(this, true, screenLocation);
                            }
                        }
                        drawView.invalidate();
                    }
                }
                break;
            case textArtRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String imageurl = data.getStringExtra("textimgurl");
                    if (imageurl != null) {
                        addImageSticker(imageurl);
                    }
                }
                break;

        }
    }

    /**
     * Runs on the background thread of the request-1 task. It scales slot selectedSlot - 1 from
     * frame units to the view's clip width. Example: clip width 900 and frame width 600 give scale
     * 1.5, so a 100x150 slot centered at (200, 300) becomes area (225, 337.5, 375, 562.5).
     */
    private boolean placeImageInFrame(String path, FrameInfo frameInfo) {
        boolean success;
        float clipWidth = drawView.clipRect.width();

        float scale = clipWidth / frameInfo.getWidth();

        float center_x = frameInfo.getRects().get(selectedSlot - 1).centerX() * scale;
        float center_y = frameInfo.getRects().get(selectedSlot - 1).centerY() * scale;
        float width = frameInfo.getRects().get(selectedSlot - 1).width() * scale;
        float height = frameInfo.getRects().get(selectedSlot - 1).height() * scale;

        RectF area = new RectF(center_x - width / 2, center_y - height / 2, center_x + width / 2, center_y + height / 2);
        // The photo is decoded at about half the screen size in each dimension to limit memory. A
        // null result is reported as failure.
        Bitmap bmp = BitmapDecoder.decodeScaled(this, path, screenSize.x / 2, screenSize.y / 2);
        RectF rect = new RectF(area);
        // area stays relative to the clip rect for setArea. rect is the same box shifted into view
        // coordinates, used as a fallback for the final placement.
        rect.offset(drawView.clipRect.left, drawView.clipRect.top);
        if (bmp == null)
            success = false;
        else {
            Resources res = getResources();
            final PhotoPlacement photoPlacement = new PhotoPlacement(bmp, res);
            photoPlacement.setArea(area);

            // The item keeps the source path as its text.
            photoPlacement.setText(path);

            photoPlacement.setClipEnabled(true);
            photoPlacement.setDrawOutline(false);
            // The slot's overlay bounds are preferred, reshaped to the photo's aspect ratio. The
            // shifted slot rect is used only when the view reports no bounds.
            RectF fitRect = drawView.getOverlayBounds(selectedSlot - 1);
            if (fitRect != null)
                fitRect = fitRectToBitmap(bmp, fitRect);

            if (fitRect == null)
                fitRect = rect;
            final RectF placedRect = fitRect;
            // The view is changed on the UI thread, which draws it; only the decode runs in the
            // background.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The overlay is hidden and the canvas frozen before the item is added.
                    // addItem must come before resizeTopItem, which acts on the top item.
                    drawView.hideOverlay(selectedSlot - 1); // Hide the overlay in the given slot
                    drawView.freezeCanvas();
                    drawView.addItem(photoPlacement);
                    drawView.resizeTopItem(getBaseContext(), placedRect);
                }
            });
            // true is returned as soon as the runnable is posted, not after it has run.
            success = true;
        }
        return success;
    }

    /**
     * Decodes the text-art image straight from its file path. A null decode is ignored. Placement
     * uses the same centre-and-third offset as stickers.
     */
    private void addImageSticker(String selectedurl) {
        Bitmap sticker = BitmapFactory.decodeFile(selectedurl);
        if (sticker != null) {
            ImageSticker item = new ImageSticker(sticker, getResources());
            drawView.addItem(item);
            int[] screenLocation = new int[]{drawView.getWidth() / 2 - sticker.getWidth() / 2,
                    drawView.getHeight() / 3 - sticker.getHeight() / 3};
            drawView.placeAt(this, true, screenLocation);
            drawView.invalidate();
        }
    }

    /**
     * Fit the newly added rect to the bitmap being placed.
     */
    private RectF fitRectToBitmap(Bitmap bmp, RectF src) {
        if (bmp.getWidth() > bmp.getHeight()) {
            float factor = (float) bmp.getWidth() / bmp.getHeight();
            float height = src.height();
            float width = height * factor;
            src.set(src.centerX() - width / 2, src.centerY() - height / 2, width / 2 + src.centerX(), height / 2 + src.centerY());
        } else {
            float factor = (float) bmp.getHeight() / bmp.getWidth();
            float width = src.width();
            float height = width * factor;
            src.set(src.centerX() - width / 2, src.centerY() - height / 2, width / 2 + src.centerX(), height / 2 + src.centerY());
        }
        return src;
    }

    @Override
    public void onBrushSelected(Object myObject) {
        if (myObject != null) {
            drawView.setDrawingObject(myObject);
            drawingData = (DrawingData) myObject;
            brushSize = drawingData.getBrushSize();
            brushColor = drawingData.getColor();
            brushOpacity = (int) drawingData.getOpacity();
            brushHardness = drawingData.getHardness();
            brushStyle = drawingData.getStyle();
            brushSettings = new BrushSettings();
            brushSettings.setBrushSize(brushSize);
            brushSettings.setColor(brushColor);
            brushSettings.setOpacity(brushOpacity);
            brushSettings.setHardness(brushHardness);
            brushSettings.setStyle(brushStyle);
        }
        colorContainer.setClickable(false);
    }

    /**
     * Runs on SaveImageTask's background thread. It writes a JPEG at quality 100 named from the
     * directory_Name string plus the current millis, then registers the file with MediaStore. It
     * returns the absolute path, or null when compress fails or anything throws. The finally block
     * closes the stream even on the early return.
     */
    private String saveBitmapToGallery(Bitmap bitmap) {
        String returnFilePath = null;

        File appFile = getSaveDirectory();

        // The result of mkdirs is not checked. If the folder still cannot be used,
        // FileOutputStream throws and the method returns null.
        if (!appFile.exists()) { // Create the directory if it doesn't exist
            appFile.mkdirs();
        }
        String fileName = getString(R.string.directory_Name) + System.currentTimeMillis() + ".jpg";
        File file = new File(appFile, fileName);
        FileOutputStream outputstream = null;
        try {
            outputstream = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputstream)) {
                return null;
            }
            outputstream.flush();

            ContentValues content = new ContentValues();
            content.put(MediaStore.Images.Media.DATA, file.getPath());
            // DATE_TAKEN comes from the file's last-modified time, read after the flush.
            content.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
            getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()), null);

            returnFilePath = file.getAbsolutePath();

        } catch (Exception e) {
            returnFilePath = null;
        } finally {
            StreamUtils.closeQuietly(outputstream);
        }
        return returnFilePath;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Each tool button first switches off freehand drawing (or the shape panel), so that only
        // the chosen tool acts on touches.
        switch (v.getId()) {
            case R.id.tv_addtext:
                drawView.setFreHandDrawMode(false);
                // The text art screen is skinned entirely through extras with this app's
                // drawables. Its result returns under textArtRequestCode.
                Intent addtextIntent = new Intent(this, TextArtLibActivity.class);
                addtextIntent.putExtra(TextArtExtras.TOP_BAR, R.drawable.bg_tab);

                addtextIntent.putExtra(TextArtExtras.ENABLE_OPTION, false);
                addtextIntent.putExtra(TextArtExtras.BACK_BUTTON, R.drawable.ic_back);
                addtextIntent.putExtra(TextArtExtras.DONE_BUTTON, R.drawable.selector_done_sticker);
                addtextIntent.putExtra(TextArtExtras.TAB_BACKGROUND,
                        R.drawable.tab_selectbackground_selected);
                addtextIntent.putExtra(TextArtExtras.TAB_SELECTED_BACKGROUND, R.drawable.tab_selectbackground_selected);

                addtextIntent.putExtra(TextArtExtras.ENABLE_SECOND_OPTION, false);
                addtextIntent.putExtra(TextArtExtras.ENABLE_THIRD_OPTION, false);

                addtextIntent.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb);

                addtextIntent.putExtra(TextArtExtras.SEEKBAR_PROGRESS, R.drawable.progress);
                addtextIntent.putExtra(TextArtExtras.BACKGROUND, R.drawable.bg_main);
                addtextIntent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND,
                        R.drawable.bg_fontsize_txtart);

                startActivityForResult(addtextIntent, textArtRequestCode);
                break;
            case R.id.tv_addStickers:
                drawView.setFreHandDrawMode(false);
                // start new activity
                Intent stickerActivity = new Intent(this, StickerCategoryActivity.class);
                stickerActivity.putExtra("back_button", R.drawable.ic_backarrow);
                stickerActivity.putExtra("done_button", R.drawable.selector_done_sticker);
                stickerActivity.putExtra("top_bar", R.drawable.bg_tab);
                startActivityForResult(stickerActivity, 1001);
                break;
            case R.id.tv_drawonimage:
                // The shape panel is closed and freehand drawing turned on before the color picker
                // appears over the view.
                shapeLayout.setVisibility(View.GONE);
                drawView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            case R.id.tv_save:
                drawView.setFreHandDrawMode(false);
                shapeLayout.setVisibility(View.GONE);

                // Saving is allowed only when at least one item is a PhotoPlacement. Stickers,
                // text or drawing alone trigger the toast instead.
                boolean flag = false;
                if (drawView.getImages().size() > 0) {
                    for (int i = 0; i < drawView.getImages().size(); i++) {
                        if (drawView.getImages().get(i) instanceof PhotoPlacement) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    // save bitmap from here
                    Bitmap bmp;
                    // layoutDisabled is held true only while the bitmap is composed, then
                    // restored, so DrawView layout is paused just for the capture.
                    drawView.layoutDisabled = true;
                    bmp = getComposedBitmap();
                    drawView.layoutDisabled = false;

                    try {
                        // saveAndShare only starts an AsyncTask. File errors are reported later by
                        // onSaveFinished; this catch covers only the declared exception.
                        saveAndShare(bmp);

                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
                }

                break;

        }
    }

    /**
     * Uses DCIM/Camera when it exists as a directory. Otherwise it takes the DCIM subfolder with
     * the most entries, skipping the two names tested below (case-insensitive) and treating
     * unreadable folders as empty. Example: A with 5 entries and B with 12 gives B. On a tie, the
     * first folder listed wins because the comparison is strict. Pictures is the last fallback.
     */
    public File getSaveDirectory() {
        File file = null;
        File appFile = null;

        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        file = new File(dcimDir, "Camera");
        if (file.exists() && file.isDirectory()) {
            appFile = file;
        } else {
            File fileList[] = dcimDir.listFiles();
            int maxFileCountDirectory = 0;

            if (fileList != null && fileList.length > 0) {
                for (File f : fileList) {
                    // An unreadable folder lists as null and counts as empty.
                    File[] entries = f.listFiles();
                    if (f.isDirectory() && entries != null && entries.length > maxFileCountDirectory) {
                        if (f.getName().equalsIgnoreCase(".thumbnails") || f.getName().equalsIgnoreCase("Facebook")) {
                            continue;
                        }
                        maxFileCountDirectory = entries.length;
                        appFile = f;
                    }
                }
            }

            if (appFile == null) {
                appFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
        }
        return appFile;
    }

    /**
     * Creates a new dialog starting from the last saved color. Both callbacks make the container
     * unclickable again, and only OK stores the color through ColorPickerHelper for the next time.
     */
    public void showColorPicker() {
        colorPicker = new ColorPickerDialog(this, ColorPickerHelper.getColor(EditScreen.this), true,
                new ColorPickerDialog.OnColorListener() {

                    @Override
                    public void onCancel(ColorPickerDialog dialog) {
                        colorContainer.setClickable(false);
                    }

                    @Override
                    public void onOkColor(ColorPickerDialog dialog, int color) {
                        ColorPickerHelper.saveColor(EditScreen.this, color);
                        colorContainer.setClickable(false);
                    }
                }, this, brushSettings);
        // When the dialog reports itself showing, drawView is removed from the container and the
        // dialog dismissed. Otherwise the picker's view replaces colorView in the container.
        if (colorPicker.isShowing()) {
            colorContainer.removeView(drawView);
            colorPicker.dismiss();
        } else {
            // The picker shown before, if still open, gives way to the new one.
            colorContainer.removeView(colorView);
            colorView = colorPicker.getView();
            colorContainer.setClickable(true);
            colorContainer.addView(colorView);

            colorPicker.show();
        }
    }

    /**
     * Apply the given frame bitmap
     *
     * @param bitmap
     *            the frame bitmap
     **/
    private void applyFrameBitmap(Bitmap bitmap) {

        for (int i = 0; i < frameInfo.getCircles().size(); i++) {
            drawView.applyFrame(bitmap, frameInfo); // Set the overlay image
        }

    }

    /**
     * Gets the bitmap saved from the draw view.
     *
     * @return the saved bitmap.
     */
    private Bitmap getComposedBitmap() {
        return drawView.getSavedBitmap();
    }

    /**
     * Each shape handler rebuilds the frame only when the shape actually changes, closing the
     * panel first. FrameCreateTask picks up the new shapeResId.
     */
    public void onCircleClick(View view) {
        if (shapeResId != R.drawable.circle) {
            shapeResId = R.drawable.circle;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(new Integer[]{frameIndex});
        }
    }

    public void onHeartClick(View view) {
        if (shapeResId != R.drawable.heart) {
            shapeResId = R.drawable.heart;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(new Integer[]{frameIndex});
        }
    }

    public void onStarClick(View view) {
        if (shapeResId != R.drawable.star) {
            shapeResId = R.drawable.star;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(new Integer[]{frameIndex});
        }
    }

    public void onRectangleClick(View view) {
        if (shapeResId != R.drawable.rectangle) {
            shapeResId = R.drawable.rectangle;
            shapeLayout.setVisibility(View.GONE);
            new FrameCreateTask().execute(new Integer[]{frameIndex});
        }
    }

    /**
     * Runs BitmapCutter off the UI thread behind a non-cancelable dialog. Its parameter is
     * ignored; it reads frameIndex, collageMode, sourceBitmap and shapeResId from the activity, so
     * those must be set before execute().
     */
    private class FrameCreateTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            return buildFrame((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onFrameBuilt((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EditScreen.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.text_frame_creating));
            progressDialog.show();
            super.onPreExecute();
        }

        protected Bitmap buildFrame(Integer... frameNo) {
            // With no index, the frame is rebuilt from the source size. Otherwise a list of
            // predefined frames is built (argument 2 in collage mode, 1 otherwise). An index
            // outside that list leaves the current frameInfo as it is.
            if (frameIndex == -1) {
                frameInfo = FrameFactory.buildFrame(sourceBitmap.getWidth(), sourceBitmap.getHeight(), imageUrl, collageMode);
            } else if (collageMode) {
                List<FrameInfo> frames = FrameFactory.buildFrames(2);
                if (frameIndex < frames.size())
                    frameInfo = frames.get(frameIndex);
            } else {
                List<FrameInfo> frames = FrameFactory.buildFrames(1);
                if (frameIndex < frames.size())
                    frameInfo = frames.get(frameIndex);
            }
            // Cuts the current shape into a bitmap of the source's size at each circle, with the
            // frame width as the reference scale.
            return BitmapCutter.cutOut(getBaseContext(), frameInfo.getCircles(), sourceBitmap.getWidth(), sourceBitmap.getHeight(), shapeResId,
                    frameInfo.getWidth());
        }

        /**
         * Runs on the UI thread. A null cut skips setting the background and frame, but the dialog
         * is still dismissed.
         */
        protected void onFrameBuilt(Bitmap result) {
            if (result != null) {
                drawView.setBackgroundBitmap(sourceBitmap);
                applyFrameBitmap(result);
                drawView.invalidate();
            }
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onButtonClick(int resId, int slot) {
        selectedSlot = slot;
        openGallery();
    }

    /**
     * The "editScreen" and "isCollage" extras tell GalleryActivity how it was opened. The result
     * comes back as request code 1.
     */
    private void openGallery() {
        shapeLayout.setVisibility(View.GONE);
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("editScreen", true);
        intent.putExtra("isCollage", collageMode);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onTap(final Object item, final ItemTouchInfo touchInfo) {
        if (item != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.text_choose_your_option));
            if (item instanceof PhotoPlacement) {
                alertDialog.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.removeItem(item);
                            if (item instanceof PhotoPlacement) {
                                // Show the frame
                                selectOverlayAt(touchInfo);
                            }
                            drawView.invalidate();
                        }
                    }
                });

            } else if (item instanceof ImageSticker) {
                alertDialog.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.removeItem(item);
                            drawView.invalidate();
                        }
                    }
                });
            } else if (item instanceof PhotoItem) {
                alertDialog.setItems(getResources().getStringArray(R.array.Options1), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            drawView.removeItem(item);
                            if (item instanceof PhotoItem) {
                                drawView.invalidate();
                            }
                        }
                    }
                });
            }

            alertDialog.create().show();
        }

    }

    @SuppressWarnings("unchecked")
    private void selectOverlayAt(ItemTouchInfo touchInfo) {
        float[][] points = getFramePoints();
        for (int i = 0; i < points.length; i++) {
            float x = points[i][0], y = points[i][1];

            float tempWidth = frameInfo.getRects().get(i).width();
            float tempHeight = frameInfo.getRects().get(i).height();

            float scale = BitmapCutter.scale;
            float w = tempWidth * scale;
            float h = tempHeight * scale;

            // Resize the frame by scale

            RectF area = new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
            RectF rect = mapRectToBitmap(screenSize, area);
            RectF overlayItemBounds = drawView.getOverlayBounds(i);
            if (overlayItemBounds == null)
                overlayItemBounds = rect;
            if (overlayItemBounds.contains(touchInfo.getX(), touchInfo.getY())) {
                drawView.showOverlay(i);
                break;
            }
        }
    }

    /**
     * Gets the frame coordinates only.
     *
     * @return the frame points coordinates only
     */
    public float[][] getFramePoints() {
        // One row per frame slot, and each row holds x, y, frame width and frame height.
        float[][] points = new float[frameInfo.getRects().size()][4];
        for (int i = 0; i < frameInfo.getRects().size(); i++) {
            points[i][0] = frameInfo.getCircles().get(i).getX();
            points[i][1] = frameInfo.getCircles().get(i).getY();
            points[i][2] = frameInfo.getWidth();
            points[i][3] = frameInfo.getHeight();
        }
        return points;
    }

    /**
     * Maps the frame coordinates relative to bitmap root coordinates.
     *
     * @return the mapped frame rectangle
     */
    public RectF mapRectToBitmap(Point screenSize, RectF area) {

        RectF mappedRect = new RectF();
        Bitmap bitmap = drawView.getBitmap();

        float screenX = screenSize.x;
        float screenY = screenSize.y;

        int bmpHeight = bitmap.getHeight();
        int bmpWidth = bitmap.getWidth();

        int drawableH = (int)(screenY - drawView.imageBounds.top * 2);
        int drawableW = (int)(screenX - drawView.imageBounds.left * 2);

        float scaleH = drawableH * 1.0f / bmpHeight * 1.0f;
        float scaleW = drawableW * 1.0f / bmpWidth * 1.0f;

        float left = area.left;
        float right = area.right;
        float top = area.top;
        float bottom = area.bottom;

        left = left * scaleW + drawView.imageBounds.left;
        right = scaleW * right + drawView.imageBounds.right;
        top = top * scaleH + drawView.imageBounds.top;
        bottom = scaleH * bottom + drawView.imageBounds.bottom;
        mappedRect.set(left, top, right, bottom);

        return mappedRect;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            sourceBitmap = bitmap;
            Bitmap overlayBlank = loadResourceBitmap(R.drawable.btn_addphoto_normal, false);
            if (frameIndex == -1) {
                frameInfo = FrameFactory.buildFrame(bitmap.getWidth(), bitmap.getHeight(), imageUrl, collageMode);
            }

            new FrameCreateTask().execute(new Integer[]{frameIndex});
            drawView.setOverlaySource(frameStyle, overlayBlank, screenSize);
        } else {
            // Close activity
            finish();
        }
    }

    /**
     * Decodes each collage path at about 300x300 in the background. The photos are outlined and
     * unclipped, and each is added to DrawView on the UI thread. It returns 1 on success or when
     * there are no paths, and 0 after any exception.
     */
    class CollageLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return buildCollage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCollageBuilt((Integer) result);
        }

        @Override
        protected void onPreExecute() {
            collageDialog = new ProgressDialog(EditScreen.this);
            collageDialog.setMessage(getString(R.string.text_loading_picture_in_frame));
            collageDialog.setCancelable(false);
            collageDialog.show();
        }

        protected Integer buildCollage(Void... params) {
            if (collagePaths != null) {
                try {
                    Resources res = getResources();
                    Bitmap bmp;
                    PhotoPlacement photoPlacement;
                    for (int i = 0; i < collagePaths.size(); i++) {
                        bmp = null;

                        if (i < collagePaths.size()) {
                            bmp = BitmapDecoder.decodeScaled(getBaseContext(), collagePaths.get(i), 300, 300);
                        }
                        if (bmp != null) {
                            photoPlacement = new PhotoPlacement(bmp, res);
                            photoPlacement.setText(collagePaths.get(i));
                            photoPlacement.setClipEnabled(false);
                            photoPlacement.setDrawOutline(true);
                            final PhotoPlacement placed = photoPlacement;
                            // The view is changed on the UI thread, which draws it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawView.addItem(placed); // Add item to draw view
                                    // A null target rect lets DrawView choose the size of the item
                                    // just added.
                                    drawView.resizeTopItem(getBaseContext(), null);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;
        }

        /**
         * A result of 0 shows a toast and closes the screen. Otherwise the view is redrawn with
         * the new items.
         */
        protected void onCollageBuilt(Integer result) {
            if (collageDialog != null) {
                collageDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(EditScreen.this, getString(R.string.text_unable_to_create_collage), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                drawView.invalidate();
            }
        }
    }

    // ************************* Save and share only************************

    public class SaveImageTask extends AsyncTask {
        String savedPath;
        Bitmap bitmap;

        @Override
        protected Object doInBackground(Object[] params) {
            return saveInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveFinished((Void) result);
        }

        public SaveImageTask(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        protected void onPreExecute() {
            savingDialog.show();
        }

        protected Void saveInBackground(Void... params) {
            // A bitmap that is already recycled is not written; savedPath stays null and the
            // failure toast is shown.
            if (!bitmap.isRecycled())
                savedPath = saveBitmapToGallery(bitmap);

            return null;
        }

        /**
         * Runs on the UI thread. The dialog is dismissed before the result is reported.
         */
        protected void onSaveFinished(Void result) {
            savingDialog.dismiss();

            if (savedPath != null) {
                Toast.makeText(EditScreen.this, getString(R.string.textsuccessfully_saved_to_gallery), Toast.LENGTH_LONG).show();
                Intent in = new Intent(EditScreen.this, ShareActivity.class);

                in.putExtra("imageUrl", savedPath);

                startActivity(in);
                finish();
                if (AdManager.canShowAd(getApplication())) {
                    AdManager.showAd();
                }
            } else {
                Toast.makeText(EditScreen.this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
            }
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Starts the save asynchronously. The declared exception is not thrown here, since failures
     * surface as a null savedPath.
     */
    private void saveAndShare(Bitmap bmp) throws FileNotFoundException {

        new SaveImageTask(bmp).execute(new Void[0]);

    }

    /**
     * Opens the license screen with the license text, but only when a license came with the
     * intent.
     */
    public void showPhotoLicense(View view) {
        if (license != null) {
            Intent licenseScreen = new Intent(this, PhotoLicenseActivity.class);
            licenseScreen.putExtra("license", license);
            startActivity(licenseScreen);
        }
    }

}
