// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): ColorPickerDialog's styles.
package com.km.drawonphotolib.brushstyles;

public class BrushStyle {
    public static final int PEN = 0, MARKER = 1, NEON = 2, EMBOSS = 3, RAINBOW = 4, GRADIENT = 5, BLUR = 6,
            DASH = 7, DOT = 8, SKETCH = 9, CHALK = 10, CRAYON = 11, OUTLINE = 12, SPRAY = 13, STAR = 14,
            HEART = 15, BUBBLE = 16, IMAGE = 17;
}
