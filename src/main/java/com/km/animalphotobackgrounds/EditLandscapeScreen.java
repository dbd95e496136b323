/*
 * Lets the user compose a landscape photo frame: a background bitmap is loaded, cut into slots of
 * a chosen shape, and each slot shows an add-photo button. Tapping a button opens the gallery, and
 * the picked picture is decoded off the UI thread and placed into that slot. Stickers, text art
 * and freehand drawing are layered on top through other activities and a color picker. Saving
 * captures the view into one bitmap, writes it to a gallery folder as JPEG and hands the path to
 * the share screen. The frame layout in frameInfo, the background in sourceBitmap and the slot
 * number in selectedIndex are shared between the callbacks, so sourceBitmap must be set before any
 * LoadFrameTask runs.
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
import android.graphics.Path;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.animalphotobackgrounds.listener.BitmapListener;
import com.km.animalphotobackgrounds.framework.BitmapCutter;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.util.FrameMapper;
import com.km.animalphotobackgrounds.util.BitmapLoadTask;
import com.km.animalphotobackgrounds.sticker.AppPrefs;
import com.km.animalphotobackgrounds.sticker.BitmapDecoder;
import com.km.animalphotobackgrounds.sticker.ColorPickerHelper;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.sticker.PhotoItem;
import com.km.animalphotobackgrounds.sticker.TouchController.ItemTouchInfo;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StreamUtils;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.flickr.PhotoLicenseActivity;
import com.km.animalphotobackgrounds.textoverimageview.DrawViewLandScape;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;
import com.km.drawonphotolib.ColorPicker;
import com.km.drawonphotolib.brushstyles.OnDrawingObjectChangedListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.settings.DrawingSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtExtras;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditLandscapeScreen extends Activity implements View.OnClickListener, BitmapListener, DrawViewLandScape.OnButtonClickListener, DrawViewLandScape.OnTapListener, OnDrawingObjectChangedListener {

	/**
	 * Holds the background, the placed photos, stickers and drawing; every edit in this class goes
	 * through it and ends with an invalidate.
	 */
	private DrawViewLandScape drawView;
	private TextView addTextView,drawOnImageView,addStickersView;
	private TextView saveView;
	Bitmap sourceBitmap;
	int sdkVersion;
	private ColorPicker colorPicker;
	private RelativeLayout colorRelative;
	private View colorView;
	private DrawingObject drawingObject;
	private int brushColor, brushAlpha, brushSize, brushHardness,brushSoftness;
	private DrawingSettings drawingSettings;
	/**
	 * Request code for the text art screen; its result is an image file path that is added as a
	 * sticker.
	 */
	private final int textRequestCode=1100;
	public FrameInfo frameInfo;
	/**
	 * Drawable id of the shape that BitmapCutter cuts slots into; it starts as the circle, and the
	 * shape handlers rebuild the frame only when the value changes.
	 */
	private int frameShape;
	private View shapeSelectionLayout;
	private TextView shapeSelectionText;
	/**
	 * One-based slot number taken from the button id in onButtonClick, so id 1 reads
	 * frameInfo.getRects().get(0).
	 */
	private int selectedIndex;
	private ProgressDialog savingDialog;
	private boolean isCollage;
	private String license;
	String photoUrl=null;
	private ProgressDialog frameDialog=null;
	/**
	 * frameIndex -1 means the frame layout is built from the loaded photo's size; any other value
	 * picks a prebuilt layout in LoadFrameTask.
	 */
	private int initialFrameIndex=-1,frameIndex=0,frameOffset=0;
	private Point screenSize;
	/**
	 * Paths returned by the multi-pick gallery (request code 0), read by CreateFrameTask.
	 */
	private ArrayList<String> imagePaths;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_land_screen);

		sdkVersion = android.os.Build.VERSION.SDK_INT;

		frameShape = R.drawable.circle;

		savingDialog  = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.text_saving_image));
		savingDialog.setCancelable(false);


		shapeSelectionLayout = findViewById(R.id.layoutShapeselection);
		shapeSelectionText = (TextView) findViewById(R.id.txtView_shapeSelection);
		// Toggles the shape chooser and turns freehand drawing off, so touches on the view move
		// items instead of drawing.
		shapeSelectionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			drawView.setFreHandDrawMode(false);
				if (shapeSelectionLayout.isShown()) {
					shapeSelectionLayout.setVisibility(View.GONE);
				}else{
					shapeSelectionLayout.setVisibility(View.VISIBLE);
				}
			}
		});


		Intent intent=getIntent();
		isCollage=intent.getBooleanExtra("isCollage", false);
        license=intent.getStringExtra("license");
		photoUrl=intent.getStringExtra("url");
		
		   // With no license extra the license view stays hidden, which matches showPhotoLicense
		   // doing nothing in that case.
		   if(license==null){
	        	findViewById(R.id.licenseView).setVisibility(View.GONE);
	        }
		// Any exception while loading the frame, such as a null frameInfo on the fallback path,
		// closes the screen instead of leaving it half built.
		try{
		  setupViews();
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
		
		 if (AdClient.isAdReady(getApplication())) {
	  		  AdClient.showAd() ;
	  	  	  }

	}

	private void setupViews(){
		drawView = (DrawViewLandScape) findViewById(R.id.drawView);


		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize=getScreenSize(display);
       drawView.setFreHandDrawMode(false);
		drawView.setOnTapListener(this);
		drawView.setBrushSize(AppPrefs.getBrushSize(this));
		drawView.setDrawColor(Color.parseColor("#FFFFFF"));
		
		drawView.setOnButtonClickListener(this);


		addTextView = (TextView) findViewById(R.id.tv_addtext);
		drawOnImageView = (TextView) findViewById(R.id.tv_drawonimage);
		addStickersView = (TextView) findViewById(R.id.tv_addStickers);
		colorRelative=(RelativeLayout)findViewById(R.id.colorRelative);
		saveView = (TextView) findViewById(R.id.tv_save);

		addTextView.setOnClickListener(this);
		drawOnImageView.setOnClickListener(this);
		saveView.setOnClickListener(this);
		addStickersView.setOnClickListener(this);
		
		frameIndex=getIntent().getIntExtra("frameindex", -1);
		frameInfo=getIntent().getParcelableExtra("frameInfo");
		if(frameInfo!=null && frameInfo.getImageUri().contains("drawable://")){
			int resid=FrameMapper.getFrameResId(frameInfo.getImageUri());
			sourceBitmap=BitmapFactory.decodeResource(getResources(), resid);
	        Bitmap btnbmp=decodeResourceBitmap(R.drawable.btn_addphoto_normal, false);
			new LoadFrameTask().execute(frameIndex);
			drawView.setButtonImage(frameOffset, btnbmp,screenSize);
		}else{
		
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	    	
	    	// Only a prebuilt frame (frameIndex not -1) is looked up in the disk cache, which
	    	// reads frameInfo, so frameInfo must be non-null on that path.
	    	if(frameIndex!=-1 && imageLoader.getDiskCache().get(frameInfo.getImageUri()).exists()){
	    		
	    		String path=imageLoader.getDiskCache().get(frameInfo.getImageUri())
						.getAbsolutePath();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the cached file at full resolution.
				options.inSampleSize = 1;
			 
				sourceBitmap = BitmapFactory.decodeFile(path, options);
		           
				  Bitmap btnbmp=decodeResourceBitmap(R.drawable.btn_addphoto_normal, false);
			      
				  new LoadFrameTask().execute(frameIndex);
					drawView.setButtonImage(frameOffset, btnbmp,screenSize);
	    	}else{
	    		
	    	
		if(photoUrl!=null){
			new BitmapLoadTask(this, "file://"+photoUrl,this,false).execute();
		}else{
		new BitmapLoadTask(this, frameInfo.getImageUri(),this,false).execute();
		}
	    	}
		}
		
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display) {
		Point size = new Point();
		try {
			display.getSize(size);
		} catch (java.lang.NoSuchMethodError e) { 
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}
	/**
	 * Decodes a resource in RGB_565 with dithering; createResized decides whether density scaling
	 * applies. Any exception is swallowed and yields null.
	 */
	private Bitmap decodeResourceBitmap(int resid, boolean createResized) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if(createResized){
				options.inScaled=true;
			}else{
				options.inScaled=false;
			}
			bitmap = BitmapFactory.decodeResource(getResources(), resid, options);

		} catch (Exception e) {
		}
		return bitmap;
	}
	
	@Override
	protected void onDestroy() {
		// Resets the stored tag, shape, draw mode and brush size so the next editing session
		// starts from defaults, then frees the background bitmap and the view's background.
		AppPrefs.setStoredTag(this, "Northwind");
		AppPrefs.setSelectedShape(this, -1);
		AppPrefs.setDrawMode(this, 0);
		AppPrefs.setBrushSize(this, 0);
		if(sourceBitmap!=null){
			sourceBitmap.recycle();
			sourceBitmap=null;
		}
		drawView.recycleBackground();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (AdClient.isAdReady(getApplication())) {
	  		  AdClient.showAd() ;
	  	  	  }

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on request code: 0 is the multi-pick gallery, 1 the single pick from
		// openGallery, 1001 the sticker screen and textRequestCode the text art screen.
		switch (requestCode) {
		case 0:
			// A cancelled pick returns no data and loads nothing.
			if(resultCode==RESULT_OK && data!=null){
			imagePaths =(ArrayList<String>) data.getSerializableExtra("list");
			new CreateFrameTask().execute();
			}
			break;
		case 1:
			if(resultCode==RESULT_OK && data!=null){

				 final String picturePath = data.getStringExtra("path");

				 // Decoding and placing the picture runs in doInBackground; a failure or exception
				 // there becomes false and shows the cannot-load toast, while success hides the
				 // shape chooser label.
				 if(picturePath!=null)
					 new AsyncTask()
	        		 {
	        		  ProgressDialog progressDialog;
	        		  @Override
	                  protected Object doInBackground(Object[] params) {
	     
	        			  return loadPicture((String[])params);
	                   }
	        		  @Override
	        			protected void onPostExecute(Object result) {
	        			 onLoaded((Boolean)result);
	        			}
	        		  
	        		  @Override
	      			protected void onPreExecute() {
	        			  progressDialog=new ProgressDialog(EditLandscapeScreen.this);
	        			  progressDialog.setMessage("loading picture in frame");
	        			  progressDialog.setCancelable(false);
	        			  progressDialog.show();
	        			  
	      			}
	        		 
	        		  
	        		  protected Boolean loadPicture(String...params) {

	        				boolean isAdded=false;
	        				try{
	        				isAdded = addPictureToFrame(params[0], frameInfo);
	        				}catch(Exception exc){
	        					isAdded=false;
	        				}
                         return isAdded;
	        		  }
	        		  protected void onLoaded(Boolean result) {
	        			  progressDialog.dismiss();
	     				drawView.invalidate();
	     				if (!result) {
	     					Toast.makeText(EditLandscapeScreen.this, getString(R.string.image_cannot_loaded), Toast.LENGTH_LONG).show();
	     				}else {
	     					shapeSelectionText.setVisibility(View.GONE);
	     				}
	                    }
	        		 }.execute(new String[]{picturePath});

			}
			break;
		case 1001:
			if(resultCode==RESULT_OK){
				// Each sticker is loaded synchronously by the image loader; paths that give no
				// bitmap are skipped, and the view is redrawn once after all are placed.
				ArrayList<String> stickers=data.getStringArrayListExtra("StickerpathList");
				if(stickers!=null){
				for(int i=0;i<stickers.size();i++){
					ImageLoader imageLoader=ImageLoader.getInstance();
					 Bitmap photoImage=imageLoader.loadImageSync(stickers.get(i));
					 if(photoImage!=null){
					ImageSticker item =new ImageSticker(photoImage, getResources());
					drawView.addImage(item);
					 // Centers the sticker horizontally and places it around the upper third using
					 // integer division: in a 1200x600 view a 200x150 sticker gets offset (500,
					 // 150), from 600-100 and 200-50.
					 int[] initalOffset={(drawView.getWidth()/2)-(photoImage.getWidth()/2),(drawView.getHeight()/3)-(photoImage.getHeight()/3)};
					 drawView.placeAt(this,true,initalOffset);
					 }
				}
				drawView.invalidate();
			}
			}
			break;
		case textRequestCode:
			if(resultCode==RESULT_OK && data!=null){

				 String textimagUrl=data.getStringExtra("textimgurl");
				 if(textimagUrl!=null){
					 addImageFile(textimagUrl);
				 }

			
			}
			break;
		}
	}

	/**
	 * Runs on a background thread. It scales the chosen slot from frame coordinates to the view's
	 * clip rect and decodes the picture at up to half the screen size. With clipRect width 900 and
	 * frame width 1800 the ratio is 0.5, so a slot centered at (400,300) of size 600x400 becomes
	 * (50,50,350,250) before the clip rect's offset is added. Returns false only when decoding
	 * gives null.
	 */
	private boolean addPictureToFrame(String url,FrameInfo frameInfo){

		float ratio=drawView.clipRect.width()/((float)frameInfo.getWidth());
		float cx=frameInfo.getRects().get(selectedIndex-1).centerX()*ratio;
		float cy=frameInfo.getRects().get(selectedIndex-1).centerY()*ratio;
		float w=frameInfo.getRects().get(selectedIndex-1).width()*ratio;
		float h=frameInfo.getRects().get(selectedIndex-1).height()*ratio;
		RectF rt=new RectF(cx-w/2, cy-h/2, cx+w/2, cy+h/2);

		Bitmap photoBitmap = BitmapDecoder.decodeScaled(this, url,
				screenSize.x / 2,
				screenSize.y / 2);
		RectF targetRect=new RectF(rt);
		targetRect.offset(drawView.clipRect.left, drawView.clipRect.top);
		if(photoBitmap!=null){
			Resources res=getResources();
			final PhotoPlacement placement=new PhotoPlacement(photoBitmap, res);
			placement.setArea(rt);
			placement.setText(url);
			placement.setClipEnabled(true);
			placement.setDrawOutline(false);
			// The slot's current bounds in the view are preferred, reshaped to the photo's aspect
			// ratio; without them the offset slot rect is used.
			RectF ft=drawView.getObjectBounds(selectedIndex-1);
			if (ft!=null) {
				ft=fitRectToBitmap(photoBitmap,ft);
			}
			if (ft==null) {
				ft=targetRect;
			}
			final RectF placedRect=ft;
			// The view is changed on the UI thread, which draws it; only the decode runs in the
			// background.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The button is hidden and the current view baked before the photo is added,
					// and applyRectToLast sizes the newly added placement, so it must come after
					// addImage.
					drawView.hideButton(selectedIndex-1);
					drawView.bakeToBitmap();
					drawView.addImage(placement);
					drawView.applyRectToLast(getBaseContext(), placedRect);
				}
			});
			return true;
		}
		return false;

	}
	private void addImageFile(String url){

		Bitmap photoImage=	BitmapFactory.decodeFile(url);
		if(photoImage!=null){
			ImageSticker item =new ImageSticker(photoImage, getResources());
			drawView.addImage(item);
			int[] initalOffset={(drawView.getWidth()/2)-(photoImage.getWidth()/2),(drawView.getHeight()/3)-(photoImage.getHeight()/3)};
			drawView.placeAt(this, true, initalOffset);
			drawView.invalidate();
		}


	}

