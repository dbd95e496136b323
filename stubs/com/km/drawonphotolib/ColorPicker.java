// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the landscape
// colour and brush picker, offering the BrushStyles styles.
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.OnDrawingObjectChangedListener;
import com.km.drawonphotolib.settings.DrawingSettings;

public class ColorPicker extends BrushPicker {
    public interface OnColorPickedListener {
        void onCancel(ColorPicker picker);

        void onColorPicked(ColorPicker picker, int color);
    }

    private final OnColorPickedListener listener;
    private final OnDrawingObjectChangedListener brushListener;

    /** settings (may be null) gives the starting brush; supportsAlpha adds the opacity slider. */
    public ColorPicker(Context context, int color, boolean supportsAlpha, OnColorPickedListener listener,
            OnDrawingObjectChangedListener brushListener, DrawingSettings settings) {
        super(context, color, supportsAlpha, BrushStyles.class, settings);
        this.listener = listener;
        this.brushListener = brushListener;
    }

    public void hide() {
        close();
    }

    @Override
    void picked(Brush brush, int color) {
        brushListener.onDrawingObjectChanged(brush);
        listener.onColorPicked(this, color);
    }

    @Override
    void cancelled() {
        listener.onCancel(this);
    }
}
