// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a wide blurred stroke under a thin one.
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

public class GlowBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setStrokeWidth(getSize() * 2f);
        paint.setMaskFilter(new BlurMaskFilter(getSize(), BlurMaskFilter.Blur.NORMAL));
        super.draw(canvas);
        paint.setMaskFilter(null);
        paint.setStrokeWidth(Math.max(1, getSize() / 2f));
        super.draw(canvas);
    }
}