// Reshapes the rectangle around its center to the bitmap's aspect ratio.
private RectF fitRectToBitmap(Bitmap bitmap,RectF rt){
	if(bitmap.getWidth()>bitmap.getHeight()){
		float aspectRatio=(float)bitmap.getWidth()/bitmap.getHeight();
		float w=rt.height();
	   w=w*aspectRatio;
	   rt.set(rt.centerX()-w/2, rt.centerY()-rt.height()/2, rt.centerX()+w/2, rt.centerY()+rt.height()/2);
	}else{
		float aspectRatio=(float)bitmap.getHeight()/bitmap.getWidth();
		float w=rt.width();
	   float h=w*aspectRatio;
	   rt.set(rt.centerX()-w/2, rt.centerY()-h/2, rt.centerX()+w/2, rt.centerY()+h/2);
	}
	return rt;
}
	@Override
	public void onDrawingObjectChanged(Object object) {

		if(object!= null){
			drawView.setDrawingObject(object);
			drawingObject =(DrawingObject)object;
			brushColor = drawingObject.getColor();
			brushAlpha = drawingObject.getAlpha();
			brushSize =(int) drawingObject.getSize();
			brushHardness = drawingObject.getHardness();
			brushSoftness =drawingObject.getSoftness();
			drawingSettings=new DrawingSettings();
			drawingSettings.setColor(brushColor);
			drawingSettings.setAlpha(brushAlpha);
			drawingSettings.setSize(brushSize);
			drawingSettings.setHardness(brushHardness);
			drawingSettings.setSoftness(brushSoftness);
		}
		colorRelative.setClickable(false);

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addtext:
			drawView.setFreHandDrawMode(false);
			Intent mTextIntent = new Intent(EditLandscapeScreen.this,TextArtLibActivity.class);
			mTextIntent.putExtra(TextArtExtras.TOP_BAR, R.drawable.bg_tab);
			mTextIntent.putExtra(TextArtExtras.SHOW_TITLE, false);
			mTextIntent.putExtra(TextArtExtras.BACK_BUTTON, R.drawable.ic_back);
			mTextIntent.putExtra(TextArtExtras.DONE_BUTTON, R.drawable.selector_done_sticker);
			mTextIntent.putExtra(TextArtExtras.TAB_SELECTED, R.drawable.tab_selectbackground_selected); 
			mTextIntent.putExtra(TextArtExtras.TAB_PRESSED, R.drawable.tab_selectbackground_selected);
			mTextIntent.putExtra(TextArtExtras.SHOW_ADS, false);
			mTextIntent.putExtra(TextArtExtras.LANDSCAPE, true);
			mTextIntent.putExtra(TextArtExtras.SEEKBAR_THUMB, R.drawable.thumb);
			mTextIntent.putExtra(TextArtExtras.SEEKBAR_PROGRESS, R.drawable.progress);
			mTextIntent.putExtra(TextArtExtras.BACKGROUND, R.drawable.bg_main);
			mTextIntent.putExtra(TextArtExtras.FONT_SIZE_BACKGROUND, R.drawable.bg_fontsize_txtart);
			startActivityForResult(mTextIntent, textRequestCode);
			break;
		case R.id.tv_drawonimage:
			shapeSelectionLayout.setVisibility(View.GONE);
		   drawView.setFreHandDrawMode(true);
		   showColorPicker();
			break;
		case R.id.tv_save:
			drawView.setFreHandDrawMode(false);
		    shapeSelectionLayout.setVisibility(View.GONE);
		    boolean hasImage=false;
			// Saving needs at least one placed photo; stickers, text or drawing alone only bring
			// up the save-clicked toast.
			if(drawView.getImages().size()>0){
				for(int i=0;i<drawView.getImages().size();i++){
					if(drawView.getImages().get(i) instanceof PhotoPlacement){
						hasImage=true;
						break;
					}
				}
			}
			if(hasImage){
				// The flag is raised only around the capture and lowered right after, so the
				// view's normal drawing returns at once.
				drawView.buttonsHidden=true;
				Bitmap dst = getComposedBitmap();
				drawView.buttonsHidden=false;

				try {
					saveAndShare(dst);

				} catch (FileNotFoundException e) {
					Toast.makeText(this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tv_addStickers:
			drawView.setFreHandDrawMode(false);
			Intent mstickerIntent = new Intent(EditLandscapeScreen.this,StickerCategoryActivity.class);
			mstickerIntent.putExtra("back_button", R.drawable.ic_backarrow);
			mstickerIntent.putExtra("done_button", R.drawable.selector_done_sticker);
			mstickerIntent.putExtra("top_bar", R.drawable.bg_tab);
			mstickerIntent.putExtra("sticker_lib_orientation", true);
			startActivityForResult(mstickerIntent, 1001);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 100, then registers the file with MediaStore using its
	 * path and modified time and notifies observers of its file URI. Any exception, or a failed
	 * compress, returns null; the stream is always closed.
	 */
	private String saveBitmapToGallery(Bitmap bitmap) {
		String imagePath=null;
		File folder  = getSaveDirectory();
		if(!folder.exists()){
			folder.mkdirs();
		}

		File file = null;
		// The file name is the directory name followed by the current milliseconds, so two saves in
		// the same millisecond write the same file.
		String fileName = getString(R.string.directory_Name) + System.currentTimeMillis() + ".jpg";
		file = new File(folder, fileName);


		FileOutputStream ostream = null;
		try {
			ostream = new FileOutputStream(file);
			// A failed write leaves imagePath null, which SaveTask reports as a save failure.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)) {
				return null;
			}
			ostream.flush();

			final ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());

			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
			getContentResolver().notifyChange(Uri.parse("file://" + file.getPath()) , null);

			imagePath = file.getAbsolutePath();
		} catch (Exception e) {
			imagePath=null;
		} finally {
			StreamUtils.closeQuietly(ostream);
		}

		return imagePath;
	}

	/**
	 * Prefers DCIM/Camera. Otherwise it picks the DCIM subfolder with the most entries, skipping
	 * the thumbnail folder and the other excluded name; only a strictly larger count replaces the
	 * current pick, so ties keep the first folder and empty folders are never chosen. With none
	 * found it falls back to the Pictures directory. Example: no Camera folder, Screenshots with
	 * 12 entries and .thumbnails with 300 gives Screenshots.
	 */
	public File getSaveDirectory() {
		File dir  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDir = new File(dir, "Camera");
		if (cameraDir.exists() && cameraDir.isDirectory()) {
			return cameraDir;	
		}else{
			File[] arr = dir.listFiles();
			File selectedDir=null;
			int maxelements=0;
			if(arr!=null && arr.length > 0) {
				for (File f : arr) {
					if(f.isDirectory()){
						// listFiles returns null for a folder that cannot be read, which counts as
						// empty.
						File[] entries = f.listFiles();
						if(entries!=null && (entries.length > maxelements) && !(f.getName().equalsIgnoreCase(".thumbnails")) &&  !(f.getName().equalsIgnoreCase("Facebook"))){
							maxelements = entries.length;
							selectedDir = f;
						}
					}	
				}
			}
			if(selectedDir!=null){
				return selectedDir;
			}else{
				dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				return dir;
			}
		}
	}

	public void showColorPicker(){

		// Both callbacks make the color area unclickable again; picking also stores the color so
		// the next picker opens with it.
		colorPicker=new ColorPicker(this, ColorPickerHelper.getColor(this), true,new ColorPicker.OnColorPickedListener() {


			@Override
			public void onCancel(ColorPicker drawcolorPicker) {
				EditLandscapeScreen.this.colorRelative.setClickable(false);
			}

			@Override
			public void onColorPicked(ColorPicker dialog, int color) {
				ColorPickerHelper.saveColor(EditLandscapeScreen.this, color);

				EditLandscapeScreen.this.colorRelative.setClickable(false);
			}
		}, this,drawingSettings);

		if (colorPicker.isShowing()) {
			colorRelative.removeView(drawView);
			colorPicker.hide();
		}else {
			// The picker shown before, if still open, gives way to the new one.
			colorRelative.removeView(colorView);
			colorView= colorPicker.getView();

			// The color area is clickable only while the picker view is attached.
			colorRelative.setClickable(true);
			colorRelative.addView(colorView);
			colorPicker.show();
		}
	}
	private Bitmap getComposedBitmap(){
		return drawView.getSavedBitmap();
	}
    private void applyFrame(Bitmap circleBitmap){
    	for(int i=0;i<frameInfo.getCircles().size();i++){
	    drawView.applyFrame(circleBitmap, frameInfo);
    	}
    }
	/**
	 * The actual write happens in SaveTask; failures are reported there as a toast rather than
	 * thrown here.
	 */
	private void saveAndShare(Bitmap dst) throws FileNotFoundException {
		new SaveTask(dst).execute();
		
	}
	public void onCircleClick(View v) {
		if (frameShape != R.drawable.circle) {
			frameShape = R.drawable.circle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new LoadFrameTask().execute(frameIndex);
		}
	}

	public void onHeartClick(View v) {
		if (frameShape != R.drawable.heart) {
			frameShape = R.drawable.heart;
			shapeSelectionLayout.setVisibility(View.GONE);
			new LoadFrameTask().execute(frameIndex);
		}
	}

	public void onStarClick(View v) {
		if (frameShape != R.drawable.star) {
			frameShape = R.drawable.star;
			shapeSelectionLayout.setVisibility(View.GONE);
			new LoadFrameTask().execute(frameIndex);
		}
	}

	public void onRectangleClick(View v) {
		if (frameShape != R.drawable.rectangle) {
			frameShape = R.drawable.rectangle;
			shapeSelectionLayout.setVisibility(View.GONE);
			new LoadFrameTask().execute(frameIndex);
		}
	}
	/**
	 * Shows the saving dialog, writes the bitmap in the background and, on success, opens the
	 * share screen with the saved path and closes this one. The bitmap is recycled on both
	 * outcomes, so it must not be used after execute.
	 */
	public class SaveTask extends AsyncTask<Void, Void, Void> {
		String savedPath;
		Bitmap bitmapToSave;

		public SaveTask(Bitmap bitmapToSave) {
			this.bitmapToSave=bitmapToSave;
		}
		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// A bitmap already recycled is not written, which leaves savedPath null and shows the
			// failure toast.
			if(!bitmapToSave.isRecycled())
				savedPath = saveBitmapToGallery(bitmapToSave);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
			if(savedPath!=null){
				Toast.makeText(EditLandscapeScreen.this, getString(R.string.textsuccessfully_saved_to_gallery), Toast.LENGTH_LONG).show();
				Intent shareIntent=new Intent(EditLandscapeScreen.this,ShareActivity.class);
				shareIntent.putExtra("imageUrl", savedPath);
				startActivity(shareIntent);
				finish();
				 if (AdClient.isAdReady(getApplication())) {
			  		  AdClient.showAd() ;
			  	  	  }
			}else{
				Toast.makeText(EditLandscapeScreen.this, getString(R.string.text_unable_to_save_frame_check_disk_space), Toast.LENGTH_LONG).show();
			}
			if(bitmapToSave !=null){
				bitmapToSave.recycle();
				bitmapToSave = null;
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Builds or selects the frame layout and cuts the slot shapes in the background, then sets the
	 * background and frame on the view. It reads the sourceBitmap and frameIndex fields.
	 */
	private class LoadFrameTask extends AsyncTask<Integer, Void, Bitmap>
	{

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute()
		{
			progressDialog=new ProgressDialog(EditLandscapeScreen.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.text_frame_creating));
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(Integer... index)
		{
		      
				// Above API 10, frameIndex -1 builds the layout from the photo's size and URL;
				// otherwise a prebuilt list is taken, list 2 for collages and list 1 for single
				// photos. An index past the list's end keeps the current frameInfo. API 10 and
				// below always builds with options from the bitmap size.
				if(sdkVersion>10){
					if(frameIndex==-1){
						frameInfo=FrameFactory.buildFrame(sourceBitmap.getWidth(), sourceBitmap.getHeight(),photoUrl, isCollage);
					}else{
						if(isCollage){
							List<FrameInfo> frameInfoList=FrameFactory.buildFrames(2);
							if(frameIndex<frameInfoList.size())
							frameInfo=frameInfoList.get(frameIndex);
						}else{
							List<FrameInfo> frameInfoList=FrameFactory.buildFrames(1);
							if(frameIndex<frameInfoList.size())
							frameInfo=frameInfoList.get(frameIndex);
						}
					}
				}else{
					frameInfo=FrameFactory.buildFrameWithOptions(sourceBitmap.getWidth(), sourceBitmap.getHeight(), isCollage);
				}

			// The cut-out is sized to the background, shaped by frameShape and scaled by the frame
			// width.
			return BitmapCutter.cutOut(EditLandscapeScreen.this.getBaseContext(), frameInfo.getCircles(), sourceBitmap.getWidth(), sourceBitmap.getHeight(), frameShape,frameInfo.getWidth());
		}
		@Override
		protected void onPostExecute(Bitmap croppedImage)
		{

			// A null cut-out leaves the view unchanged, but the progress dialog is still
			// dismissed; any error while dismissing is ignored.
			if(croppedImage!=null){

				 drawView.setBackgroundBitmap(sourceBitmap);
				applyFrame(croppedImage);
				drawView.invalidate();
			}
	
				try{
					progressDialog.dismiss();}catch(Throwable e){}
		
			super.onPostExecute(croppedImage);
		}

	}

	@Override
	public void onButtonClick(int index,int id){
		selectedIndex=id;
		openGallery();
	}
	/**
	 * The gallery result comes back with request code 1 and fills the slot chosen in
	 * onButtonClick.
	 */
	private void openGallery(){
		shapeSelectionLayout.setVisibility(View.GONE);
		Intent mGalleryIntent = new Intent(EditLandscapeScreen.this, GalleryActivity.class);
		mGalleryIntent.putExtra("isLandscape", true);
		mGalleryIntent.putExtra("editlandscapeScreen", true);
		mGalleryIntent.putExtra("isCollage", isCollage);
		startActivityForResult(mGalleryIntent, 1);
	
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		if(bitmap!=null){
		sourceBitmap=bitmap;
			 Bitmap btnbmp=decodeResourceBitmap(R.drawable.btn_addphoto_normal, false);
		if(frameIndex==-1){
			
		
		frameInfo=FrameFactory.buildFrame(bitmap.getWidth(), bitmap.getHeight(),photoUrl, this.isCollage);
		}
	
	    
		new LoadFrameTask().execute(frameIndex);
		
		drawView.setButtonImage(frameOffset, btnbmp,screenSize);
		}else{
			
			finish();
		}
	}
	/**
	 * Places each multi-picked photo into the view in order. Returns 0 on any exception, which
	 * shows a toast and closes the screen, and 1 otherwise, including when no paths were returned.
	 */
	class CreateFrameTask extends AsyncTask<Void, Void, Integer>
	{
		
		@Override
		protected void onPreExecute()
		{
			frameDialog=new ProgressDialog(EditLandscapeScreen.this);
			frameDialog.setMessage(getString(R.string.text_loading_picture_in_frame));
			frameDialog.setCancelable(false);
			frameDialog.show();
			

		}

	

		@Override
		protected Integer doInBackground(Void... params){
			   return createFramePictures(params);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			onFramesCreated(result);
	

		}
		protected void onFramesCreated(Integer result)
		{
			if(frameDialog!=null)
			frameDialog.dismiss();
			if(result==0){
				Toast.makeText(EditLandscapeScreen.this, "Unable to create Frame",Toast.LENGTH_SHORT).show();
				finish();
			}else{
				drawView.invalidate();
			}
		}

		protected Integer createFramePictures(Void... params) {

			if(imagePaths!=null){
			try{
				
				Resources res=getResources();
				for (int i = 0; i < imagePaths.size(); i++) {

					Bitmap photoBitmap=null;
					if(i<imagePaths.size())
						photoBitmap = BitmapDecoder.decodeScaled(EditLandscapeScreen.this.getBaseContext(), imagePaths.get(i),	 300, 300);
					if(photoBitmap!=null){
						final PhotoPlacement placement=new PhotoPlacement(photoBitmap, res);
						placement.setText(imagePaths.get(i));
						// Multi-pick photos are drawn with an outline and no clipping, and
						// applyRectToLast gets no target rect, unlike the single-slot path.
						placement.setClipEnabled(false);
						placement.setDrawOutline(true);
						// The view is changed on the UI thread, which draws it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								drawView.addImage(placement);
								drawView.applyRectToLast(EditLandscapeScreen.this.getBaseContext(),null);
							}
						});
						
					}
				}
			 }catch(Exception st){
				 Log.v("ERROR", st.toString());
				 return 0;
			 }
			}
			return 1;
		}

	}

	@Override
	public void onPathCreated(RectF bounds, Path path, List<Point> points) {
		
	}

	@Override
	public void onObjectMoved(final Object item,final ItemTouchInfo info) {
		 if (item != null) {

			 AlertDialog.Builder builder = new AlertDialog.Builder(this);

			 builder.setTitle(getString(R.string.text_choose_your_option));
			 if(item instanceof PhotoPlacement){
			 builder.setItems(getResources().getStringArray(R.array.Options1),
					 new DialogInterface.OnClickListener() {
				 @Override
				 public void onClick(DialogInterface dialog, int which) {
					 // The 'which' argument contains the index position
					 // of the selected item
					 switch (which) {
					 case 0:
						  drawView.removeImage(item);
						  if(item instanceof PhotoPlacement){
						  
						  selectFrameAtTouch(info);}
						  drawView.invalidate();
						break;
					
					 default:
						 break;
					 }
				 }
			 });}else if(item instanceof ImageSticker){
				 builder.setItems(getResources().getStringArray(R.array.Options1),
						 new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						
						
						 switch (which) {
						 case 0:
							 drawView.removeImage(item);
							  drawView.invalidate();
							 break;
						
						 default:
							 break;
						 }
					 }
				 });
			 }else if(item instanceof PhotoItem){
				 builder.setItems(getResources().getStringArray(R.array.Options1),
						 new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						
						
						 switch (which) {
						 case 0:
							 drawView.removeImage(item);
							  if(item instanceof PhotoItem){
							  drawView.invalidate();}
							 break;
						
						 default:
							 break;
						 }
					 }
				 });
			 }

			 builder.create().show();
		 }
		
	}
    
	// Shows the add-photo button again for the frame slot under the touch point.
	private void selectFrameAtTouch(ItemTouchInfo info){
		// Tries each slot in order and shows the button for the first whose area contains the
		// touch, so overlapping slots resolve to the lower index. The view's current bounds for a
		// slot are preferred over the rect rebuilt from the circle center scaled by
		// BitmapCutter.scale.
		float[][] points= buildFramePoints();
		for(int i=0;i<points.length;i++){
			float cx=points[i][0];
			float cy=points[i][1];
			float w=frameInfo.getRects().get(i).width()*BitmapCutter.scale;
			float h=frameInfo.getRects().get(i).height()*BitmapCutter.scale;
			RectF rt=new RectF(cx-w/2, cy-h/2, cx+w/2, cy+h/2);
			RectF target=mapRectToView(screenSize, rt);
			RectF bound=drawView.getObjectBounds(i);
			if(bound==null)
				bound=target;
			if(bound.contains(info.getX(), info.getY())){
				drawView.showButton(i);
				break;
			}
		}
	}
	
	/**
	 * One row per slot: the circle's center x and y, then the frame's width and height, which are
	 * the same for every row. The circle list must be at least as long as the rect list.
	 */
	public float[][] buildFramePoints(){
		float[][] points=new float[frameInfo.getRects().size()][4];
		for(int i=0;i<frameInfo.getRects().size();i++){
			points[i][0]=frameInfo.getCircles().get(i).getX();
			points[i][1]=frameInfo.getCircles().get(i).getY();
			points[i][2]=frameInfo.getWidth();
			points[i][3]=frameInfo.getHeight();
		}
		return points;
	
	}
	// Scales a rectangle from bitmap coordinates into the draw view's image area.
	public RectF mapRectToView(Point size,RectF selectedRt){
		RectF targetRect=new RectF();
		Bitmap bitmap=drawView.getBitmap();
		float sw=size.x;
		float sh=size.y;
		int bh=bitmap.getHeight();
		int bw=bitmap.getWidth();
		int rh=(int) (sh -drawView.imageRect.top*2);
		int rw=(int) (sw-drawView.imageRect.left*2);
		float ratioh=((rh*1.0f)/bh)*1.0f;
		float ratiow=((rw*1.0f)/bw)*1.0f;
		float left =selectedRt.left;
		float right=selectedRt.right;
		float top=	selectedRt.top;
		float bottom=selectedRt.bottom;
		left*=ratiow;
		right*=ratiow;
		top*=ratioh;
		bottom*=ratioh;
		left+=drawView.imageRect.left;
		// imageRect's right and bottom hold the same insets as its left and top (see the view's
		// setBackgroundBitmap), so this shifts the scaled rect by the image's inset.
		right+=drawView.imageRect.right;
		top+=drawView.imageRect.top;
		bottom+=drawView.imageRect.bottom;
		 targetRect.set(left, top, right, bottom);
		
		return targetRect;
	}
	/**
	 * Opens the license screen with the license text passed in by the caller; without one, nothing
	 * happens.
	 */
	public void showPhotoLicense(View v){
		 if(license!=null){

	        	 Intent licenseIntent=new Intent(this,PhotoLicenseActivity.class);
	        	 licenseIntent.putExtra("license", license);
	        	 startActivity(licenseIntent);
	        }
	}
}
