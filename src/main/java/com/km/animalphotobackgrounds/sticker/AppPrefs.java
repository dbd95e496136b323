package com.km.animalphotobackgrounds.sticker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's stored drawing state: tag, selected shape, draw mode and brush size. The frame
 * screens reset all four when they close.
 */
public class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        // ColorPickerHelper uses the same file, so keys must not clash with its "color".
        return context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    public static void setStoredTag(Context context, String tag) {
        // commit writes on the calling thread; its success result is ignored.
        prefs(context).edit().putString("tag", tag).commit();
    }

    public static void setSelectedShape(Context context, int shape) {
        prefs(context).edit().putInt("shape", shape).commit();
    }

    public static void setDrawMode(Context context, int mode) {
        prefs(context).edit().putInt("drawMode", mode).commit();
    }

    public static void setBrushSize(Context context, int size) {
        prefs(context).edit().putInt("brushSize", size).commit();
    }

    public static int getBrushSize(Context context) {
        // 0 until a size has been stored.
        return prefs(context).getInt("brushSize", 0);
    }
}
