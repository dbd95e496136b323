/*
 * Decodes an image file into a bitmap reduced to roughly fit a size bound and turned upright using
 * its EXIF orientation. decodeScaled reads the EXIF tag from the path and decodes the bounds only.
 * It then picks a sample size with calculateSampleSize, decodes again from a fresh stream and
 * rotates the result. It returns null when the file is missing or memory runs out.
 */
package com.km.animalphotobackgrounds.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.km.animalphotobackgrounds.cutpaste.util.utils.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BitmapDecoder {

	public static Bitmap decodeScaled(Context context, String path,
			int maxWidth, int maxHeight) {
		Uri uri = toUri(path);
		Matrix m = new Matrix();
		InputStream stream = null;
		Bitmap bitmap = null;

		// ##begin: auto-rotated by EXIF
		int rotateOrientation = 0;
		// If the EXIF data cannot be read, for example when the file is not a JPEG, no rotation is
		// applied.
		try {
			ExifInterface exif = new ExifInterface(path); // path is the
															// full-path to the
															// file

			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotateOrientation = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotateOrientation = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotateOrientation = 270;
			} else {
				rotateOrientation = 0;
			}
		} catch (Exception e) {
			rotateOrientation = 0;
		}

		// rotate m
		m.postRotate(rotateOrientation);

		// ##end: auto-rotated by EXIF

		try {
			stream = context.getContentResolver().openInputStream(uri);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, decodeStream returns null and only fills outWidth and
			// outHeight.
			bitmap = BitmapFactory.decodeStream(stream, null, o);

			o.inSampleSize = calculateSampleSize(o, maxWidth, maxHeight);
			// The compound assignment truncates back to int: 1 stays 1, 2 becomes 3, and 3 becomes
			// 4, because 4.5 truncates to 4.
			o.inSampleSize *= 1.5f;
			// The first stream was consumed by the bounds pass, so it is closed and the second
			// decode gets a fresh stream.
			StreamUtils.closeQuietly(stream);
			stream = context.getContentResolver().openInputStream(uri);

			o.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeStream(stream, null, o);

			// A 90 or 270 degree rotation swaps width and height in the returned bitmap.
			if (rotateOrientation != 0) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), m, true);
			}

		} catch (FileNotFoundException e) {
			return null;
		} catch (OutOfMemoryError err) {
			// Any partly built bitmap is recycled before the method returns null, so callers must
			// handle a null result.
			if (bitmap != null)
				bitmap.recycle();
			System.gc();
			return null;
		} finally {
			StreamUtils.closeQuietly(stream);
		}
		return bitmap;
	}

	private static Uri toUri(final String filePath) {
		return Uri.fromFile(new File(filePath));
	}

	/**
	 * The ratio of the shorter side to its bound sets the size, and the sample then grows until
	 * the pixel count is at most twice maxWidth*maxHeight. For example, 4000x3000 with a 1000x1000
	 * bound gives round(3000/1000)=3, and 12,000,000/9 is about 1.33M, which is within the 2M cap,
	 * so the result is 3. An image inside both bounds gets 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options o,
			int maxWidth, int maxHeight) {
		int sampleSize = 1;

		final int height = o.outHeight;
		final int width = o.outWidth;

		if (height > maxHeight || width > maxWidth) {
			if (width > height) {
				sampleSize = Math.round((float) height / (float) maxHeight);
			} else {
				sampleSize = Math.round((float) width / (float) maxWidth);
			}

			final float totalPixels = width * height;
			final float totalReqPixelsCap = maxWidth * maxHeight * 2;

			while (totalPixels / (sampleSize * sampleSize) > totalReqPixelsCap) {
				sampleSize++;
			}
		}
		return sampleSize;
	}

}
