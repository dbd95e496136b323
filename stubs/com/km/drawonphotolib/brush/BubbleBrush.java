// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): hollow bubbles of random size along the stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;

public class BubbleBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(Math.max(1, getSize() / 8f));
        stampAlong(canvas, stampSpacing(), (c, x, y, random) -> c.drawCircle(
                x + (random.nextFloat() - 0.5f) * getSize(), y + (random.nextFloat() - 0.5f) * getSize(),
                getSize() * (0.2f + random.nextFloat() * 0.5f), paint));
    }
}
