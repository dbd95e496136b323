// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke whose hue runs through the rainbow across the view.
package com.km.drawonphotolib.brush;

public class RainbowBrush extends GradientBrush {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    public RainbowBrush(int width, int height) {
        super(width, height);
    }

    @Override
    protected int[] colors() {
        return HUES;
    }
}
