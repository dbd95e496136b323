// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a picked brush's values.
package com.km.drawonphotolib.drawing;

public interface DrawingObject {
    int getColor();

    int getAlpha();

    int getSize();

    int getHardness();

    int getSoftness();
}
