// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a flat-tipped, half see-through stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MarkerBrush extends Brush {
    public MarkerBrush() {
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setAlpha(getAlpha() / 2);
        super.draw(canvas);
    }
}
