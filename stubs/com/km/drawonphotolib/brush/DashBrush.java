// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke broken into dashes.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class DashBrush extends Brush {
    public DashBrush() {
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setPathEffect(new DashPathEffect(new float[] {getSize() * 2f, getSize() * 1.5f}, 0));
        super.draw(canvas);
    }
}
