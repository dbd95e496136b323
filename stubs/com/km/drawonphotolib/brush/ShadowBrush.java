// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke casting a shadow down and to the right.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;

public class ShadowBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        paint.setShadowLayer(Math.max(1, getSize() / 2f), getSize() / 2f, getSize() / 2f, 0x80000000);
        super.draw(canvas);
    }
}
