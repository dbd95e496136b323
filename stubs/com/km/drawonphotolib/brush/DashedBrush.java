// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke broken into dashes.
package com.km.drawonphotolib.brush;

public class DashedBrush extends DashBrush {
}
