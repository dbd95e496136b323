/*
 * Reads and writes three settings, two magnifier flags and a color, in a private SharedPreferences
 * file named by the app_name string resource, so every method sees the same store. Writes use
 * commit, which saves synchronously on the calling thread. Both flags default to true when never
 * set.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.km.animalphotobackgrounds.R;

public class PreferenceStore {

    public static void setCutMagnifyEnabled(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // The key strings identify the stored values; changing one leaves the old value unread and
        // falls back to the default.
        preferences.edit().putBoolean("cut magnify enable", enable).commit();
    }

    public static void setAdvanceMagnifyEnabled(Context context, boolean enable) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        preferences.edit().putBoolean("advance edit magnify enable", enable).commit();
    }

    public static boolean isCutMagnifyEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return preferences.getBoolean("cut magnify enable", true);
    }

    public static boolean isAdvanceMagnifyEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        return preferences.getBoolean("advance edit magnify enable", true);
    }

    public static void setColor(Context context, int color) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Stores the color int unchanged.
        preferences.edit().putInt("setColor", color).commit();
    }

    public static int getColor(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Defaults to opaque white when unset.
        return preferences.getInt("setColor", Color.WHITE);
    }


}
