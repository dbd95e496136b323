package com.km.lwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.km.lwp.frames.FrameCatalog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class WallpaperLoader
{
	private static int backgroundIndex;
	private static SharedPreferences prefs;
	/**
	 * Shared result read by other classes; each load assigns a new list, so a reference taken
	 * before a reload keeps the old bitmaps.
	 */
	public static ArrayList<Bitmap> bitmaps;
	private static int screenHeight;
	private static int screenWidth;

	/**
	 * isMainImageList picks FrameCatalog.primaryFrameUris when true and secondaryFrameUris when
	 * false.
	 */
	public static void loadWallpapers(Context context, boolean isMainImageList)
	{
		
		prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Falls back to 1 when the key was never stored.
		backgroundIndex = prefs.getInt("background_wallpaper", 1);

		bitmaps = new ArrayList<Bitmap>();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();

		if((bitmaps!=null) && (bitmaps.size()>0)){
			bitmaps.clear();
		}

		if(isMainImageList){
			loadPrimaryFrames(context);
		}else{
			if((bitmaps!=null) && (bitmaps.size()>0)){
				bitmaps.clear();
			}
			// Caps the index at 1 for the secondary list; values of 1 or less are left as they
			// are.
			if (backgroundIndex > 1) {
				backgroundIndex = 1;
			}
			loadSecondaryFrames(context);
	}
	}
	
	/**
	 * Decodes at full size (inSampleSize 1) and keeps list order, skipping entries whose cache
	 * file is absent or whose decode returns null, so list positions may not match URI positions.
	 */
	private static void loadPrimaryFrames(Context context) {
		for (int counter = 0; counter < FrameCatalog.primaryFrameUris.size(); counter++) {

			String urlBackground = FrameCatalog.primaryFrameUris.get(counter);
			Bitmap image = null;
			if (urlBackground.contains("drawable://")) {
				int resource = FrameCatalog.getFrameResource(urlBackground);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				image = BitmapFactory.decodeResource(context
						.getResources(), resource, options);
				if (image != null && !image.isRecycled()) {
					bitmaps.add(image);
				}
			} else {
				// Non-resource frames are read from the image loader's disk cache
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Only URIs already downloaded into the disk cache are used; nothing is fetched
				// here.
				if (imageLoader.getDiskCache().get(urlBackground).exists()) {
					String imagePath = imageLoader.getDiskCache().get(urlBackground)
							.getAbsolutePath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					image = BitmapFactory.decodeFile(imagePath, options);
					if (image != null && !image.isRecycled()) {
						bitmaps.add(image);
					}
				}
			}
		}
	}

	private static void loadSecondaryFrames(Context context) {

		for (int counter = 0; counter < FrameCatalog.secondaryFrameUris.size(); counter++) {

			String urlBackground = FrameCatalog.secondaryFrameUris
					.get(counter);
			Bitmap image = null;
			if (urlBackground.contains("drawable://")) {
				
				int resource = FrameCatalog.getFrameResource(urlBackground);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				image = BitmapFactory.decodeResource(context
						.getResources(), resource, options);
				// Any rotation other than 0 or 180, such as 90 or 270, counts as landscape and
				// gets 800x480; otherwise the frame is cropped to 480x800.
				if (image != null && !image.isRecycled()) {
					// Rotated (landscape) screens get a landscape-sized frame
					Bitmap scaledImage = (FrameCatalog.rotation != 0)
							&& (FrameCatalog.rotation != 180) ? BitmapScaler
							.scale(image, 800, 480,
									BitmapScaler.ScaleMode.CROP) : BitmapScaler.scale(
							image, 480, 800, BitmapScaler.ScaleMode.CROP);
					bitmaps.add(scaledImage);
				}
			
			} else {
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				if (imageLoader.getDiskCache().get(urlBackground).exists()) {
					String imagePath = imageLoader.getDiskCache().get(urlBackground)
							.getAbsolutePath();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					image = BitmapFactory.decodeFile(imagePath, options);
					if (image != null && !image.isRecycled()) {
						Bitmap scaledImage = (FrameCatalog.rotation != 0)
								&& (FrameCatalog.rotation != 180) ? BitmapScaler
								.scale(image, 800, 480,
										BitmapScaler.ScaleMode.CROP) : BitmapScaler
								.scale(image, 480, 800,
										BitmapScaler.ScaleMode.CROP);
						bitmaps.add(scaledImage);
					}
				}
			}
			
		}

	}

}
