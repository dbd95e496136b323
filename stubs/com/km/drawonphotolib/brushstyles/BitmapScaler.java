// Stands in for the drawonphotolib library's BitmapScaler (an outside library that can't be had):
// scales a bitmap to cover the target size and crops what overflows, keeping the centre.
package com.km.drawonphotolib.brushstyles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapScaler {

    public enum ScaleMode {
        CROP
    }

    public static Bitmap scale(Bitmap source, int width, int height, ScaleMode mode) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
