// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke whose edge blurs more the lower the hardness.
package com.km.drawonphotolib.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;

public class BlurBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        float radius = getSize() * getSoftness() / 100f;
        paint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
        super.draw(canvas);
    }
}
