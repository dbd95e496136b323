// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): hearts along the stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public class HeartBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        float r = getSize();
        Path heart = new Path();
        heart.moveTo(0, -r * 0.4f);
        heart.cubicTo(-r * 0.5f, -r * 1.1f, -r * 1.4f, -r * 0.3f, 0, r);
        heart.cubicTo(r * 1.4f, -r * 0.3f, r * 0.5f, -r * 1.1f, 0, -r * 0.4f);
        stampShape(canvas, heart);
    }
}
