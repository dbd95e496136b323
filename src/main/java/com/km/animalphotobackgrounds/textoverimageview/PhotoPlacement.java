/*
 * Keeps the on-screen box, scale and rotation of one bitmap and draws it there, optionally clipped
 * to an area. Placement comes from place, which fits it to a given area, placeRandomly, which
 * picks a random spot and size the first time, or setPosition, which copies a gesture state from
 * an ItemCallback. Each of these goes through tryPlaceAt or tryPlaceBounds, which reject a box
 * that does not reach into the screen inset by 100 pixels and then leave the previous state
 * untouched. Screen size is re-read on each placement so orientation changes are followed.
 */
package com.km.animalphotobackgrounds.textoverimageview;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.km.animalphotobackgrounds.sticker.ItemCallback;

public class PhotoPlacement {
    private boolean drawOutline;
    /**
     * Pixels the white backing rectangle extends past the bitmap on each side when an outline is
     * drawn.
     */
    public int outlineWidth = 5;
    private float rotation;
    private float scaleX;
    private float scaleY;
    private int screenWidth;
    private int screenHeight;
    private float centerX;
    private float centerY;
    private int bitmapWidth;
    private int bitmapHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;
    @SuppressWarnings("unused")
    private RectF area;
    @SuppressWarnings("unused")
    private String text;
    /**
     * Area set by place: the clip region in draw and the hit area in contains while clipping is
     * on.
     */
    private RectF clipBounds;
    private int alpha = 255;
    private boolean overlayMode = false;
    private Bitmap bitmap;
    /**
     * With bit 2 set, setPosition uses the item's separate x and y scales; otherwise one uniform
     * scale is used for both.
     */
    private int scaleMode = 1; // bit 2 set: separate x and y scale
    /**
     * True until the first place or placeRandomly call; later calls keep or nudge the stored
     * position instead of starting fresh.
     */
    private boolean firstLayout;
    private boolean dirty = false;
    private Paint paint = new Paint();
    private boolean clipEnabled = true;

    public PhotoPlacement(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        firstLayout = true;
        readScreenSize(resources);
    }

