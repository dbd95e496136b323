/*
 * Checks the edge-detection helpers on small bitmaps. One test checks how EdgeDetectionNative
 * turns seed colours into signed labels and labels into mask alpha. The other runs
 * QuadrantEdgeDetector with native graphics, first with a full seed and then with one that covers
 * a single quadrant. The second call must fail on its own and not give back the first call's
 * result.
 */
package com.km.edgedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionNativeTest {

    @Test
    public void seedColoursBecomeFixedOrUnknownLabelsAndOnlyInsideLabelsBecomeOpaque() {
        // Green is expected to give a positive label, red a negative one and yellow 0.
        float[] labels = EdgeDetectionNative.createSideArrFromRG(new int[]{Color.GREEN, Color.RED, Color.YELLOW});
        assertTrue(labels[0] > 0);
        assertTrue(labels[1] < 0);
        assertEquals(0f, labels[2], 0f);

        // Only a positive label becomes opaque; a negative label and 0 both give alpha 0.
        int[] mask = EdgeDetectionNative.getMask(new float[]{1f, -1f, 0f});
        assertEquals(255, Color.alpha(mask[0]));
        assertEquals(0, Color.alpha(mask[1]));
        assertEquals(0, Color.alpha(mask[2]));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aQuadrantThatFailsIsReportedAndNotTakenFromTheCallBefore() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Bitmap seed = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        seed.eraseColor(Color.GREEN);
        // An all-green seed the size of the photo gives an opaque pixel at (6, 6), in the
        // lower-right quadrant.
        assertEquals(255, Color.alpha(QuadrantEdgeDetector.detectEdges(photo, seed).getPixel(6, 6)));
        // A seed of a quarter of the photo: three quadrants fall outside it.
        Bitmap small = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.GREEN);
        try {
            // The failure is expected as a RuntimeException whose cause is an
            // IllegalArgumentException.
            QuadrantEdgeDetector.detectEdges(photo, small);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        }
    }
}
