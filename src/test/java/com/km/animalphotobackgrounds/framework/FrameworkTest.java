/*
 * Checks the frame helpers under Robolectric with native graphics, so bitmaps are really decoded,
 * drawn and read back pixel by pixel. FrameMapper and FrameFactory are checked with fixed keys and
 * sizes. BitmapDecoder is checked through a shadowed content resolver that counts stream closes,
 * BitmapCutter through the mask it returns and the static scale it leaves, and BitmapLoadTask by
 * waiting for its listener. The tests keep no state of their own, but cutOut changes the circle
 * objects passed to it.
 */
package com.km.animalphotobackgrounds.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.listener.BitmapListener;
import com.km.animalphotobackgrounds.sticker.BitmapDecoder;
import com.km.animalphotobackgrounds.util.BitmapLoadTask;
import com.km.animalphotobackgrounds.util.FrameMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

    @Test
    public void frameKeysMapToTheFrameDrawablesAndUnknownKeysToZero() {
        assertEquals(R.drawable.frame1, FrameMapper.getFrameResId(FrameFactory.imageUris[0]));
        // The scheme is written in upper case here, so the mapping is expected to ignore its case.
        assertEquals(R.drawable.frame8, FrameMapper.getFrameResId("DRAWABLE://2130837841"));
        // Pins the generated value of R.drawable.frame1, so a change in the generated resource ids
        // fails here.
        assertEquals(2130837834, R.drawable.frame1);
        // A key that matches no frame gives 0 rather than throwing.
        assertEquals(0, FrameMapper.getFrameResId("drawable://1"));
    }

    @Test
    public void buildFramesGivesOneSlotOrTwo() {
        List<FrameInfo> single = FrameFactory.buildFrames(1);
        // A count of 1 is expected to give eight frames, the first with one square slot from (40,
        // 44) to (300, 304), 260 pixels a side, and one circle.
        assertEquals(8, single.size());
        assertEquals(new Rect(40, 44, 300, 304), single.get(0).getRects().get(0));
        assertEquals(1, single.get(0).getCircles().size());
        List<FrameInfo> collage = FrameFactory.buildFrames(2);
        // With a count of 2 the second frame holds two slots and a second circle centred at x 300,
        // on a frame 480 wide.
        assertEquals(2, collage.get(1).getRects().size());
        assertEquals(300f, collage.get(1).getCircles().get(1).getX(), 0f);
        assertEquals(480, collage.get(1).getWidth());
    }

    @Test
    public void buildFrameSizesTheCircleFromTheLongerSide() {
        FrameInfo portrait = FrameFactory.buildFrame(480, 854, "x", true);
        // The radius is 99 for 480 by 854, and the landscape slot below is 396 by 198, that is 4
        // by 2 radii from 99, so both sizes give the same radius.
        assertEquals(99f, portrait.getCircles().get(0).getRadius(), 0f);
        assertEquals(2, portrait.getRects().size());
        FrameInfo landscape = FrameFactory.buildFrame(854, 480, "x", false);
        assertEquals(new Rect(10, 100, 10 + 396, 100 + 198), landscape.getRects().get(0));
        // With options the wide slot is as tall as its radius, below its top at a fifth of the height.
        FrameInfo wide = FrameFactory.buildFrameWithOptions(854, 480, false);
        // Taking the radius as 99, the circle's centre y of 195 is the slot's top of 96 plus one
        // radius.
        assertEquals(new Rect(85, 96, 85 + 198, 96 + 198), wide.getRects().get(0));
        assertEquals(195f, wide.getCircles().get(0).getY(), 0f);
    }

    @Test
    public void decodeScaledClosesBothStreamsItOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // One flag per stream the supplier hands out, in order, each set when that stream is
        // closed.
        final List<Boolean> closed = new ArrayList<>();
        // Each open of the photo's file Uri gets a fresh stream over the same PNG bytes, so every
        // open adds an entry.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(photo), () -> {
            final int stream = closed.size();
            closed.add(false);
            return new ByteArrayInputStream(bytes) {
                @Override
                public void close() {
                    closed.set(stream, true);
                }
            };
        });
        assertNotNull(BitmapDecoder.decodeScaled(context, photo.getPath(), 20, 20));
        // Exactly two opens are expected, and both streams must be closed; a third open or a
        // stream left open changes this list.
        assertEquals(Arrays.asList(true, true), closed);
    }

    @Test
    public void cutOutScalesTheCirclesAndMasksThemRed() {
        Context context = RuntimeEnvironment.getApplication();
        List<CircleArea> circles = new ArrayList<>();
        CircleArea circle = new CircleArea();
        circle.setX(100);
        circle.setY(100);
        circle.setRadius(50);
        circles.add(circle);
        // The circle is scaled in place, and the mask is cut to its size: scale 2 turns centre 100
        // into 200, and radius 50 gives a mask 2 × 50 × 2 = 200 wide.
        Bitmap mask = BitmapCutter.cutOut(context, circles, 960, 960, R.drawable.circle, 480);
        assertEquals(2f, BitmapCutter.scale, 0f);
        assertEquals(200f, circle.getX(), 0f);
        assertEquals(200, mask.getWidth());
        assertEquals(Color.RED, mask.getPixel(100, 100));
        // The corner lies outside the circle, so it is expected to stay fully transparent.
        assertEquals(0, Color.alpha(mask.getPixel(2, 2)));
    }

    @Test
    public void bitmapLoadTaskLoadsAFrameByItsDrawableKey() {
        final Bitmap[] loaded = new Bitmap[1];
        new BitmapLoadTask(RuntimeEnvironment.getApplication(), FrameFactory.imageUris[2], new BitmapListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                loaded[0] = bitmap;
            }
        }, true).execute();
        // The loop idles the main looper, where a result posted back is delivered, and sleeps 50
        // ms between tries, giving up after 100 tries, about 5 s.
        for (int i = 0; i < 100 && loaded[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull(loaded[0]);
        assertTrue(loaded[0].getWidth() > 0);
        assertEquals(Color.rgb(21, 101, 192), loaded[0].getPixel(10, 10));
    }
}
