// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a row of round dots along the stroke.
package com.km.drawonphotolib.brush;

public class DottedBrush extends DotBrush {
}
