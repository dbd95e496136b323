// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): the panel that
// ColorPickerDialog and ColorPicker share.
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.settings.BrushSettings;

import java.lang.reflect.Field;
import java.util.function.IntConsumer;

/**
 * A panel (added by the caller into its own layout) with colour swatches, size, opacity (when alpha is
 * supported) and hardness sliders, one radio button per style constant of the given class, and Cancel / OK.
 * OK hands on a Brush template holding the picked values (colour with the opacity as its alpha).
 */
abstract class BrushPicker {
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF8000, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8000FF, Color.MAGENTA, 0xFF804000};
    private final LinearLayout view;
    private final View preview;
    private int rgb, size, opacity, hardness, style;

    BrushPicker(Context context, int color, boolean supportsAlpha, Class<?> styles, BrushSettings settings) {
        BrushSettings start = settings != null ? settings : new BrushSettings();
        rgb = (settings != null ? settings.getColor() : color) & 0xFFFFFF;
        size = start.getBrushSize();
        opacity = supportsAlpha ? start.getOpacity() : 255;
        hardness = start.getHardness();
        style = start.getStyle();

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFEEEEEE);
        view.setClickable(true);
        view.setVisibility(View.GONE);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        preview = new View(context);
        view.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        LinearLayout swatches = new LinearLayout(context);
        for (int swatchColor : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(v -> {
                rgb = swatchColor & 0xFFFFFF;
                preview.setBackgroundColor(color());
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, 60, 1));
        }
        view.addView(swatches);
        slider(context, "Size", 100, size, value -> size = Math.max(1, value));
        if (supportsAlpha)
            slider(context, "Opacity", 255, opacity, value -> opacity = value);
        slider(context, "Hardness", 100, hardness, value -> hardness = value);

        RadioGroup group = new RadioGroup(context);
        group.setOrientation(LinearLayout.HORIZONTAL);
        for (Field field : styles.getFields()) {
            RadioButton button = new RadioButton(context);
            button.setText(field.getName().replace("STYLE_", ""));
            try {
                button.setId(field.getInt(null) + 1);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            group.addView(button);
        }
        group.check(style + 1);
        group.setOnCheckedChangeListener((g, id) -> style = id - 1);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(group);
        view.addView(scroll);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context), ok = new Button(context);
        cancel.setText(android.R.string.cancel);
        ok.setText(android.R.string.ok);
        cancel.setOnClickListener(v -> {
            close();
            cancelled();
        });
        ok.setOnClickListener(v -> {
            close();
            Brush brush = new Brush();
            brush.setColor(color());
            brush.setSize(size);
            brush.setHardness(hardness);
            brush.setStyle(style);
            picked(brush, color());
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.addView(buttons);
        preview.setBackgroundColor(color());
    }

    private int color() {
        return opacity << 24 | rgb;
    }

    private void slider(Context context, String label, int max, int value, IntConsumer onChange) {
        TextView text = new TextView(context);
        text.setText(label);
        view.addView(text);
        SeekBar bar = new SeekBar(context);
        bar.setMax(max);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onChange.accept(progress);
                preview.setBackgroundColor(color());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.addView(bar);
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    /** Hides the panel and takes it out of the layout it was added to. */
    void close() {
        view.setVisibility(View.GONE);
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    abstract void picked(Brush brush, int color);

    abstract void cancelled();
}
