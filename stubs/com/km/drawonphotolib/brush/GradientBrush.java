// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke shading from its colour to the inverse colour across the view.
package com.km.drawonphotolib.brush;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class GradientBrush extends Brush {
    private final int width, height;

    public GradientBrush(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The colours shaded through, corner to corner of the view. */
    protected int[] colors() {
        return new int[] {getColor(), getColor() ^ 0x00FFFFFF};
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, width, height, colors(), null, Shader.TileMode.MIRROR));
        super.draw(canvas);
    }
}
