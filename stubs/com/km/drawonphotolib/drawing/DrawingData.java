// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a picked brush's values.
package com.km.drawonphotolib.drawing;

public interface DrawingData {
    int getBrushSize();

    int getColor();

    int getOpacity();

    int getHardness();

    int getStyle();
}
