/*
 * Holds a bitmap placed as a box of its size times a scale, centred on a given point, draws it
 * stretched into that box and tests touches against the same box.
 */
package com.km.animalphotobackgrounds.textoverimageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class BitmapSticker {

    public Boolean visible = false;
    public int slot = 0;
    public int slotCount = 0;
    public boolean locked = false;
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public float scale = 1.0f;
    public float baseLeft;
    public float baseTop;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float centerX;
    public float centerY;
    public RectF bounds = new RectF();
    public Bitmap bitmap;
    private Paint paint = new Paint();
    private Rect srcRect;


    /**
     * Creates a normal, centered sticker.
     */
    public BitmapSticker(Bitmap bitmap, float cx, float cy, float scale) {
        // Example: a 200x100 bitmap at centre (300, 300) with scale 0.5 gets bounds 250, 275, 350,
        // 325; baseLeft and baseTop keep that starting corner.
        this.bitmap = bitmap;
        this.centerX = cx;
        this.centerY = cy;
        this.left = cx - bitmap.getWidth() * scale / 2;

        this.top = cy - bitmap.getHeight() * scale / 2;


        this.right = cx + bitmap.getWidth() * scale / 2;
        this.bottom = cy + bitmap.getHeight() * scale / 2;

        bounds.set(left, top, right, bottom);

        this.baseLeft = cx - bitmap.getWidth() * scale / 2;
        this.baseTop = cy - bitmap.getHeight() * scale / 2;

        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        resetMatrix();

    }

    /**
     * Resets matrix to a plain move to the box's top-left corner, dropping any scale or rotation
     * it held.
     */
    public void resetMatrix() {
        matrix.reset();
        matrix.postTranslate(left, top);
    }

    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.save();
        // Drawing uses srcRect and bounds only; matrix is not applied here.
        canvas.drawBitmap(bitmap, srcRect, bounds, paint);
        canvas.restore();
    }

    /**
     * The test uses the box edges alone, so rotation held in matrix plays no part; every call is
     * logged.
     */
    public Boolean hitTest(float x, float y) {

        Log.e("touch", "x : " + x + " Y : " + y
                + " contains:" + bounds.contains(x, y));
        return bounds.contains(x, y);
    }


}
