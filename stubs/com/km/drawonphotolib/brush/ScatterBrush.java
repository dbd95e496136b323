// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): filled circles of random size scattered around the stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScatterBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        stampAlong(canvas, stampSpacing(), (c, x, y, random) -> c.drawCircle(
                x + (random.nextFloat() - 0.5f) * getSize() * 3, y + (random.nextFloat() - 0.5f) * getSize() * 3,
                getSize() * (0.1f + random.nextFloat() * 0.4f), paint));
    }
}
