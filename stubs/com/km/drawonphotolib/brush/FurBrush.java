// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): short hairs sprouting from the stroke in random directions (more with density).
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;

public class FurBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(1);
        stampAlong(canvas, Math.max(1, getSize() / 3f), (c, x, y, random) -> {
            for (int i = 0; i < getDensity() / 2 + 1; i++) {
                double angle = random.nextDouble() * 2 * Math.PI, r = getSize() * (0.3 + random.nextDouble());
                c.drawLine(x, y, x + (float) (r * Math.cos(angle)), y + (float) (r * Math.sin(angle)), paint);
            }
        });
    }
}
