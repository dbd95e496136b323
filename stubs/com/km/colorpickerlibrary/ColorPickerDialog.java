// Stands in for the colorpickerlibrary's ColorPickerDialog (an outside library that can't be had): a
// dialog of colour swatches around the current colour; a tap reports the colour, Cancel reports cancel.
package com.km.colorpickerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerDialog {

    public interface OnColorPickedListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorPicked(ColorPickerDialog dialog, int color);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF795548, 0xFF9C27B0};

    private final AlertDialog dialog;

    public ColorPickerDialog(Context context, int initialColor, boolean showAlpha, final OnColorPickedListener listener) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        dialog = new AlertDialog.Builder(context).setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(ColorPickerDialog.this);
                    }
                }).create();
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%08X", color));
            swatch.setSelected(color == initialColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onColorPicked(ColorPickerDialog.this, color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(8, 8, 8, 8);
            grid.addView(swatch, params);
        }
    }

    public void show() {
        dialog.show();
    }
}
