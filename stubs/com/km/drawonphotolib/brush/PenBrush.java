// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a plain solid round stroke.
package com.km.drawonphotolib.brush;

public class PenBrush extends Brush {
}
