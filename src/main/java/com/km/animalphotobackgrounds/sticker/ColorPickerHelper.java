package com.km.animalphotobackgrounds.sticker;

import android.content.Context;
import android.graphics.Color;

/**
 * The freehand colour last picked, offered again the next time the picker opens (white at first).
 */
public class ColorPickerHelper {

    public static int getColor(Context context) {
        // Stored in AppPrefs' file under the key "color".
        return context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("color", Color.WHITE);
    }

    public static void saveColor(Context context, int color) {
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putInt("color", color).commit();
    }
}
