// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): three translucent strokes of falling width laid over each other as one layer.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;

public class LayeredBrush extends Brush {
    private final int width, height;

    public LayeredBrush(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        int layer = canvas.saveLayerAlpha(0, 0, width, height, getAlpha());
        for (int i = 3; i > 0; i--) {
            paint.setColor(getColor() | 0xFF000000);
            paint.setAlpha(255 / i);
            paint.setStrokeWidth(getSize() * i / 3f);
            super.draw(canvas);
        }
        canvas.restoreToCount(layer);
    }
}
