/*
 * Holds static settings and shared state for the cut-and-paste screens: three storage folder
 * paths, the effect picker's icon and label arrays, name suffixes, a default brush size, a fixed
 * outline polygon, and two Bitmap slots that screens can use to hand images to each other without
 * passing them in intents. Apart from the final paths and icon array, every field is static and
 * mutable, so any screen can read or overwrite it.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.animalphotobackgrounds.R;

import java.io.File;

public class AppConfig {
    /**
     * Built once at class load from the external storage root, so the three paths share one parent
     * folder and differ only in the last segment.
     */
    public static final String cutDirectory = Environment.getExternalStorageDirectory() + File.separator + "exampleapps" + File.separator + "PhotoCutPaste" + File.separator + "Cut";
    public static final String advanceCutDirectory = Environment.getExternalStorageDirectory() + File.separator + "exampleapps" + File.separator + "PhotoCutPaste" + File.separator + "AdvanceCut";
    public static final String outputDirectory = Environment.getExternalStorageDirectory() + File.separator + "exampleapps" + File.separator + "PhotoCutPaste" + File.separator + "Output";
    /**
     * Paired by index with effectNames; both hold six entries, so a new effect must be added to
     * both at the same position.
     */
    public static final int[] effectIcons = {
            R.drawable.effect_flipvertical_normal, R.drawable.effect_fliphorizontal_normal,
            R.drawable.effect_blackandwhite_normal, R.drawable.effect_oldphoto_normal,
            R.drawable.effect_sepia_normal, R.drawable.effect_orignal_normal
    };
    public static String[] effectNames = {
            "Flip Vertical", "Flip Horizontal", "Black and White", "Old Photo",
            "Sepia", "Original"
    };

    /**
     * Static fields, so an image stored here stays reachable from every screen until the field is
     * set back to null.
     */
    public static Bitmap sourceBitmap = null;
    public static Bitmap resultBitmap = null;

    public static String croppedSuffix = "_cropped";
    public static String trimmedSuffix = "_trimmed";
    public static String originalSuffix = "_original";

    public static int defaultBrushSize = 30;

    /**
     * Closed outline of x,y pairs: the last point repeats the first, {105, 103}, so drawing
     * between consecutive pairs ends where it began.
     */
    public static int[][] outlinePoints = {
            {105, 103},
            {90, 106},
            {79, 106},
            {76, 116},
            {68, 134},
            {63, 156},
            {67, 171},
            {65, 188},
            {53, 202},
            {49, 227},
            {43, 248},
            {47, 273},
            {55, 282},
            {68, 286},
            {84, 296},
            {65, 315},
            {60, 323},
            {37, 331},
            {23, 355},
            {30, 376},
            {46, 389},
            {75, 390},
            {110, 387},
            {168, 391},
            {185, 386},
            {216, 386},
            {257, 389},
            {305, 386},
            {307, 371},
            {332, 389},
            {402, 383},
            {400, 352},
            {388, 352},
            {374, 369},
            {358, 386},
            {273, 282},
            {255, 281},
            {259, 216},
            {283, 203},
            {304, 205},
            {315, 200},
            {311, 191},
            {316, 181},
            {353, 157},
            {388, 121},
            {410, 117},
            {422, 120},
            {421, 128},
            {430, 128},
            {435, 116},
            {436, 100},
            {425, 92},
            {443, 72},
            {440, 70},
            {402, 98},
            {337, 115},
            {323, 119},
            {305, 129},
            {283, 130},
            {238, 133},
            {230, 126},
            {211, 86},
            {197, 49},
            {178, 36},
            {151, 26},
            {129, 34},
            {110, 46},
            {102, 76},
            {105, 103}
    };
}
