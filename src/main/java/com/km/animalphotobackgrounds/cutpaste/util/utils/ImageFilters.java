/*
 * Builds colour effects from ColorMatrix values and draws the source through them into a new
 * ARGB_8888 bitmap; the horizontal flip uses a scaling Matrix instead. The old photo effect is
 * sepia with a second matrix applied after it.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Effects for a cut-out. Each returns a new bitmap of the same size and keeps the input's alpha.
 */
public class ImageFilters {

    public static Bitmap blackAndWhiteFilter(Bitmap source) {
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted grey.
        grey.setSaturation(0);
        return filter(source, grey);
    }

    /**
     * Sepia tones with the contrast lowered towards a light brown, as on a faded print.
     */
    public static Bitmap oldPhotoFilter(Bitmap source) {
        ColorMatrix faded = sepia();
        // postConcat applies this after sepia: each channel keeps 0.7 of its sepia value plus an
        // offset, so black turns into 50, 40, 25.
        faded.postConcat(new ColorMatrix(new float[] {
                0.7f, 0, 0, 0, 50,
                0, 0.7f, 0, 0, 40,
                0, 0, 0.7f, 0, 25,
                0, 0, 0, 1, 0}));
        return filter(source, faded);
    }

    public static Bitmap sepiaFilter(Bitmap source) {
        return filter(source, sepia());
    }

    public static Bitmap flipHorizontalFilter(Bitmap source) {
        Matrix mirror = new Matrix();
        // Scaling x by -1 mirrors left to right.
        mirror.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, false);
    }

    private static ColorMatrix sepia() {
        // Each output channel is a weighted sum of red, green and blue; white gives about 345, 307
        // and 239, and the first two clamp to 255.
        return new ColorMatrix(new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0});
    }

    private static Bitmap filter(Bitmap source, ColorMatrix matrix) {
        // A blank bitmap of the source's size that the filter draws into.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The colour filter acts on each pixel as it is drawn; the identity alpha row leaves alpha
        // as it was.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
