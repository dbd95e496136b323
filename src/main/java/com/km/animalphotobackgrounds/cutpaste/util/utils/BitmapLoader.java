/*
 * Decodes image files into bitmaps reduced to a requested size in two passes: the bounds are read
 * first, an integer sample factor is chosen from them, and then the pixels are decoded. loadBitmap
 * runs that decode and can then stretch the result to exactly the requested size. displayImage
 * puts the result into an ImageView, decoding in an AsyncTask when the shared static cache holds
 * no live bitmap for the path. Cache entries are weak references, so the garbage collector may
 * clear them at any time.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapLoader {
	/**
	 * Shared by every instance and keyed by file path; a missing or cleared reference just leads
	 * to a fresh decode.
	 */
	public static HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap<String, WeakReference<Bitmap>>();
	private Context context;
	private File cacheDir;

	private int reqWidth, reqHeight;

	public BitmapLoader(Context context, int w, int h) {

		reqWidth = w;
		reqHeight = h;
		this.context = context;
		// Uses a folder on external storage when it is mounted, otherwise the app's cache folder,
		// and creates it if absent.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"photostudio");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int width,
			int height) {
		// Raw height and width of image
		final int imageHeight = options.outHeight;
		final int imageWidth = options.outWidth;
		int inSampleSize = 1;

		// An image no larger than the request in both dimensions keeps a factor of 1.
		if (imageHeight > height || imageWidth > width) {

			// Calculate ratios of height and width to requested height and
			// width
			final int ratio;
			// Example: a 4000x3000 image with a 1000x1000 request gives ratio round(3000/1000)=3;
			// 12,000,000/9 is about 1,333,333, under the cap of 2,000,000, so 3 is returned.
			if (imageWidth > imageHeight) {
				ratio = Math.round((float) imageHeight / (float) height);
			} else {
				ratio = Math.round((float) imageWidth / (float) width);
			}

			// Start from the ratio of the smaller dimension.
			inSampleSize = ratio;

			// Keep increasing the sample size while the decoded pixel count
			// would still exceed twice the requested area.
			final float totalPixels = imageWidth * imageHeight;
			final float totalReqPixelsCap = width * height * 2;

			// A ratio of 0 (smaller side under half the request) is raised here: 0*0 makes the
			// float division infinite, so the loop steps on to 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Returns null when the file does not exist or decoding throws; with keepSampledSize false the
	 * sampled bitmap is stretched to exactly reqWidth by reqHeight, without keeping its aspect
	 * ratio.
	 */
	public Bitmap loadBitmap(String filePath, boolean keepSampledSize) {
		File in = new File(filePath);
		Bitmap bit = null;
		if (in.exists()) {
			try {
				bit = decodeSampledFile(in, reqWidth, reqHeight);
				if (!keepSampledSize) {
					bit = scaleBitmap(bit, reqWidth, reqHeight, true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bit;
	}

	/**
	 * Shows the file in the ImageView: from the cache, or decoded off the main thread, sampled to
	 * the requested size.
	 */
	public void displayImage(final String filePath, final ImageView imageView) {
		WeakReference<Bitmap> cached = bitmapCache.get(filePath);
		Bitmap bitmap = cached != null ? cached.get() : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// doInBackground runs off the main thread, while onPostExecute runs on the main thread, so
		// the cache write and setImageBitmap happen there.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadBitmap(filePath, true);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A null result is cached too, as a reference that yields null, so a later call
				// simply decodes again.
				bitmapCache.put(filePath, new WeakReference<Bitmap>(bitmap));
				imageView.setImageBitmap(bitmap);
			}
		}.execute();
	}

	public void clearCache() {
		bitmapCache.clear();
	}

	public static Bitmap decodeSampledFile(File f, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels, for
		// calculateInSampleSize to read.
		options.inJustDecodeBounds = true;

		try {
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, options);
			StreamUtils.closeQuietly(stream);
		} catch (FileNotFoundException e) {
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inTempStorage = new byte[16 * 1024];
		options.inJustDecodeBounds = false;

		try {
			FileInputStream stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null,
					options);
			StreamUtils.closeQuietly(stream);
		} catch (FileNotFoundException e) {

		}

		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bmp, int width, int height,
			boolean smooth) {
		try {
			// On OutOfMemoryError the unscaled input bitmap is returned instead.
			bmp = Bitmap.createScaledBitmap(bmp, width, height, smooth);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;

	}
}
