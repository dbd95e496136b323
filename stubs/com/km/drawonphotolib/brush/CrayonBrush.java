// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): waxy streaks: thin wobbly lines side by side across the stroke width.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;

public class CrayonBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(Math.max(1, getSize() / 4f));
        paint.setPathEffect(new DiscretePathEffect(4, Math.max(1, getSize() / 8f)));
        paint.setAlpha(getAlpha() * 3 / 5);
        for (int i = -1; i <= 2; i++) {
            float offset = (i - 0.5f) * getSize() / 4f;
            canvas.save();
            canvas.translate(offset, offset);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
