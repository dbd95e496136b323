// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a coloured glow around a white core.
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

public class NeonBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setColor(getColor());
        paint.setStrokeWidth(getSize());
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1, getSize() / 2f), BlurMaskFilter.Blur.NORMAL));
        super.draw(canvas);
        paint.setMaskFilter(null);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(Math.max(1, getSize() / 3f));
        super.draw(canvas);
    }
}