    /**
     * Width takes the larger display dimension in landscape and the smaller otherwise. Example:
     * metrics of 1080x1920 give width 1920, height 1080 in landscape and 1080, 1920 in portrait.
     */
    private void readScreenSize(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(
                metrics.widthPixels, metrics.heightPixels) : Math.min(
                metrics.widthPixels, metrics.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(
                metrics.widthPixels, metrics.heightPixels) : Math.max(
                metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Unbounded, the box is the bitmap's own size centred in area; bounded, the box is area itself
     * and bitmapWidth and bitmapHeight become the area's size. Either way area becomes the clip
     * bounds.
     */
    public void place(Resources resources, RectF area, boolean bounded) {
        clipBounds = area;
        float centerX = area.centerX();
        float centerY = area.centerY();
        float l = area.centerX() + bitmap.getWidth() / 2;
        float t = area.centerY() + bitmap.getHeight() / 2;
        float r = area.centerX() - bitmap.getWidth() / 2;
        float b = area.centerY() - bitmap.getHeight() / 2;

        readScreenSize(resources);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        if (bounded) {
            l = area.right;
            t = area.bottom;
            r = area.left;
            b = area.top;
            centerX = area.centerX();
            centerY = area.centerY();
            readScreenSize(resources);
            bitmapWidth = (int) area.width();
            bitmapHeight = (int) area.height();
        }

        // After the first call, a stored box lying within 100 pixels of an edge moves the centre
        // to 100 pixels in from that edge. Unless all four edges are zero, only the stored centre
        // changes; the box still comes from the area edges.
        if (firstLayout) {
            firstLayout = false;
        } else {
            if (right < 100) {
                centerX = 100;
            } else if (left > screenWidth - 100) {
                centerX = screenWidth - 100;
            }
            if (bottom < 100) {
                centerY = 100;
            } else if (top > screenHeight - 100) {
                centerY = screenHeight - 100;
            }
        }

        // Edges are passed as r, l, b, t, the reverse of how they are named; tryPlaceBounds
        // receives them as left, right, top and bottom, which in both branches yields the area's
        // own box. Scale 1 stores that same box, so the first drag keeps the item's size.
        tryPlaceBounds(centerX, centerY, 1, 1, 0, r, l, b, t);
    }

    /**
     * Edges that are all zero mean none were given, so the box is built around the centre from the
     * bitmap size times the scales; otherwise the edges are stored as given. bitmapWidth / 2 is
     * integer division, so an odd width loses half a pixel.
     */
    private boolean tryPlaceBounds(float centerX, float centerY, float scaleX, float scaleY,
                                   float rotation, float left, float right, float top, float bottom) {
        float w = bitmapWidth / 2 * scaleX;
        float h = bitmapHeight / 2 * scaleY;

        if (left == 0 && right == 0 && top == 0 && bottom == 0) {
            left = centerX - w;
            top = centerY - h;
            right = centerX + w;
            bottom = centerY + h;
        }

        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100
                || bottom < 100) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        return true;
    }

    /**
     * First call: a centre at least 100 pixels inside each edge and a uniform scale from 0.2 up to
     * 0.5 times the factor that stretches the bitmap's longer side to the screen's longer side.
     * Example: screen 1080x1920 and bitmap 400x800 give factor 2.4 and a scale from 0.48 up to
     * 1.2. Later calls re-place at the stored centre and scale with the current screen and bitmap
     * size.
     */
    public void placeRandomly(Resources resources) {
        readScreenSize(resources);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        float cx;
        float cy;
        float sx;
        float sy;
        if (firstLayout) {
            cx = 100f + (float) (Math.random() * (screenWidth - 200));
            cy = 100f + (float) (Math.random() * (screenHeight - 200));
            float scale = (float) Math.max(screenWidth, screenHeight)
                    / Math.max(bitmapWidth, bitmapHeight);
            sy = sx = (float) (scale * (Math.random() * 0.3 + 0.2));

            firstLayout = false;
        } else {
            cx = centerX;
            cy = centerY;
            sx = scaleX;
            sy = scaleY;
        }

        tryPlaceAt(cx, cy, sx, sy, 0);
    }

    /**
     * Builds the box from centre and half-size. Example: a 400x800 bitmap at scale 0.5 centred at
     * (540, 960) gives 440, 760, 640, 1160, which is accepted on a 1080x1920 screen.
     */
    private boolean tryPlaceAt(float centerX, float centerY, float scaleX, float scaleY,
                               float rotation) {
        float w = bitmapWidth / 2 * scaleX;
        float h = bitmapHeight / 2 * scaleY;

        float left = centerX - w;
        float top = centerY - h;
        float right = centerX + w;
        float bottom = centerY + h;

        if (left > screenWidth - 100 || right < 100 || top > screenHeight - 100
                || bottom < 100) {
            return false;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        return true;

    }

    /**
     * Under the default scaleMode of 1 both axes use getScale. Returns false and keeps the old
     * placement when the box would be rejected.
     */
    public boolean setPosition(ItemCallback callback) {
        float scaleX = (scaleMode & 2) != 0 ? callback.getScaleX() : callback.getScale();
        float scaleY = (scaleMode & 2) != 0 ? callback.getScaleY() : callback.getScale();
        return tryPlaceAt(callback.getCenterX(), callback.getCenterY(), scaleX, scaleY,
                callback.getAngle());
    }

    /**
     * With clipping on and a clip area set by place, hits are tested against the clip area rather
     * than the bitmap's own box.
     */
    public boolean contains(float x, float y) {
        // Coordinates are truncated to int before the clip area test.
        if (clipEnabled && clipBounds != null) {
            return clipBounds.contains((int) x, (int) y);
        } else {
            return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
        }
    }

    /**
     * Rotates the canvas around the box centre, then draws the optional white backing and the
     * bitmap stretched into the box at the current alpha; save and restore keep the clip and
     * rotation from reaching later drawing.
     */
    public void draw(Canvas canvas) {
        paint.setAlpha(alpha);
        canvas.save();

        float cx = (right + left) / 2;
        float cy = (bottom + top) / 2;
        // A null bitmap draws nothing; the canvas is restored as it was.
        if (bitmap == null)
            canvas.restore();
        else {
            Rect bounds = new Rect((int) left, (int) top, (int) right, (int) bottom);

            if (clipEnabled) {
                canvas.clipRect(clipBounds);
            }
            canvas.translate(cx, cy);
            // rotation is held in radians while canvas.rotate takes degrees.
            canvas.rotate(rotation * 180 / (float) Math.PI);
            canvas.translate(-cx, -cy);


            if (isDrawOutline()) {

                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAlpha(alpha);
                Path path = new Path();
                float w = bounds.width();
                float h = bounds.height();

                // Filled white rectangle, outlineWidth larger on each side, drawn under the bitmap
                Rect outerRect = new Rect(bounds.left - outlineWidth, bounds.top
                        - outlineWidth, bounds.right + outlineWidth, bounds.bottom
                        + outlineWidth);
                canvas.drawRect(outerRect, paint);
            }
            if (overlayMode) {
                Paint overlayPaint = new Paint();
                // DST_OVER keeps what is already on the canvas on top, so the bitmap shows only
                // where the canvas is transparent or translucent.
                overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                canvas.drawBitmap(bitmap, null, bounds, overlayPaint);
            } else {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
            canvas.restore();
        }
    }

    public boolean isDrawOutline() {
        return drawOutline;
    }

    public void setDrawOutline(boolean drawOutline) {
        this.drawOutline = drawOutline;
    }

    public void setBitmap(Bitmap b) {
        bitmap = b;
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
        return rotation;
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    public float getBottom() {
        return bottom;
    }

    /**
     * Replaces the paint used in draw; draw still sets its alpha from alpha on every call.
     */
    public void setPaint(Paint p) {
        paint = p;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setClipEnabled(boolean enable) {
        clipEnabled = enable;
    }

    public void setArea(RectF b) {
        area = b;
    }

}
