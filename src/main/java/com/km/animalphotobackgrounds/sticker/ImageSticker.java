package com.km.animalphotobackgrounds.sticker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/**
 * A bitmap (a sticker or a rendered text) that the user moves, scales and turns. Like
 * PhotoPlacement it keeps at least 100 pixels of itself on screen: a new position that would not
 * is refused and the sticker stays where it was.
 */
public class ImageSticker {
    /**
     * Pixels, compared against the display size read from the metrics.
     */
    private static final int MARGIN = 100;

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private int screenWidth;
    private int screenHeight;
    private float centerX;
    private float centerY;
    private float scaleX = 1;
    private float scaleY = 1;
    private float angle;
    private boolean selected;

    public ImageSticker(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        readScreenSize(resources);
    }

    private void readScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Places the sticker unscaled and unturned with its top-left corner at
     * position {x, y}.
     */
    public void placeAt(Resources resources, int[] position) {
        // The screen size is read again, so a later placement uses the current display metrics.
        readScreenSize(resources);
        // Example: a 200×100 bitmap at {50, 80} gets its centre at (150, 130).
        centerX = position[0] + bitmap.getWidth() / 2f;
        centerY = position[1] + bitmap.getHeight() / 2f;
        scaleX = scaleY = 1;
        angle = 0;
    }

    /**
     * Takes the callback's centre, scale (one for both axes unless it carries separate ones) and
     * angle. The sticker counts as selected once the user has moved it.
     */
    public boolean setPosition(ItemCallback callback) {
        float sx = callback.xyScale ? callback.getScaleX() : callback.getScale();
        float sy = callback.xyScale ? callback.getScaleY() : callback.getScale();
        float halfW = bitmap.getWidth() * sx / 2;
        float halfH = bitmap.getHeight() * sy / 2;
        float x = callback.getCenterX();
        float y = callback.getCenterY();
        // The check uses the unturned box. Example: screen width 1080 and half width 150 allow a
        // centre x from -50 to 1130.
        if (x - halfW > screenWidth - MARGIN || x + halfW < MARGIN
                || y - halfH > screenHeight - MARGIN || y + halfH < MARGIN) {
            // Nothing changes on refusal, not even selected.
            return false;
        }
        centerX = x;
        centerY = y;
        scaleX = sx;
        scaleY = sy;
        angle = callback.getAngle();
        selected = true;
        return true;
    }

    /**
     * Tests the point against the sticker's turned box.
     */
    public boolean contains(float x, float y) {
        // Turns the point by -angle about the centre into the sticker's own axes, then compares it
        // with the half sizes.
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        double dx = x - centerX;
        double dy = y - centerY;
        double localX = dx * cos - dy * sin;
        double localY = dx * sin + dy * cos;
        return Math.abs(localX) <= bitmap.getWidth() * scaleX / 2
                && Math.abs(localY) <= bitmap.getHeight() * scaleY / 2;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // The angle is stored in radians, but the canvas takes degrees.
        canvas.rotate(angle * 180 / (float) Math.PI);
        // Scaling after the rotate stretches along the sticker's own axes. Drawing at minus half
        // the size puts the centre at the origin.
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public boolean isSelected() {
        return selected;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
