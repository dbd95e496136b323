package com.km.edgedetection;

import android.graphics.Color;

/**
 * The two label steps around EdgeDetector.separateRegions, written in Java.
 */
public class EdgeDetectionNative {

    /**
     * Turns the seed image into labels: green (inside) +1, red (outside) -1, the yellow band
     * along the loop 0, which separateRegions treats as unknown.
     */
    public static float[] createSideArrFromRG(int[] seed) {
        // Maps seed colours to labels: pure green (255 - 0) / 255 = +1, pure red -1, yellow (255 -
        // 255) = 0; mixed colours fall in between.
        float[] labels = new float[seed.length];
        for (int i = 0; i < seed.length; i++) {
            labels[i] = (Color.green(seed[i]) - Color.red(seed[i])) / 255f;
        }
        return labels;
    }

    /**
     * Turns the grown labels into ARGB pixels: opaque where the label says inside, transparent
     * elsewhere.
     */
    public static int[] getMask(float[] labels) {
        int[] mask = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Only labels strictly above 0 count as inside, so cells left at 0 come out
            // transparent.
            mask[i] = labels[i] > 0 ? Color.GREEN : Color.TRANSPARENT;
        }
        return mask;
    }
}
