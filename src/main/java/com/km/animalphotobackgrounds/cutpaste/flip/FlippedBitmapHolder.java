package com.km.animalphotobackgrounds.cutpaste.flip;

import android.graphics.Bitmap;

/**
 * The bitmap the flips work on, shared by the edit screen, its erase view and FlipTask.
 */
public class FlippedBitmapHolder {
    /**
     * Static, so it outlives any single screen; it stays null until something sets it.
     */
    public static Bitmap flippedBitmap;
}
