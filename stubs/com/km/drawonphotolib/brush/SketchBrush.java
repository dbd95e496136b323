// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a few thin, jittered pencil strands (more with density).
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;

public class SketchBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setAlpha(getAlpha() / 2);
        for (int i = 0; i <= getDensity() / 4; i++) {
            paint.setPathEffect(new DiscretePathEffect(6 + i, Math.max(1, getSize() / 4f)));
            canvas.save();
            canvas.translate(i * 1.5f, -i);
            super.draw(canvas);
            canvas.restore();
        }
    }
}
