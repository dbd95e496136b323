// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): fine dots sprayed at random within the brush size (more with density).
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;

public class SprayBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        stampAlong(canvas, Math.max(1, getSize() / 2f), (c, x, y, random) -> {
            for (int i = 0; i < getDensity(); i++) {
                double angle = random.nextDouble() * 2 * Math.PI, r = random.nextDouble() * getSize();
                c.drawPoint(x + (float) (r * Math.cos(angle)), y + (float) (r * Math.sin(angle)), paint);
            }
        });
    }

    @Override
    public void setSize(int size) {
        super.setSize(size);
        paint.setStrokeWidth(Math.max(1, size / 10f));
    }
}
