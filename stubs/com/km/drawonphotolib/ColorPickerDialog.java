// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the portrait
// colour and brush picker, offering the BrushStyle styles.
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brushstyles.BrushSelectionListener;
import com.km.drawonphotolib.brushstyles.BrushStyle;
import com.km.drawonphotolib.settings.BrushSettings;

public class ColorPickerDialog extends BrushPicker {
    public interface OnColorListener {
        void onCancel(ColorPickerDialog dialog);

        void onOkColor(ColorPickerDialog dialog, int color);
    }

    private final OnColorListener listener;
    private final BrushSelectionListener brushListener;

    /** settings (may be null) gives the starting brush; supportsAlpha adds the opacity slider. */
    public ColorPickerDialog(Context context, int color, boolean supportsAlpha, OnColorListener listener,
            BrushSelectionListener brushListener, BrushSettings settings) {
        super(context, color, supportsAlpha, BrushStyle.class, settings);
        this.listener = listener;
        this.brushListener = brushListener;
    }

    public void dismiss() {
        close();
    }

    @Override
    void picked(Brush brush, int color) {
        brushListener.onBrushSelected(brush);
        listener.onOkColor(this, color);
    }

    @Override
    void cancelled() {
        listener.onCancel(this);
    }
}
