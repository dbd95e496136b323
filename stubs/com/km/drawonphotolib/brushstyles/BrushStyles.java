// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): ColorPicker's styles.
package com.km.drawonphotolib.brushstyles;

public class BrushStyles {
    public static final int STYLE_PEN = 0, STYLE_MARKER = 1, STYLE_CRAYON = 2, STYLE_CHALK = 3, STYLE_BITMAP = 4,
            STYLE_LAYERED = 5, STYLE_SOFT = 6, STYLE_SIMPLE = 7, STYLE_DASHED = 8, STYLE_DOTTED = 9,
            STYLE_SHADOW = 10, STYLE_GLOW = 11, STYLE_NEON = 12, STYLE_SPRAY = 13, STYLE_SCATTER = 14,
            STYLE_SKETCH = 15, STYLE_FUR = 16, STYLE_TEXTURE = 17;
}
