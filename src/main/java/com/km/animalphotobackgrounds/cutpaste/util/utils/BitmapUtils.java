/*
 * Two bitmap helpers: fitToSize draws an image centered on a new ARGB_8888 bitmap of a given size,
 * and decodeScaledFile loads an image file, halving it when it is larger than the display.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapUtils {
    public static Bitmap fitToSize(Bitmap bitmap, int newWidth, int newHeight) {
        RectF bounds = new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight());
        RectF newBounds = new RectF(0.0F, 0.0F, newWidth, newHeight);
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Fits inside: drawn at its own size, centered; e.g. 100x50 into 200x200 gives the
        // rectangle (50,75)-(150,125). Otherwise it is scaled down, keeping its aspect ratio, and
        // centered.
        if(newBounds.contains(bounds)) {
            bounds.set(newBounds.centerX() - bounds.centerX(), newBounds.centerY() - bounds.centerY(), newBounds.centerX() + bounds.centerX(), newBounds.centerY() + bounds.centerY());
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(bounds, newBounds, Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, null);
        }

        // The source is recycled here, so callers must not draw or read it after this call.
        if(bitmap != null) {
            bitmap.recycle();
        }

        return result;
    }

    public static Bitmap decodeScaledFile(String pathName, DisplayMetrics metrics) {
        Bitmap scaledBitmap = null;

        try {
            FileInputStream stream = new FileInputStream(pathName);
            BitmapFactory.Options dimensionCalculationOptions = new BitmapFactory.Options();
            dimensionCalculationOptions.inJustDecodeBounds = true;
            // The first pass reads only the dimensions and consumes the stream, so a second stream
            // is opened for the real decode.
            BitmapFactory.decodeStream(stream, null, dimensionCalculationOptions);
            StreamUtils.closeQuietly(stream);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // One halving regardless of size: a 4000x3000 image on a 1080x1920 display decodes to
            // 2000x1500, still larger than the screen.
            if(dimensionCalculationOptions.outHeight > metrics.heightPixels || dimensionCalculationOptions.outWidth > metrics.widthPixels) {
                decodeOptions.inSampleSize = 2;
            }

            FileInputStream decodeStream = new FileInputStream(pathName);
            scaledBitmap = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
            StreamUtils.closeQuietly(decodeStream);
        } catch (FileNotFoundException e) {
            // a missing file yields null
        }

        return scaledBitmap;
    }
}
