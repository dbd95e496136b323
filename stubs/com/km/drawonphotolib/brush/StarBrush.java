// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): five-pointed stars along the stroke.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public class StarBrush extends Brush {
    @Override
    public void draw(Canvas canvas) {
        Path star = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2, r = getSize() * (i % 2 == 0 ? 1 : 0.4);
            float x = (float) (r * Math.cos(angle)), y = (float) (r * Math.sin(angle));
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
        stampShape(canvas, star);
    }
}
