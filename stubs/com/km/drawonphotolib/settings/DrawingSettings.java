// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): ColorPicker's starting
// values, the same as BrushSettings under the names ColorPicker's callers use (softness = 100 - hardness).
package com.km.drawonphotolib.settings;

public class DrawingSettings extends BrushSettings {
    public void setAlpha(int alpha) { setOpacity(alpha); }

    public void setSize(int size) { setBrushSize(size); }

    public void setSoftness(int softness) { setHardness(100 - softness); }
}
