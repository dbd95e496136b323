// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a row of round dots along the stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DotBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        stampAlong(canvas, getSize() * 2f, (c, x, y, random) -> c.drawCircle(x, y, getSize() / 2f, paint));
    }
}
