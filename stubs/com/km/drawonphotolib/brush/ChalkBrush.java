// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke with rough, grainy edges.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.DiscretePathEffect;

public class ChalkBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setPathEffect(new DiscretePathEffect(3, Math.max(1, getSize() / 3f)));
        paint.setAlpha(getAlpha() * 4 / 5);
        super.draw(canvas);
    }
}
