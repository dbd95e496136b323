// Stand-in for the drawonphotolib library (an outside drawing library that can't be had).
package com.km.drawonphotolib.brushstyles;

/** Told the picked brush (a com.km.drawonphotolib.brush.Brush) when ColorPickerDialog's OK is pressed. */
public interface BrushSelectionListener {
    void onBrushSelected(Object brush);
}
