/*
 * Loads a photo file named by the "url" extra into a CutView, lets the user trace a cut, and
 * writes the cut as PNG files. The photo is downsampled and turned upright from its EXIF
 * orientation; the rotation is kept in imageRotation for later crops. CutView reports a finished
 * trace through onCutFinished. Smart cut runs EdgeDetectTask into lastCutBitmap and saves it with
 * saveCroppedResults. The other modes crop in the background with cropImage, show a confirmation
 * dialog, and save on Next through saveCutResults. Save tasks end in finishWithResult, which
 * returns the sticker path, opens the advanced editor or shows a toast, then finishes.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.sticker.LoadingDialog;
import com.km.edgedetection.EdgeDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class CutActivity extends Activity implements OnClickListener,CutView.OnActionListener {
  public BitmapLoader bitmapLoader;
  private ImageView smartCutIcon;
  private ImageView exactCutIcon;
  private ImageView circleCutIcon;
  private ImageView squareCutIcon;
  private CutView cutView;
  private Bitmap resultBitmap;
  /**
   * Set to 1 when cropImage produces a bitmap and to 0 when the cut area is empty; the
   * confirmation dialog opens only while it is nonzero.
   */
  private int cropState;
  /**
   * Keeps the confirmation dialog from opening a second time; Close clears it.
   */
  private boolean dialogShown;
  /**
   * When no result is returned to a caller, finishWithResult opens the advanced edit screen only
   * if this is true.
   */
  private boolean openAdvancedEdit;
  private RelativeLayout stickerInfoLayout;
  private TextView stickerInfoText;
  private LinearLayout cutStyleOptions,savePasteLayout;

  /**
   * Holds the smart-cut result from EdgeDetectTask, or a full-size crop from cropImage, for
   * saveCroppedResults to write.
   */
  Bitmap lastCutBitmap;
  enum CutMode{FREE_FORM,SQUARE, CIRCLE,HEART,STAR,SMART_CUT}

  public static CutMode cutMode=CutMode.FREE_FORM;
  private String resultCutPath;
  private String stickerPath;
  private String tempDirPath;

  private String viewImagePath;
  private Point screenSize;

  private String imagePath;
  private int imageRotation;
  /**
   * Cleared when a save starts that returns nothing to a caller, and set back to true by
   * SaveViewImageTask once the view image is written.
   */
  public static boolean resultReady=true;
  /**
   * Created before a save or edge detection starts, and dismissed by SaveMaskTask or
   * finishWithResult.
   */
  private LoadingDialog loadingHelper;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cut);
    initViews();

    Intent intent = this.getIntent();
    if (intent != null) {
      String url = null;
      try {
	  // The extra is used as a plain file path, both for File and for ExifInterface in
	  // decodeSampled.
	  url=intent.getStringExtra("url");
	      imagePath=url;
	      cutView.setMode(true);
      // Only starts the background decode; a missing or unreadable file yields a null bitmap
      // there, and onPostExecute shows the same toast and finishes.
      loadPhoto(url);
    } catch (Exception e) {
	Toast.makeText(this, getString(R.string.text_unable_to_load_photo),
		      Toast.LENGTH_LONG).show();
	      finish();
      return;
      }
      
    }
    showInstructions();
    if (AdManager.isAdReady(this.getApplication()))
	AdManager.showAd();
  }

  @SuppressWarnings("deprecation")
  private void initViews() {

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    // The screen size is used for the loader here and later by mapPointsToImage to scale touch
    // points.
    screenSize = getDisplaySize(display);

    bitmapLoader=new BitmapLoader(this, screenSize.x,screenSize.y);

    cutView = (CutView) findViewById(R.id.sticker);
    // Starts in smart-cut mode, matching the icon marked selected at the end of this method.
    cutView.setCutMode(CutMode.SMART_CUT);
    savePasteLayout=(LinearLayout) findViewById(R.id.savepastelayout);

    cutView.setOnActionListener(this);

    stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
    stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);

    smartCutIcon=(ImageView) findViewById(R.id.imageButtonIcSmartCut);
    exactCutIcon=(ImageView) findViewById(R.id.imageButtonIcExactCut);
    circleCutIcon=(ImageView) findViewById(R.id.imageButtonIcCircleCut);
    squareCutIcon=(ImageView) findViewById(R.id.imageButtonIcSquareCut);
    smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
    cutStyleOptions=(LinearLayout) findViewById(R.id.cutstyleOptions);
  }

  private void loadPhoto(final String uri) {
    // Decodes off the UI thread behind a spinner, so a large file does not block the screen.
    AsyncTask<String, Integer, Bitmap> task = new AsyncTask<String, Integer, Bitmap>() {
      ProgressDialog progressDialog;

      @Override
      protected Bitmap doInBackground(String... params) {
	Bitmap bitmap =null;
	try {
	    // Any decode error is logged and turns into a null result, which onPostExecute handles.
	    bitmap =decodeSampled(params[0]);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return bitmap;
      }

      @Override
      protected void onPreExecute() {
	progressDialog = new ProgressDialog(CutActivity.this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setMessage(getString(R.string.text_loading));
	progressDialog.show();
      }

      @Override
      protected void onPostExecute(Bitmap result) {
	progressDialog.dismiss();
	if (result != null) {
	  cutView.setImage(result);
	  cutView.invalidate();
	} else {
	  Toast.makeText(CutActivity.this, getString(R.string.text_unable_to_load_photo),
	      Toast.LENGTH_LONG).show();
	  finish();
	}
      }

    };

    task.execute(uri);
  }

  private void showInstructions() {
    stickerInfoText.setText(getString(R.string.label_screen_1_cut_message));
  }

  @Deprecated
  @SuppressWarnings("deprecation")
  @SuppressLint("NewApi")
  private static Point getDisplaySize(Display display) {
    Point result = new Point();

    try {
      display.getSize(result);
    } catch (NoSuchMethodError e) {
      result.x = display.getWidth();
      result.y = display.getHeight();
    }
    return result;
  }

  /**
   * Works in two passes: the first reads only the bounds, and the second decodes with a
   * power-of-two sample size. The target is the smaller screen side, and halving stops once either
   * half would drop below it. Example: a 1080x1920 screen and a 4000x3000 file give a target of
   * 1080. 2000x1500 still passes, but 1000 does not, so inSampleSize is 2 and the decode is about
   * 2000x1500.
   */
  private Bitmap decodeSampled(String uri) throws FileNotFoundException {

    @SuppressWarnings("deprecation")
    int reqWidth = getWindowManager().getDefaultDisplay().getWidth();
    @SuppressWarnings("deprecation")
    int reqHeight = getWindowManager().getDefaultDisplay().getHeight();

    File file = new File(uri);
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    FileInputStream boundsStream = new FileInputStream(file);
    BitmapFactory.decodeStream(boundsStream, null, options);
    StreamUtils.closeQuietly(boundsStream);

    // This field is shared with cropImage, which needs the same rotation to map cuts back into the
    // unrotated file.
    imageRotation = 0;

    try {
      ExifInterface exif = new ExifInterface(uri);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
        imageRotation = 90;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
        imageRotation = 180;
      } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
        imageRotation = 270;
      }
    } catch (IOException e) {
    }

    reqWidth = reqWidth >= reqHeight ? reqHeight : reqWidth;
    int width = options.outWidth;
    int height = options.outHeight;
    int inSampleSize = 1;

    while ((width / 2) >= reqWidth && (height / 2) >= reqWidth) {
      width /= 2;
      height /= 2;
      inSampleSize *= 2;
    }

    options.inSampleSize = inSampleSize;

    // A fresh Options object is used because the first one still has inJustDecodeBounds set.
    BitmapFactory.Options options2 = new BitmapFactory.Options();
    options2.inSampleSize = options.inSampleSize;

    FileInputStream stream = new FileInputStream(file);
    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options2);
    StreamUtils.closeQuietly(stream);
    // Rotate this bitmap to necessary angle
    if (imageRotation != 0) {
      Matrix mat = new Matrix();
      mat.postRotate(imageRotation);
      // The rotated copy replaces the decoded bitmap, which is recycled so only one full image
      // stays in memory.
      Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
      bitmap.recycle();
      bitmap = rotatedBitmap;
    }
    return bitmap;
  }

  @Override
  protected void onDestroy() {
	// Releases the loader's cached bitmaps before the activity goes away.
	if(bitmapLoader!=null)
	    bitmapLoader.clearCache();
    super.onDestroy();
    
  }

  @Override
  public void onBackPressed() {
      // An ad is shown on leaving when one is ready, as it is in onCreate.
      if (AdManager.isAdReady(this.getApplication()))
	  AdManager.showAd();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.imageButtonActivityStickerCloseNotification:
      stickerInfoLayout.setVisibility(View.INVISIBLE);
      break;
      
    case R.id.imageButtonIcSave:
	    cutView.finishCut();
	    break;
	    
    case R.id.imageButtonIcDone:
    	finish();
    	break;
      
    default:
      break;
    }
  }


  @Override
  public void onCutFinished(RectF cropRectF, Path path, List<Point> points) {
	  Path mainPath = new Path();
		if(cutView.getCutMode()!=CutMode.FREE_FORM) {
			points.add(new Point((int) cropRectF.left,(int) cropRectF.top));
			points.add(new Point((int) cropRectF.right,(int) cropRectF.bottom));
		}
    mapPointsToImage(points);
    if (cutView.getCutMode()==CutMode.SMART_CUT) {
      for(int i=0;i<points.size();i++) {
        if(i==0){
          mainPath.moveTo(points.get(i).x, points.get(i).y);
        }else if(i==points.size()-1){
          mainPath.lineTo(points.get(i-1).x, points.get(i-1).y);
        }else{
          mainPath.quadTo(points.get(i-1).x, points.get(i-1).y, (points.get(i-1).x+points.get(i).x)/2, (points.get(i-1).y+points.get(i).y)/2);
        }
      }
      // Smart cut saves through EdgeDetectTask's onPostExecute and never opens the confirmation
      // dialog.
      new EdgeDetectTask().execute();
    }else if(cutView.getCutMode()==CutMode.FREE_FORM) {
      for(int i=0;i<points.size();i++){
        if(i==0){
          mainPath.moveTo(points.get(i).x, points.get(i).y);
        }else if(i==points.size()-1){
          mainPath.lineTo(points.get(i-1).x, points.get(i-1).y);
        }else{
          mainPath.quadTo(points.get(i-1).x, points.get(i-1).y, (points.get(i-1).x+points.get(i).x)/2, (points.get(i-1).y+points.get(i).y)/2);
        }
      }
    }else{
      float right=points.get(1).x;
      float top=points.get(0).y;
      float left=points.get(0).x;
      float bottom=points.get(1).y;
      RectF rf=new RectF(left,top,right,bottom);
    }
    try {
      if(cutView.getCutMode()!=CutMode.SMART_CUT){
        showCropDialog(cropRectF, path);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps points from screensize to imagesize. Assumes that points list contains n points. If cutmode is not free form then last two points must
   * represent rectangle shape (top left corner and lower right corner)
   */
  private void mapPointsToImage(List<Point> points) {
    for (Point point : points) {
      Bitmap bitmap = cutView.getBitmap();

      float screenWidth = screenSize.x;
      float screenHeight = screenSize.y;

      float imageHeight = bitmap.getHeight();
      float imageWidth = bitmap.getWidth();

      // calculate image size on the screen
      int requiredHeight = bitmap.getHeight();
      int requiredWidth = bitmap.getWidth();

      requiredHeight = (int) (screenHeight - (cutView.imageBounds.top * 2));
      requiredWidth = (int) (screenWidth - (cutView.imageBounds.left * 2));
      float pointX = point.x - cutView.imageBounds.left;
      float pointY = point.y - cutView.imageBounds.top;

      // map points to image
      point.x = (int) (imageWidth * 1.0f / (requiredWidth * 1.0f) * pointX);
      point.y = (int) (pointY * (imageHeight * 1.0f / (requiredHeight * 1.0f)));
    }
  }

  /**
   * Runs cropImage without full size in the background behind a spinner, then shows a dialog that
   * cannot be cancelled, with the cropped preview. Close throws the preview away and restarts the
   * cut. Next throws it away and saves the view-size crop.
   */
  private void showCropDialog(final RectF rect, final Path path) throws IOException {

    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    dialog.setCancelable(false);
    dialog.setContentView(R.layout.layout_dialog_confirmation);

    final ImageView btnClose = (ImageView) dialog.findViewById(R.id.button_close);
    final ImageView croppedPhoto = (ImageView) dialog.findViewById(R.id.imageView_cropped);
    final ImageView btnNext = (ImageView) dialog.findViewById(R.id.button_next);

    final ProgressDialog progress = new ProgressDialog(this);
    progress.setMessage("processing...");
    progress.setCancelable(false);

    AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

      @Override
      protected String doInBackground(String... params) {
        try {
          cropImage(rect, path,false);
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }

      protected void onPostExecute(String result) {
        progress.dismiss();
        // When the area was too small, cropState is 0 and cropImage has already shown a toast, so
        // no dialog appears.
        if (cropState != 0 && !dialogShown) {
          dialog.show();
          dialogShown = true;
        }

        croppedPhoto.setImageBitmap(resultBitmap);
        btnClose.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View arg0) {
              if (resultBitmap != null) {
                  resultBitmap.recycle();
                  resultBitmap = null;
              }

            if (cutView.getCutMode() == CutMode.FREE_FORM) {
              cutView.reset();
            } else {
              // Shape modes restart by setting the same mode again instead of calling reset().
              cutView.setCutMode(cutView.getCutMode());
            }
            dialog.dismiss();
            dialogShown=false;
          }
        });

        btnNext.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View arg0) {
            loadingHelper=new LoadingDialog(CutActivity.this);

            if (resultBitmap != null) {
              resultBitmap.recycle();
              resultBitmap = null;
            }
            openAdvancedEdit=true;
            // The saved cut comes from the view-size crop, not from resultBitmap, which was just
            // recycled.
            saveCutResults(cutView.getViewSizeCroppedImage());
          }
        });
        super.onPostExecute(result);
      }

      @Override
      protected void onPreExecute() {
        progress.show();
        super.onPreExecute();
      }
    };

    task.execute();
  }

  /**
   * Maps the on-screen cut into the full-resolution file and decodes only that region. The rect is
   * taken relative to clippingRect, then scaled by file width over shown width, using the shown
   * height for 90 and 270 because the display is rotated. It is turned back into file orientation
   * and clamped to the file bounds. The decoded region is rotated upright and masked by the path.
   * Example: file width 4000 and shown width 1000 give scale 4, so (100,200)-(300,400) becomes
   * (400,800)-(1200,1600).
   */
  private void cropImage(RectF rect, Path path, boolean fullSize) throws IOException {

    File file = new File(imagePath);
    
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, options);
    

    // The decoder keeps its own copy of the file's bytes, so the stream is closed at once.
    FileInputStream stream = new FileInputStream(file);
    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
    StreamUtils.closeQuietly(stream);

    // move cut path from screen coordinates to bitmap coordinates
    RectF cropRectF = new RectF(rect);
    // The rect becomes relative to the shown image, while the path becomes relative to the rect's
    // own corner, so the path lines up with the decoded region's origin.
    cropRectF.offset(-cutView.clippingRect.left, -cutView.clippingRect.top);
    Path cropPath = new Path(path);
    cropPath.offset(-rect.left, -rect.top);

    float scaleFactor;
    boolean portrait = imageRotation == 270 || imageRotation == 90;
    if (portrait) {
      scaleFactor = ((float) options.outWidth) / (cutView.clippingRect.height());
    } else {
      scaleFactor = ((float) options.outWidth) / (cutView.clippingRect.width());
    }
    cropRectF = rotateRect(cropRectF, imageRotation, cutView.clippingRect.width(), cutView.clippingRect.height());    
    
    Matrix matrix = new Matrix();
    matrix.postScale(scaleFactor, scaleFactor);
    RectF rectF = new RectF(cropRectF);
    matrix.mapRect(rectF, cropRectF);
    float left, top;
    if (rectF.left < 0)
      left = rectF.left;
    if (rectF.top < 0)
      top = rectF.top;
    Rect cropRect = new Rect();
    rectF.roundOut(cropRect);
    // Clamping to the file bounds trims any part of the stroke that lies outside the image.
    cropRect.set(cropRect.left < 0 ? 0 : cropRect.left, cropRect.top < 0 ? 0 : cropRect.top, cropRect.right > options.outWidth ? options.outWidth : cropRect.right, cropRect.bottom > options.outHeight ? options.outHeight : cropRect.bottom);
   
    if(cropRect.width() > 0 && cropRect.height() > 0) {

      float resultScaleFactor = 1;
      options.inJustDecodeBounds = false;
      // Either side reaching 2000 halves the decode, and resultScaleFactor halves the path scaling
      // to match. In the example above the region decodes to 400x400, and the path is scaled by
      // 4/2 = 2.
      if (options.outWidth >= 2000 || options.outHeight >= 2000) {
        options.inSampleSize = 2;
        resultScaleFactor = 2;
      }

      Bitmap bitmap = decoder.decodeRegion(cropRect, options);
      matrix.reset();
      matrix.postRotate(imageRotation);

      if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
        // The region is rotated to display orientation before masking, because the path was drawn
        // in display orientation.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // A new ARGB_8888 bitmap starts fully transparent, so everything outside the clip path
        // stays transparent.
        Bitmap tempBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Matrix pathScaleMatrix = new Matrix();
        pathScaleMatrix.setScale(scaleFactor / resultScaleFactor, scaleFactor / resultScaleFactor);

        cropPath.transform(pathScaleMatrix);

        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        canvas.save();
        canvas.clipPath(cropPath);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();

        cropState = 1;
        // This bitmap is the preview that showCropDialog shows in its dialog.
        resultBitmap = tempBitmap;
        if(fullSize){
          lastCutBitmap =tempBitmap;
          saveCroppedResults();
        }
      }
    } else {
      resultBitmap = null;
      cropState = 0;
      // cropImage runs on a background thread, so the toast is posted to the UI thread.
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          Toast.makeText(CutActivity.this, getString(R.string.text_too_small_area_to_cut), Toast.LENGTH_LONG).show();
        }
      });
    }
    decoder.recycle();
  }

  /**
   * All three file names share one timestamp: the cut and the original go in advanceCutDirectory,
   * and the trimmed sticker goes in cutDirectory. Without "result return", the three tasks use
   * plain execute(), and SaveMaskTask's completion calls finishWithResult. With it, three
   * SaveResultTasks run on the thread pool, and finishWithResult runs after the third completes.
   */
  private void saveCutResults(Bitmap resultBitmap) {
      String folderPath = AppConfig.advanceCutDirectory;
      File folder = new File(folderPath);

      folder.mkdirs();

      long timeStamp = System.currentTimeMillis();
      resultCutPath = folderPath + File.separator + timeStamp + AppConfig.croppedSuffix   + ".png";
      viewImagePath = folderPath + File.separator + timeStamp + AppConfig.originalSuffix  + ".png";

      folderPath = AppConfig.cutDirectory;
      folder = new File(folderPath);

      folder.mkdirs();
      stickerPath = folderPath + File.separator + timeStamp + AppConfig.trimmedSuffix    + ".png";

      createNoMediaFile();
      Bitmap trimmedBitmap = cropToContent(resultBitmap);
      if (resultBitmap.isRecycled() || resultBitmap == null) {
	  return;
      } else if (!getIntent().getBooleanExtra("result return", false)) {
	  resultReady = false;
	  new SaveMaskTask(trimmedBitmap, stickerPath).execute();
	  new SaveResultTask(resultBitmap, resultCutPath).execute();
	  new SaveViewImageTask(cutView.getViewSizeImage(), viewImagePath).execute();
      } else {
          SaveResultTask saveStickerTask = new SaveResultTask(trimmedBitmap, stickerPath);
          SaveResultTask saveCutTask = new SaveResultTask(resultBitmap, resultCutPath);
          SaveResultTask saveViewTask = new SaveResultTask(cutView.getViewSizeImage(), viewImagePath);
	  executeTask(saveCutTask);
	  executeTask(saveStickerTask);
	  executeTask(saveViewTask);
      }
  }
  
  /**
   * Moves a rect from display orientation to the file's unrotated orientation; maxWidth and
   * maxHeight are the shown sizes. Example for 180 with a 1000x800 area: (100,200)-(300,400)
   * becomes (700,400)-(900,600). Any angle other than 90, 180 or 270 returns the rect unchanged.
   */
  private RectF rotateRect(RectF original, int angle, int maxWidth, int maxHeight) {
    if (angle != 0) {
      if (angle == 90) {
        original = new RectF(original.top, maxWidth - original.right, original.top + original.height(), maxWidth - original.right + original.width());
      } else if (angle == 180) {
        original = new RectF(maxWidth - original.right, maxHeight - original.bottom, maxWidth - original.left, maxHeight - original.top);
      } else if (angle == 270) {
        original = new RectF(maxHeight - original.bottom, original.left, maxHeight - original.top, original.right);
      }
    }
    return original;
  }
  /**
   * Does the same as saveCutResults, but saves lastCutBitmap and an original cropped to the
   * clipping rect instead of the dialog's view-size crop.
   */
  private void saveCroppedResults() {
	  String folderPath = AppConfig.advanceCutDirectory;
	  File folder = new File(folderPath);

	  folder.mkdirs();

	  long timeStamp = System.currentTimeMillis();
	  resultCutPath = folderPath + File.separator + timeStamp + AppConfig.croppedSuffix   + ".png";
	  viewImagePath = folderPath + File.separator + timeStamp + AppConfig.originalSuffix  + ".png";

	  folderPath = AppConfig.cutDirectory;
	  folder = new File(folderPath);

	  folder.mkdirs();
	  stickerPath = folderPath + File.separator + timeStamp + AppConfig.trimmedSuffix    + ".png";

	  createNoMediaFile();
	  Bitmap trimmedBitmap = cropToContent(lastCutBitmap);
	  // The cut is cropped to the clipping rect, so the original is saved in the same box.
	  Rect clip = cutView.getClippingRect();
	  Bitmap viewImage = Bitmap.createBitmap(cutView.getViewSizeImage(), clip.left, clip.top, clip.width(), clip.height());

	  if (lastCutBitmap.isRecycled() || lastCutBitmap == null) {
		  return;
	  } else if (!getIntent().getBooleanExtra("result return", false)) {
		  resultReady = false;
		  // SaveMaskTask does not recycle its bitmap, while SaveResultTask and SaveViewImageTask
		  // recycle theirs after writing.
		  new SaveMaskTask(trimmedBitmap, stickerPath).execute();
		  new SaveResultTask(lastCutBitmap, resultCutPath).execute();
		  new SaveViewImageTask(viewImage, viewImagePath).execute();
	  } else {
		  SaveResultTask saveStickerTask = new SaveResultTask(trimmedBitmap, stickerPath);
		  SaveResultTask saveCutTask = new SaveResultTask(lastCutBitmap, resultCutPath);
		  SaveResultTask saveViewTask = new SaveResultTask(viewImage, viewImagePath);
		  executeTask(saveCutTask);
		  executeTask(saveStickerTask);
		  executeTask(saveViewTask);
	  }
  }

  @SuppressLint("NewApi")
  private void createNoMediaFile() {
      tempDirPath = "";
      tempDirPath = AppConfig.advanceCutDirectory;

      File tempDir = new File(tempDirPath);
      tempDir.mkdirs();
      tempDirPath = tempDirPath + File.separator + ".nomedia";

      File noMedia = new File(tempDirPath);
      if (!noMedia.exists()) {
        try {
          noMedia.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

  private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      loadingHelper=new LoadingDialog(CutActivity.this);
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
          try{
          // Renders the cut from the view-size image using the traced edge path and the clipping
          // rect; any error is logged.
          lastCutBitmap=EdgeDetector.renderEdges(cutView.getViewSizeImage(), cutView.getEdgePath(),cutView.getClippingRect());
          }catch (Exception e) {
              e.printStackTrace();
          e.printStackTrace();
	}
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      if(lastCutBitmap!=null){
          openAdvancedEdit=true;
        // A non-null result is saved straight away, and the save ends in the advanced edit screen.
        saveCroppedResults();
      }else{
        // A failed detection is dropped, like a stroke too small to cut, so the user can trace again.
        cutView.reset();
        Toast.makeText(CutActivity.this, getString(R.string.msg_select_some_Area), Toast.LENGTH_SHORT).show();
      }

      super.onPostExecute(result);
    }



  }



  /**
   * Crops a copy of the bitmap to its non-transparent content.
   */
  private Bitmap cropToContent(Bitmap bitmap) {
    int xmin = bitmap.getWidth();
    int xmax = 0;
    int ymin = bitmap.getHeight();
    int ymax = 0;
    int pixel;
    for (int x = 0; x < bitmap.getWidth(); x++) {
      for (int y = 0; y < bitmap.getHeight(); y++) {
        pixel = bitmap.getPixel(x, y);
        if (pixel != Color.TRANSPARENT) {
          if (ymin > y)
            ymin = y;
          if (ymax < y)
            ymax = y;
          if (xmin > x)
            xmin = x;
          if (xmax < x)
            xmax = x;
        }
      }
    }
    int width = xmax - xmin + 1;
    int height = ymax - ymin + 1;
    Bitmap cropped = bitmap;
    if (width > 0 && height > 0) {
      cropped = Bitmap.createBitmap(bitmap, xmin, ymin, width, height);
    }
    // With nothing to cut off (or nothing visible) the source itself would come back. The callers
    // save and recycle the two apart, on parallel threads when a result is returned, so it is copied.
    return cropped != bitmap ? cropped : bitmap.copy(bitmap.getConfig(), false);
  }
  
  /**
   * Marks exactly one of the four icons as selected and sets the matching mode; HEART and STAR
   * cannot be chosen here.
   */
  public void onCutStyleClick(View v){
      
      switch (v.getId()) {
    case R.id.imageButtonIcSmartCut:
	smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
	exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
	circleCutIcon.setImageResource(R.drawable.btn_circle_normal);
	squareCutIcon.setImageResource(R.drawable.btn_square_normal);
	cutView.setCutMode(CutMode.SMART_CUT);
	break;
	
    case R.id.imageButtonIcExactCut:
	smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
	exactCutIcon.setImageResource(R.drawable.btn_exactcut_selected);
	circleCutIcon.setImageResource(R.drawable.btn_circle_normal);
	squareCutIcon.setImageResource(R.drawable.btn_square_normal);
	cutView.setCutMode(CutMode.FREE_FORM);
	break;
	
    case R.id.imageButtonIcCircleCut:
	smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
	exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
	circleCutIcon.setImageResource(R.drawable.btn_circle_selected);
	squareCutIcon.setImageResource(R.drawable.btn_square_normal);
	cutView.setCutMode(CutMode.CIRCLE);
	break;
	
    case R.id.imageButtonIcSquareCut:
	smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
	exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
	circleCutIcon.setImageResource(R.drawable.btn_circle_normal);
	squareCutIcon.setImageResource(R.drawable.btn_square_selected);
	cutView.setCutMode(CutMode.SQUARE);
	break;

    default:
	break;
    }
  }
  
  public void cutStyle(View v){
      // INVISIBLE hides the options but keeps their layout space.
      if (cutStyleOptions.getVisibility() == View.VISIBLE) {
	    cutStyleOptions.setVisibility(View.INVISIBLE);
	} else {
	    cutStyleOptions.setVisibility(View.VISIBLE);
	}
  }

  /**
   * AsyncTask class to save bitmap to a file
   */
    class SaveResultTask extends AsyncTask<Void, Void, Void> {
    String filePath;
    Bitmap bitmap;
    /**
     * Takes ownership of the bitmap: it is written to the path and then recycled on the background
     * thread.
     */
    public SaveResultTask(Bitmap bitmap, String file) {
      this.bitmap = bitmap;
      this.filePath = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
      saveBitmapToFile(bitmap, filePath);
      // Each of these tasks gets a bitmap of its own (the sticker is a copy), so it is recycled
      // once saved.
      bitmap.recycle();
      bitmap=null;
      System.gc();
      return null;
    }
    @Override
    protected void onPostExecute(Void result) {
	// Counts finished SaveResultTasks. In result-return mode three are started, so the third one
	// to finish returns the result.
	savedCount++;
	if(savedCount==3 && getIntent().getBooleanExtra("result return", false)){
	    finishWithResult();
	}
    }
    
  }
    
    /**
     * Incremented only in onPostExecute, which runs on the UI thread.
     */
    int savedCount=0;

  /**
   * Writes the original view image, recycles it, and marks the result ready again through the
   * static flag.
   */
  class SaveViewImageTask extends AsyncTask<Void, Void, Void> {
    String filePath;
    Bitmap bitmap;
    public SaveViewImageTask(Bitmap bitmap, String file) {
      this.bitmap = bitmap;
      this.filePath = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
      saveBitmapToFile(bitmap, filePath);
      bitmap.recycle();
      bitmap=null;
      System.gc();
      return null;
    }
    @Override
    protected void onPostExecute(Void result) {
	CutActivity.resultReady=true;
    }
    
  }

  /**
   * AsyncTask class to save bitmap to a file
   */
  class SaveMaskTask extends AsyncTask<Void, Void, Void> {
    String filePath;
    Bitmap bitmap;

    /**
     * Unlike the other save tasks, this one leaves its bitmap unrecycled after writing.
     */
    public SaveMaskTask(Bitmap bitmap, String file) {
      this.bitmap = bitmap;
      this.filePath = file;
    }

    @Override
    protected Void doInBackground(Void... params) {
      saveBitmapToFile(bitmap, filePath);
      return null;
    }
    @Override
    protected void onPostExecute(Void result) {
      if(loadingHelper!=null){
        loadingHelper.dismiss();
        loadingHelper=null;
      }
      // The sticker is written first in the serial run, so its completion closes the loading
      // dialog and ends the screen.
      finishWithResult();

    }
  }

  /**
   * Writes a PNG, where the quality value has no effect because PNG is lossless. An IOException is
   * only logged, so callers go on to recycle and count as if the write had worked. The stream is
   * closed in all cases.
   */
  private void saveBitmapToFile(Bitmap bitmap, String file) {
    FileOutputStream fos = null;
    Uri uri = Uri.fromFile(new File(file));
    if (uri != null) {
      try {
        fos = new FileOutputStream(file);
        if (fos != null) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        StreamUtils.closeQuietly(fos);
      }
    }
  }


  private void executeTask(SaveResultTask task) {
    // On Honeycomb and later, plain execute() runs tasks one at a time, so the thread pool is used
    // to write the three files in parallel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
  }

    /**
     * When "result return" is set, the sticker path goes back to the caller under "path", together
     * with "open advance edit", as RESULT_OK. Otherwise it opens AdvancedImageDisplayScreen with
     * all three paths if openAdvancedEdit is set, or shows a toast. The activity finishes in every
     * case.
     */
    private void finishWithResult() {
	if(loadingHelper!=null){
            loadingHelper.dismiss();
	    loadingHelper=null;
	}
	
	if (getIntent().getBooleanExtra("result return", false)) {
	    Intent returnIntent = new Intent();
	    returnIntent.putExtra("path", stickerPath);
	    returnIntent.putExtra("open advance edit", true);
	    setResult(RESULT_OK,returnIntent);
	} else if(openAdvancedEdit){

	    Intent intent = new Intent(CutActivity.this, AdvancedImageDisplayScreen.class);
	    intent.putExtra("imgPath", stickerPath);
            intent.putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH, resultCutPath);
            intent.putExtra(EditActivity.EXTRA_ORIGINAL_PATH, viewImagePath);
            intent.putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH, stickerPath);
	    startActivity(intent);
	} else {
	    Toast.makeText(this, getString(R.string.text_cut_photo_copied_successfully), Toast.LENGTH_LONG).show();
	}
	
        finish();
    }
}
