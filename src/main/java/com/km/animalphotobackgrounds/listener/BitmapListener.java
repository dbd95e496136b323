/*
 * Callback for a loaded bitmap; BitmapLoadTask may pass it null.
 */
package com.km.animalphotobackgrounds.listener;

import android.graphics.Bitmap;

public interface BitmapListener {
    public void onBitmapReady(Bitmap bitmap);
}
