// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a picker's starting values.
package com.km.drawonphotolib.settings;

public class BrushSettings {
    private int brushSize = 10, color = 0xFF000000, opacity = 255, hardness = 50, style;

    public void setBrushSize(int brushSize) { this.brushSize = brushSize; }

    public void setColor(int color) { this.color = color; }

    public void setOpacity(int opacity) { this.opacity = opacity; }

    public void setHardness(int hardness) { this.hardness = hardness; }

    public void setStyle(int style) { this.style = style; }

    public int getBrushSize() { return brushSize; }

    public int getColor() { return color; }

    public int getOpacity() { return opacity; }

    public int getHardness() { return hardness; }

    public int getStyle() { return style; }
}
