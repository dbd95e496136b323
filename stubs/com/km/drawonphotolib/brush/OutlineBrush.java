// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the outline (a ring) of the stroke, hollow inside.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public class OutlineBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        Path ring = new Path();
        paint.setStrokeWidth(getSize());
        paint.getFillPath(path, ring);
        paint.setStrokeWidth(Math.max(2, getSize() / 5f));
        canvas.drawPath(ring, paint);
    }
}
