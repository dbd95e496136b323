// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the base brush.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.MotionEvent;

import com.km.drawonphotolib.drawing.DrawingData;
import com.km.drawonphotolib.drawing.DrawingObject;

import java.util.Random;

/**
 * A stroke built from touch points and drawn as a plain solid line. Subclasses change only what makes
 * their style. Hardness runs 0..100; softness is its inverse (100 - hardness). Density (default 10)
 * sets how thickly the stamping brushes fill the stroke.
 */
public class Brush implements DrawingData, DrawingObject {
    protected final Path path = new Path();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float lastX, lastY;
    private int color = 0xFF000000, size = 10, hardness = 50, density = 10, style;

    public Brush() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color);
    }

    public boolean onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /** Calls stamp at points spaced along the stroke; the random source is seeded per stroke so redraws match. */
    protected void stampAlong(Canvas canvas, float spacing, Stamp stamp) {
        Random random = new Random(System.identityHashCode(this));
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        do {
            for (float d = 0; d <= measure.getLength(); d += Math.max(1, spacing)) {
                measure.getPosTan(d, pos, null);
                stamp.at(canvas, pos[0], pos[1], random);
            }
        } while (measure.nextContour());
    }

    /** Fills the shape (drawn around 0,0) at points along the stroke. */
    protected void stampShape(Canvas canvas, Path shape) {
        paint.setStyle(Paint.Style.FILL);
        stampAlong(canvas, stampSpacing(), (c, x, y, random) -> {
            c.save();
            c.translate(x, y);
            c.drawPath(shape, paint);
            c.restore();
        });
    }

    /** Spacing of the stamping brushes: closer as density rises. */
    protected float stampSpacing() {
        return size * 20f / Math.max(1, density);
    }

    protected interface Stamp {
        void at(Canvas canvas, float x, float y, Random random);
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public void setSize(int size) {
        this.size = size;
        paint.setStrokeWidth(size);
    }

    public void setHardness(float hardness) {
        this.hardness = Math.round(hardness);
    }

    public void setSoftness(float softness) {
        setHardness(100 - softness);
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public void setStrokeCap(Paint.Cap cap) {
        paint.setStrokeCap(cap);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getColor() { return color; }

    public int getSize() { return size; }

    public int getBrushSize() { return size; }

    public int getOpacity() { return color >>> 24; }

    public int getAlpha() { return color >>> 24; }

    public int getHardness() { return hardness; }

    public int getSoftness() { return 100 - hardness; }

    public int getDensity() { return density; }

    public int getStyle() { return style; }
}
