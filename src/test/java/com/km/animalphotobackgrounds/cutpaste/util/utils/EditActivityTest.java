/*
 * Robolectric tests, run with native graphics, of the cut-out editor EditActivity and its
 * EraseView, plus direct checks of the two pixel-array routines in AutoBgRemoverNdkClass.
 * writeCutOut saves one 200x200 image under a time-based base name as the trimmed, cropped and
 * original files. start or startWith then launches the activity and sets ox and oy to where a
 * 200x200 image sits when centred in the view. touch, tap, stroke and fingers send events shifted
 * by that offset, and pixel reads back through the same offset. settle waits out the screen's
 * dialogs after each action, so the next assertion sees finished work.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.animalphotobackgrounds.R;
import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * EditActivity as AdvancedImageDisplayScreen.onEdit opens it, on a 200x200 cut-out: a red box (the
 * subject, over the centre) and a blue blob on white.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    private static final int RED = Color.RED, BLUE = Color.BLUE, WHITE = Color.WHITE;
    private String base;
    private ActivityController<EditActivity> controller;
    private EditActivity activity;
    private EraseView view;
    /**
     * Offset of the centred 200x200 cut-out inside the view; every event and every pixel read adds
     * it.
     */
    private int ox, oy;

    @Before
    public void writeCutOut() throws Exception {
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cut.eraseColor(WHITE);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint();
        paint.setColor(RED);
        // Red covers x 60..149 and y 50..139, since the right and bottom edges are excluded, so
        // (100, 100) is red. Blue covers 10..29 on both axes.
        canvas.drawRect(60, 50, 150, 140, paint);
        paint.setColor(BLUE);
        canvas.drawRect(10, 10, 30, 30, paint);
        // The current time gives each test its own three files.
        base = String.valueOf(System.currentTimeMillis());
        save(cut, AppConfig.cutDirectory + "/" + base + "_trimmed.png");
        save(cut, AppConfig.advanceCutDirectory + "/" + base + "_cropped.png");
        save(cut, AppConfig.advanceCutDirectory + "/" + base + "_original.png");
    }

    @After
    public void close() {
        // controller stays null when a test never started the activity.
        if (controller != null) {
            controller.destroy();
        }
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void start(String path) {
        Intent intent = new Intent();
        // A null path leaves the extra out, which refusesAMissingCutOut uses.
        if (path != null) {
            intent.putExtra("editimagepath", path);
        }
        startWith(intent);
    }

    private void startWith(Intent intent) {
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        // Idles the main looper once more, so work posted during setup has run before the view's
        // size is read.
        ShadowLooper.idleMainLooper();
        view = (EraseView) activity.findViewById(R.id.sticker);
        // For example, a view 480 px wide gives ox = 140, so cut-out x 20 is view x 160.
        ox = (view.getWidth() - 200) / 2;
        oy = (view.getHeight() - 200) / 2;
    }

    private void startOnCutOut() {
        start(AppConfig.cutDirectory + "/" + base + "_trimmed.png");
        // A view no larger than the image would make the offsets zero or negative.
        assertTrue(view.getWidth() > 200 && view.getHeight() > 200);
    }

    /** Lets the screen's background tasks finish: waits while a dialog is up. */
    private static void settle() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s. It returns as soon as no dialog is showing;
        // otherwise it gives up silently and leaves the next assertion to fail.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private void click(int id) throws InterruptedException {
        // performClick returns true only when a click listener ran, so the assert also checks that
        // the button is wired.
        assertTrue(activity.findViewById(id).performClick());
        settle();
    }

    private void touch(int action, int x, int y) {
        // Down time is 0 and event time the current uptime; these events are not recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, ox + x, oy + y, 0));
    }

    private void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void stroke(int x, int y) throws InterruptedException {
        // A 10 px horizontal drag centred on (x, y).
        touch(MotionEvent.ACTION_DOWN, x - 5, y);
        touch(MotionEvent.ACTION_MOVE, x + 5, y);
        touch(MotionEvent.ACTION_UP, x + 5, y);
        settle();
    }

    /** The pixel at (x, y) of the cut-out as the view holds it now. */
    private int pixel(int x, int y) {
        // The erased bitmap is view-sized, which is why cut-out coordinates get the offset added.
        return view.getErasedBitmap().getPixel(ox + x, oy + y);
    }

    @Test
    public void autoModeTapErasesTheJoinedBackgroundAndKeepsTheShape() throws Exception {
        startOnCutOut();
        // (5, 100) is white joined to the edge. Auto-erase clears the white connected to it, as
        // far as the corner (190, 190), while the red box and the blue blob, both of other
        // colours, stay.
        tap(5, 100);
        assertEquals(0, Color.alpha(pixel(5, 100)));
        assertEquals(0, Color.alpha(pixel(190, 190)));
        assertEquals(RED, pixel(100, 100));
        assertEquals(BLUE, pixel(20, 20));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_cleanup_tool).getVisibility());
        // Row and column 0 of the bitmap are inside it; the view's far corner is not.
        ShadowToast.reset();
        // (-ox, -oy) lands on view pixel (0, 0). The second tap lands at x equal to the view's
        // width, one past its last column.
        tap(-ox, -oy);
        assertEquals(0, ShadowToast.shownToastCount());
        tap(view.getWidth() - ox, view.getHeight() - oy);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.please_touch_bitmap)));
        // An effect starts from what auto-erase and clean-up left.
        firstEffect(R.drawable.effect_blackandwhite_normal);
        assertEquals(0, Color.alpha(pixel(5, 100)));
    }

    @Test
    public void cleanUpClearsWhatIsNotJoinedToTheShapeInTheMiddle() throws Exception {
        startOnCutOut();
        tap(5, 100);
        // After auto-erase the blue blob no longer touches the red box, so clean-up removes it.
        click(R.id.imageView_cleanup_tool);
        assertEquals(0, Color.alpha(pixel(20, 20)));
        assertEquals(RED, pixel(100, 100));
        firstEffect(R.drawable.effect_blackandwhite_normal);
        assertEquals(0, Color.alpha(pixel(20, 20)));
    }

    @Test
    public void eraseAndRestoreChangeAndBringBackPixels() throws Exception {
        startOnCutOut();
        tap(5, 100);
        click(R.id.textView_adder);
        Drawable auto = ((TextView) activity.findViewById(R.id.textView_auto_erase)).getCompoundDrawables()[1];
        // Entering restore mode leaves the auto-erase tool's top icon as its normal drawable,
        // compared here by constant state.
        assertSame(activity.getResources().getDrawable(R.drawable.btn_autoeraser_normal).getConstantState(), auto.getConstantState());
        // Each tool's picture fits its cell, so its word shows whole.
        for (int id : new int[] {R.id.textView_auto_erase, R.id.textView_delete, R.id.textView_adder, R.id.textView_zoom, R.id.textView_effect}) {
            TextView tool = activity.findViewById(id);
            // Compares the top drawable's bounds with the text view's width.
            assertTrue(tool.getCompoundDrawables()[1].getBounds().width() <= tool.getWidth());
        }
        // Restore brings white back at (20, 190) under the stroke, while (190, 20), untouched,
        // stays clear.
        stroke(20, 190);
        assertEquals(WHITE, pixel(20, 190));
        assertEquals(0, Color.alpha(pixel(190, 20)));
        click(R.id.textView_zoom);
        // The pinch is about the view's centre, which is cut-out pixel (100, 100) since ox + 100 =
        // width / 2. The stroke there therefore still hits that pixel.
        pinchToTwice();
        click(R.id.textView_delete);
        stroke(100, 100);
        assertEquals(0, Color.alpha(pixel(100, 100)));
        // (130, 130) lies 30 px from the stroke on each axis, past the brush.
        assertEquals(RED, pixel(130, 130));
        // At 2x the 50 px brush erases 25 px of the cut-out, also after an effect.
        firstEffect(R.drawable.effect_blackandwhite_normal);
        // Half of the 25 px span is 12.5, so (100, 118), 18 px below the stroke, keeps full alpha.
        assertEquals(255, Color.alpha(pixel(100, 118)));
    }

    /** Spreads two fingers about the view's centre from 100 to 200 px apart: the view zooms to 2x. */
    private void pinchToTwice() {
        int c = view.getWidth() / 2;
        fingers(MotionEvent.ACTION_DOWN, 0, c - 50);
        // 1 << 8 puts pointer index 1 into the action's index bits, marking the second finger as
        // the one going down or up.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, c - 50, 1, c + 50);
        // The fingers go from 100 px apart to 200 px apart: a ratio of 2.
        fingers(MotionEvent.ACTION_MOVE, 0, c - 100, 1, c + 100);
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 0, c - 100, 1, c + 100);
        fingers(MotionEvent.ACTION_UP, 0, c - 100);
    }

    @Test
    public void undoAndRedoStepBackAndForth() throws Exception {
        startOnCutOut();
        click(R.id.textView_delete);
        stroke(20, 20);
        assertEquals(0, Color.alpha(pixel(20, 20)));
        // Undo brings back the blue pixel the stroke at (20, 20) cleared; redo clears it again.
        click(R.id.imageView_undo);
        assertEquals(BLUE, pixel(20, 20));
        click(R.id.imageView_redo);
        assertEquals(0, Color.alpha(pixel(20, 20)));
    }

    private void effect(int id) throws InterruptedException {
        // The effect views use drawable resource ids as their view ids, so they are looked up by
        // R.drawable ids inside textureLayout.
        assertTrue(activity.findViewById(R.id.textureLayout).findViewById(id).performClick());
        settle();
    }

    /** Opens the effects and applies the first one, which asks first. */
    private void firstEffect(int id) throws InterruptedException {
        click(R.id.textView_effect);
        assertTrue(activity.findViewById(R.id.textureLayout).findViewById(id).performClick());
        // Only the first effect asks for confirmation; the later effect calls in
        // eachEffectChangesThePixelsAsItsNameSays apply directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        settle();
    }

    @Test
    public void eachEffectChangesThePixelsAsItsNameSays() throws Exception {
        startOnCutOut();
        click(R.id.textView_effect);
        effect(R.drawable.effect_flipvertical_normal);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        settle();
        // A vertical flip maps row y to 199 - y. Blue rows 10..29 become 170..189, so (20, 179)
        // turns blue and (20, 20) shows the white that was at row 179.
        assertEquals(WHITE, pixel(20, 20));
        assertEquals(BLUE, pixel(20, 179));
        effect(R.drawable.effect_orignal_normal);
        assertEquals(BLUE, pixel(20, 20));
        effect(R.drawable.effect_fliphorizontal_normal);
        assertEquals(WHITE, pixel(20, 20));
        // The horizontal flip maps column 20 to 199 - 20 = 179 the same way.
        assertEquals(BLUE, pixel(179, 20));
        effect(R.drawable.effect_orignal_normal);
        effect(R.drawable.effect_blackandwhite_normal);
        int grey = pixel(100, 100);
        // Grey means equal channels; red's must also fall below 255, so the pixel is not white.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) < 255);
        effect(R.drawable.effect_sepia_normal);
        int sepia = pixel(100, 100), sepiaWhite = pixel(180, 180);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        effect(R.drawable.effect_oldphoto_normal);
        int old = pixel(100, 100), oldWhite = pixel(180, 180);
        assertTrue(Color.red(old) > Color.green(old) && Color.green(old) > Color.blue(old));
        // Compared with sepia, old photo narrows the blue gap between white and the subject.
        assertTrue(Color.blue(oldWhite) - Color.blue(old) < Color.blue(sepiaWhite) - Color.blue(sepia));
        effect(R.drawable.effect_orignal_normal);
        // Original returns the untouched red even after several effects in a row.
        assertEquals(RED, pixel(100, 100));
    }

    @Test
    public void doneWritesTheEditedCutOutToItsFiles() throws Exception {
        startOnCutOut();
        click(R.id.textView_delete);
        stroke(20, 20);
        click(R.id.imageButtonIcDone);
        assertTrue(activity.isFinishing());
        Bitmap trimmed = BitmapFactory.decodeFile(AppConfig.cutDirectory + "/" + base + "_trimmed.png");
        // The trimmed file keeps its 200x200 size.
        assertEquals("200x200", trimmed.getWidth() + "x" + trimmed.getHeight());
        assertEquals(0, Color.alpha(trimmed.getPixel(20, 20)));
        assertEquals(RED, trimmed.getPixel(100, 100));
        Bitmap cropped = BitmapFactory.decodeFile(AppConfig.advanceCutDirectory + "/" + base + "_cropped.png");
        // The cropped file is view-sized, so it is read at the offset; (190, 190) stays white
        // because auto-erase never ran in this test.
        assertEquals(view.getWidth(), cropped.getWidth());
        assertEquals(0, Color.alpha(cropped.getPixel(ox + 20, oy + 20)));
        assertEquals(WHITE, cropped.getPixel(ox + 190, oy + 190));
    }

    @Test
    public void refusesAMissingCutOut() throws Exception {
        start(null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.text_no_cut_photo_to_edit)));
        // Destroys the first activity before the next start replaces controller.
        controller.destroy();
        ShadowToast.reset();
        // writeCutOut never creates this name, since its base is the current time. The failed load
        // is reported later, so settle runs before the checks.
        start(AppConfig.cutDirectory + "/1_trimmed.png");
        settle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.text_failed_to_load)));
    }

    @Test
    public void removerFloodFillsSideBySideWithinToleranceAndCleanUpKeepsTheCentreSubject() {
        // A row-major 3x2 image with seed (0, 0) and tolerance 10. a and near clear; far differs
        // by 11 and stays. The last a meets the fill only diagonally, so the fill spreads to
        // side-by-side neighbours alone.
        int a = 0xFF102030, near = 0xFF1A2A3A, far = 0xFF1B2030, clear = 0;
        // near is 10 off a in each channel, far 11 in red; the a at the end touches near only corner to corner.
        assertArrayEquals(new int[] {0, 0, far, far, far, a},
                AutoBgRemoverNdkClass.removerFromNdk(new int[] {a, near, far, far, far, a}, 0, 0, 3, 2, 10f));
        int solid = 0xFFFF0000, faint = 0x14FF0000;
        // A 4x2 image with the seed at (1, 0). The result clears faint and the solid pixel beyond
        // it, leaving only the two solid pixels joined to the seed.
        int[] cut = {solid, solid, faint, solid, clear, clear, clear, clear};
        // faint (alpha 20) is no part of the subject at tolerance 20, so the solid pixel past it is cut off.
        assertArrayEquals(new int[] {solid, solid, 0, 0, clear, clear, clear, clear},
                AutoBgRemoverNdkClass.removerFromNdkCleanUp(cut, 1, 0, 4, 2, 20));
        // No subject under the seed: nothing changes.
        assertArrayEquals(cut, AutoBgRemoverNdkClass.removerFromNdkCleanUp(cut, 1, 1, 4, 2, 20));
    }

    @Test
    public void openedWithTheCutScreensThreePathsItEditsAndSavesTheCutOut() throws Exception {
        String adv = AppConfig.advanceCutDirectory + "/" + base;
        // The three extras stand in for the single editimagepath extra that start uses.
        startWith(new Intent().putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH, adv + "_cropped.png")
                .putExtra(EditActivity.EXTRA_ORIGINAL_PATH, adv + "_original.png")
                .putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH, AppConfig.cutDirectory + "/" + base + "_trimmed.png"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_adder).getVisibility());
        // Auto-erase after restore no longer restores.
        click(R.id.textView_adder);
        click(R.id.textView_auto_erase);
        assertFalse(view.restoreMode);
        click(R.id.textView_delete);
        stroke(20, 20);
        click(R.id.imageButtonIcDone);
        assertTrue(activity.isFinishing());
        // The erased pixel shows in both files: at view coordinates in the cropped one and at
        // image coordinates in the trimmed one.
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(adv + "_cropped.png").getPixel(ox + 20, oy + 20)));
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(AppConfig.cutDirectory + "/" + base + "_trimmed.png").getPixel(20, 20)));
    }

    /** Two fingers down, the first lifts, a third comes down and the two spread: the view still zooms. */
    @Test
    public void pinchGoesOnWithAnotherFingerAfterTheFirstLifts() throws Exception {
        startOnCutOut();
        click(R.id.textView_zoom);
        int c = view.getWidth() / 2;
        fingers(MotionEvent.ACTION_DOWN, 0, c - 50);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 0, c - 50, 1, c + 50);
        // POINTER_UP without an index shift lifts index 0, which is finger id 0.
        fingers(MotionEvent.ACTION_POINTER_UP, 0, c - 50, 1, c + 50);
        // Finger id 2 comes down at index 1, at the x finger 0 left.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 1, c + 50, 2, c - 50);
        // Ids 1 and 2 spread from 100 px apart to 200 px apart, a 2x zoom.
        fingers(MotionEvent.ACTION_MOVE, 1, c + 100, 2, c - 100);
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 1, c + 100, 2, c - 100);
        fingers(MotionEvent.ACTION_UP, 1, c + 100);
        click(R.id.textView_delete);
        stroke(100, 100);
        // At 2x the 50 px brush erases 25 px of the cut-out.
        assertEquals(0, Color.alpha(pixel(100, 100)));
        // Half of the 25 px brush is 12.5, so the pixel 18 px below the stroke keeps full alpha.
        assertEquals(255, Color.alpha(pixel(100, 118)));
    }

    /** Sends one event of the given fingers, each an id and an x, on the view's middle row. */
    private void fingers(int action, int... idAndX) {
        // idAndX holds one id and one x per finger, so its length is twice the pointer count.
        int n = idAndX.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = idAndX[2 * i];
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = idAndX[2 * i + 1];
            // Every finger shares the middle row, so only the x distances change.
            at[i].y = view.getHeight() / 2;
        }
        // Pointer count n, meta and button state 0, x and y precision 1, and device, edge flags,
        // source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
