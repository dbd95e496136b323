// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke whose edge blurs more the higher the softness.
package com.km.drawonphotolib.brush;

public class SoftBrush extends BlurBrush {
}
