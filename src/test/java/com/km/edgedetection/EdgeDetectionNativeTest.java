package com.km.edgedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EdgeDetectionNativeTest {

    @Test
    public void seedColoursBecomeFixedOrUnknownLabelsAndOnlyInsideLabelsBecomeOpaque() {
        float[] labels = EdgeDetectionNative.createSideArrFromRG(new int[]{Color.GREEN, Color.RED, Color.YELLOW});
        assertTrue(labels[0] > 0);
        assertTrue(labels[1] < 0);
        assertEquals(0f, labels[2], 0f);

        int[] mask = EdgeDetectionNative.getMask(new float[]{1f, -1f, 0f});
        assertEquals(255, Color.alpha(mask[0]));
        assertEquals(0, Color.alpha(mask[1]));
        assertEquals(0, Color.alpha(mask[2]));
    }
}
