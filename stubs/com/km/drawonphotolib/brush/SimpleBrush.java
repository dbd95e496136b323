// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a plain stroke without smoothing or round ends.
package com.km.drawonphotolib.brush;

import android.graphics.Paint;

public class SimpleBrush extends Brush {
    public SimpleBrush() {
        paint.setAntiAlias(false);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.MITER);
    }
}
