// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a raised (embossed) stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;

public class EmbossBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6, Math.max(1, getSize() / 4f)));
        super.draw(canvas);
    }
}
