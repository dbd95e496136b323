/*
 * Drives TouchController through a laid-out 720 by 1200 DrawView, sending hand-built MotionEvents
 * through dispatchTouchEvent and checking where items end up and which taps are reported. The
 * helpers keep each case small: sticker() adds and places a 100 by 100 item, and touch() builds
 * one event with a finger per coordinate pair. The taps list gathers every tap the view reports,
 * so each test can check that a gesture moved an item, tapped it, or did neither. The later tests
 * place PhotoPlacement items in a box and check that later drags, taps and placements keep that
 * box.
 */
package com.km.animalphotobackgrounds.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.km.animalphotobackgrounds.textoverimageview.DrawView;
import com.km.animalphotobackgrounds.textoverimageview.DrawViewLandScape;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** TouchController's rules, through the portrait frame view it drives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TouchControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every item the view reports as tapped, in order; layOut hooks the view's listener to it
     * before each test.
     */
    private final List<Object> taps = new ArrayList<>();
    private DrawView view;

    @Before
    public void layOut() {
        view = new DrawView(context);
        // Gives the view a size before each test, so hit tests and the on-screen limit have bounds
        // to check against.
        view.layout(0, 0, 720, 1200);
        view.setOnTapListener((item, touchInfo) -> taps.add(item));
    }

    /**
     * Each call adds another sticker; placeAt is expected to put its top-left corner at (200,
     * 200), so its centre is (250, 250).
     */
    private ImageSticker sticker() {
        ImageSticker sticker = new ImageSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), context.getResources());
        view.addItem(sticker);
        view.placeAt(context, true, new int[]{200, 200}); // centre (250, 250)
        return sticker;
    }

    /** An event with one finger per (x, y) pair; for the POINTER_ actions the last finger acts. */
    private void touch(int action, float... xy) {
        // Coordinates come in pairs, so a trailing odd value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Finger i always gets id i, so a finger keeps its id across events only while it
            // stays at the same place in the list.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Puts the acting finger's index into the action's pointer-index bits; the last finger
            // has index count - 1, for example 1 with two fingers.
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void oneFingerDragsTheItemUnderItAndATouchThatStaysIsATap() {
        ImageSticker sticker = sticker();
        touch(MotionEvent.ACTION_DOWN, 250, 250);
        // A drag by (100, 50) from the centre is expected to move the centre to (350, 300), and
        // the move rules out a tap.
        touch(MotionEvent.ACTION_MOVE, 350, 300);
        touch(MotionEvent.ACTION_UP, 350, 300);
        assertEquals(350, sticker.getCenterX(), 0.01);
        assertEquals(300, sticker.getCenterY(), 0.01);
        assertEquals(0, taps.size());

        // A touch on empty space reports nothing, so taps stays empty until the next touch.
        touch(MotionEvent.ACTION_DOWN, 600, 1000); // nothing there
        touch(MotionEvent.ACTION_UP, 600, 1000);
        touch(MotionEvent.ACTION_DOWN, 350, 300);
        // A drift of 3 by 2 pixels between down and up still counts as a tap on the sticker.
        touch(MotionEvent.ACTION_UP, 353, 302);
        assertEquals(1, taps.size());
        assertSame(sticker, taps.get(0));

        // A move that would leave less than 100 pixels of it on screen is refused.
        touch(MotionEvent.ACTION_DOWN, 350, 300);
        // Going to x -300 would move the 100-wide sticker's centre 650 to the left, to -300, so
        // the centre is expected to stay at 350.
        touch(MotionEvent.ACTION_MOVE, -300, 300);
        assertEquals(350, sticker.getCenterX(), 0.01);
    }

    @Test
    public void twoFingersScaleByTheirSpreadAndTurnByTheirAngle() {
        ImageSticker sticker = sticker();
        touch(MotionEvent.ACTION_DOWN, 200, 250);
        // Two fingers 100 apart on a horizontal line through the centre.
        touch(MotionEvent.ACTION_POINTER_DOWN, 200, 250, 300, 250);
        // Now 200 apart on a vertical line with the same midpoint: the spread doubles, giving
        // scale 2, the line turns by π/2, and the centre stays at 250.
        touch(MotionEvent.ACTION_MOVE, 250, 150, 250, 350);
        assertEquals(2, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.01);
        assertEquals(250, sticker.getCenterX(), 0.01);
        // Lifting one finger goes on as a drag from where the other one is.
        touch(MotionEvent.ACTION_POINTER_UP, 250, 150, 250, 350);
        // The finger left down is the first, at (250, 150); moving it 50 to the right moves the
        // centre from 250 to 300, and the scale is kept.
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        assertEquals(300, sticker.getCenterX(), 0.01);
        assertEquals(2, sticker.getScaleX(), 0.01);
        touch(MotionEvent.ACTION_UP, 300, 150);
        // A touch that became a gesture reports no tap at its end.
        assertEquals(0, taps.size());
    }

    @Test
    public void aPlacedPhotoKeepsItsSizeOnItsFirstDrag() {
        PhotoPlacement photo = new PhotoPlacement(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), context.getResources());
        photo.setClipEnabled(false);
        view.addItem(photo);
        // Fits the top item to a 300 by 300 box centred on (250, 250).
        view.resizeTopItem(context, new RectF(100, 100, 400, 400));
        touch(MotionEvent.ACTION_DOWN, 250, 250);
        // A drag by (50, 30) is expected to take the centre from 250 to 300.
        touch(MotionEvent.ACTION_MOVE, 300, 280);
        assertEquals(300, photo.getRight() - photo.getLeft(), 0.01); // the box's width, not the bitmap's
        assertEquals(300, photo.getCenterX(), 0.01);
    }

    @Test
    public void aPhotoPlacedAtRandomIsHitByItsBoxAndTappable() {
        PhotoPlacement photo = new PhotoPlacement(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), context.getResources());
        view.addItem(photo); // clipping left on, but no clip area: place was never called
        // No box is given, so the test reads back wherever the photo ends up rather than fixing
        // its place.
        view.resizeTopItem(context, null);
        touch(MotionEvent.ACTION_DOWN, photo.getCenterX(), photo.getCenterY());
        touch(MotionEvent.ACTION_UP, photo.getCenterX(), photo.getCenterY());
        assertEquals(1, taps.size());
        assertSame(photo, taps.get(0));
    }

    @Test
    public void aPhotoPlacedAgainKeepsTheCentreOfItsArea() {
        PhotoPlacement photo = new PhotoPlacement(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), context.getResources());
        photo.place(context.getResources(), new RectF(100, 300, 400, 600), true);
        // A second place with the same area must not move it: the centre y stays at 450, the
        // middle of 300 to 600.
        photo.place(context.getResources(), new RectF(100, 300, 400, 600), true);
        assertEquals(450, photo.getCenterY(), 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoWithoutItsBitmapDrawsNothingAndLeavesTheCanvasAsItWas() {
        Bitmap target = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        int saves = canvas.getSaveCount();
        // Drawing with a null bitmap must leave the save count as it was and leave no clip, so the
        // red fill below still reaches the middle pixel.
        new PhotoPlacement(null, context.getResources()).draw(canvas);
        assertEquals(saves, canvas.getSaveCount());
        canvas.drawColor(Color.RED);
        assertEquals(Color.RED, target.getPixel(5, 5));
    }

    @Test
    public void placingAgainMovesTheSelectedStickerOnly() {
        ItemCallback moved = new ItemCallback();
        moved.set(300, 300, true, 1, false, 1, 1, true, 0);
        PhotoPlacement photo = new PhotoPlacement(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), context.getResources());
        view.addItem(photo);
        view.resizeTopItem(context, new RectF(100, 100, 400, 400));
        ImageSticker first = sticker();
        ImageSticker second = sticker();
        // Applies moved's position to the second sticker, which the test treats as selecting it.
        second.setPosition(moved); // the user moved it: selected
        // Only the selected sticker is placed again: its top-left goes to (400, 600), so its
        // centre x is 450, while the first stays at 250.
        view.placeAt(context, false, new int[]{400, 600});
        assertEquals(250, first.getCenterX(), 0.01);
        assertEquals(450, second.getCenterX(), 0.01);

        // The landscape view gets the same check without being laid out: the first sticker keeps
        // centre x 0, and the selected one goes to centre y 600 + 50 = 650.
        DrawViewLandScape landscape = new DrawViewLandScape(context);
        first = new ImageSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), context.getResources());
        second = new ImageSticker(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), context.getResources());
        landscape.addImage(photo);
        landscape.addImage(first);
        landscape.addImage(second);
        second.setPosition(moved);
        landscape.placeAt(context, false, new int[]{400, 600});
        assertEquals(0, first.getCenterX(), 0.01);
        assertEquals(650, second.getCenterY(), 0.01);
    }
}
