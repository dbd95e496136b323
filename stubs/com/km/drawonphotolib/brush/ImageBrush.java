// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the app's image stamped along the stroke.
package com.km.drawonphotolib.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ImageBrush extends Brush {
    protected final Drawable image;

    public ImageBrush(Context context) {
        image = context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    @Override
    public void draw(Canvas canvas) {
        int r = getSize();
        image.setAlpha(getAlpha());
        stampAlong(canvas, stampSpacing(), (c, x, y, random) -> {
            image.setBounds((int) x - r, (int) y - r, (int) x + r, (int) y + r);
            image.draw(c);
        });
    }
}
