/*
 * Tests StickerActivity and StickerView. Before each test, the cut folder is emptied and two
 * identical disc cut-outs are written with fixed modification times, which makes their order in
 * the paste list predictable. open() builds the activity from an intent and keeps it and its
 * StickerView in fields that the helpers and assertions then share, so every test has to open a
 * screen before it touches the paste list or sends touch events. The tests cover pasting, dragging
 * and removing a cut-out; saving the composite; the sticker and text pickers; photo backgrounds;
 * orientation; how the view fits its picture; returning a crop; and a cut folder that cannot be
 * listed.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.ShareActivity;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.sticker.ImageSticker;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * StickerActivity as FrameSelectionScreen opens it in paste mode, on the first frame (solid red)
 * with two saved cut-outs: blue discs on transparent 100x100 squares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerActivityTest {
    /**
     * The expected frame colour. It is only ever compared through assertColor, which allows each
     * channel to differ by up to 15.
     */
    private static final int FRAME_RED = Color.rgb(198, 40, 40);
    /**
     * Absolute paths of the two cut-outs, set again before each test; older has the smaller
     * modification time.
     */
    private String older, newer;
    /**
     * Both fields are assigned only by open().
     */
    private StickerActivity activity;
    private StickerView view;

    @Before
    public void saveCutOuts() throws Exception {
        // listFiles returns null when the path is missing or is not a directory, so the loop
        // guards against it. Clearing leftovers leaves exactly the two cut-outs written below.
        File[] others = new File(AppConfig.cutDirectory).listFiles();
        for (int i = 0; others != null && i < others.length; i++) {
            others[i].delete();
        }
        // The times are 1,000,000 ms and 2,000,000 ms, so newer must be listed first.
        older = saveCutOut("older.png", 1_000_000L);
        newer = saveCutOut("newer.png", 2_000_000L);
    }

    /**
     * Draws a blue disc of radius 50 centred in a transparent 100x100 square. A corner point such
     * as (5, 5) lies about 63.6 px from (50, 50), outside the disc, so it stays transparent.
     */
    private static String saveCutOut(String name, long modified) throws Exception {
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(cut).drawCircle(50, 50, 50, blue);
        File file = new File(AppConfig.cutDirectory, name);
        write(cut, file);
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    /**
     * Creates the parent folders first. PNG keeps the alpha channel that the transparent corners
     * depend on.
     */
    private static void write(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        view = (StickerView) activity.findViewById(R.id.sticker);
    }

    /**
     * The extras open paste mode on frame 0. The paste list fills asynchronously, so the method
     * waits until it holds both cut-outs.
     */
    private void openOnFirstFrame(String cutImgPath) throws InterruptedException {
        open(new Intent().putExtra("frameindex", 0).putExtra("paste_photo", true).putExtra("cutImgPath", cutImgPath)
                .putExtra("frameInfo", FrameFactory.buildFrames(1).get(0)));
        waitFor(() -> pasteList().getChildCount() == 2);
    }

    /**
     * Runs up to 200 rounds of 25 ms, about 5 seconds, idling the main looper before each sleep,
     * and asserts at the end so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private ViewGroup pasteList() {
        return (ViewGroup) activity.findViewById(R.id.containerCategory);
    }

    private void touch(int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState; the events are sent
        // straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aListedCutOutIsPastedMovedAndRemoved() throws InterruptedException {
        openOnFirstFrame(null);
        // Each entry's tag holds the cut-out's path, so the order can be checked by path.
        assertEquals(newer, pasteList().getChildAt(0).getTag());
        assertEquals(older, pasteList().getChildAt(1).getTag());

        pasteList().getChildAt(0).performClick();
        PhotoPlacement pasted = (PhotoPlacement) view.getImages().get(0);
        float x = pasted.getCenterX(), y = pasted.getCenterY();
        // A freshly pasted cut-out is centred horizontally, within 1 px.
        assertEquals(view.getWidth() / 2f, x, 1);

        // A drag of (+30, +20) must move the cut-out's centre by the same amount, within half a
        // pixel.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(MotionEvent.ACTION_UP, x + 30, y + 20);
        assertEquals(x + 30, pasted.getCenterX(), 0.5);
        assertEquals(y + 20, pasted.getCenterY(), 0.5);

        // A tap without movement on the placed cut-out opens a confirmation dialog, and its Yes
        // button removes the cut-out.
        touch(MotionEvent.ACTION_DOWN, x + 30, y + 20);
        touch(MotionEvent.ACTION_UP, x + 30, y + 20);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(0, view.getImages().size());

        // With nothing placed, Save is refused.
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        assertEquals(activity.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Closing the notice hides its panel as INVISIBLE rather than GONE, and Done finishes the
        // activity.
        activity.findViewById(R.id.imageButtonActivityStickerCloseNotification).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayoutActivityStickerInfo).getVisibility());
        activity.findViewById(R.id.imageButtonIcDone).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesTheBackgroundWithTheGivenCutOutAndOpensShare() throws InterruptedException {
        // With older given as cutImgPath, exactly one image is placed when the screen opens.
        openOnFirstFrame(older);
        assertEquals(1, view.getImages().size());
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String saved = share.getStringExtra("imageUrl");
        // The saved file's name starts with the directory_Name string.
        assertTrue(new File(saved).getName().startsWith(activity.getString(R.string.directory_Name)));
        Bitmap picture = BitmapFactory.decodeFile(saved);
        // The centre of the picture must show the blue disc. A point 45 px up and to the left of
        // it is about 63.6 px away, outside the disc's radius of 50 when the disc keeps its size.
        int cx = picture.getWidth() / 2, cy = picture.getHeight() / 2;
        assertColor(Color.BLUE, picture.getPixel(cx, cy));
        // The disc's square is transparent at its corners, so the frame shows through there.
        assertColor(FRAME_RED, picture.getPixel(cx - 45, cy - 45));
        // (5, 5) is near the picture's corner, where only the frame is drawn.
        assertColor(FRAME_RED, picture.getPixel(5, 5));
    }

    @Test
    public void stickersAndTextAreEachAskedForOnceAndPlaced() throws InterruptedException {
        openOnFirstFrame(null);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.tv_addStickers).performClick();
        ShadowActivity.IntentForResult stickers = shadow.getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), stickers.intent.getComponent().getClassName());
        ArrayList<String> uris = new ArrayList<>();
        uris.add("file://" + older);
        shadow.receiveResult(stickers.intent, Activity.RESULT_OK, new Intent().putExtra("StickerpathList", uris));

        activity.findViewById(R.id.tv_addtext).performClick();
        ShadowActivity.IntentForResult text = shadow.getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), text.intent.getComponent().getClassName());
        // Because no second start is queued, each button started exactly one picker.
        assertNull(shadow.getNextStartedActivityForResult());
        // The text result gives a plain path under "textimgurl".
        shadow.receiveResult(text.intent, Activity.RESULT_OK, new Intent().putExtra("textimgurl", newer));

        assertEquals(2, view.getImages().size());
        // Both the sticker and the text are placed as ImageSticker objects, in the order their
        // results arrived.
        assertTrue(view.getImages().get(0) instanceof ImageSticker);
        assertTrue(view.getImages().get(1) instanceof ImageSticker);
    }

    @Test
    public void theUsersPhotoIsTheBackground() throws Exception {
        openOnYellowPhoto("background.png", new Intent().putExtra("paste_photo", true));
        // (100, 150) is the middle of the 200x300 yellow photo.
        assertColor(Color.YELLOW, view.getBitmap().getPixel(100, 150));
    }

    private void openOnYellowPhoto(String name, Intent intent) throws Exception {
        // Writes a 200x300 yellow photo to the output folder, opens the screen with it as "url"
        // and waits until the view has a bitmap.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        File file = new File(AppConfig.outputDirectory, name);
        write(photo, file);
        open(intent.putExtra("url", file.getAbsolutePath()));
        waitFor(() -> view.getBitmap() != null);
    }

    private static void assertColor(int expected, int actual) {
        // Compares red, green and blue separately, each within 15, and ignores alpha. For example,
        // an expected red of 198 accepts 190 but rejects 182. On failure the message shows the
        // actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void aWideFrameInCollageModeTurnsTheScreenToLandscape() throws Exception {
        // The frame is 300x200, wider than it is tall.
        Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        File file = new File(AppConfig.outputDirectory, "wide.png");
        write(wide, file);
        ImageLoader.getInstance().getDiskCache().save("file://" + file.getAbsolutePath(), wide);
        open(new Intent().putExtra("url", file.getAbsolutePath()).putExtra("iscollage", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void theViewRefitsItsPictureAndPlacesTheLastSticker() {
        // A StickerView built outside any activity; layout() gives it a size of 480x800 without a
        // measure pass.
        StickerView fresh = new StickerView(RuntimeEnvironment.getApplication());
        fresh.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        fresh.setBitmapOrientation(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        fresh.draw(canvas);
        // In the default mode, the 300x200 picture drawn in the 480x800 view reaches past the left
        // edge. With setMode(true) it spans the width exactly, from 0 to 480.
        assertTrue(fresh.imageRect.left < 0);
        fresh.setMode(true);
        fresh.draw(canvas);
        assertEquals(0, fresh.imageRect.left);
        assertEquals(480, fresh.imageRect.right);

        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ImageSticker last = new ImageSticker(square, fresh.getResources());
        fresh.addSticker(new ImageSticker(square, fresh.getResources()));
        fresh.addSticker(last);
        // Only the last sticker is checked. Its expected centre, (120, 220), equals the given
        // point plus half of the 40x40 size: 100 + 20 and 200 + 20.
        fresh.placeAt(RuntimeEnvironment.getApplication(), false, new int[]{100, 200});
        assertEquals(120, last.getCenterX(), 0.5);
        assertEquals(220, last.getCenterY(), 0.5);
    }

    @Test
    public void aConfirmedCropHandsBackTheSavedPicture() throws Exception {
        openOnYellowPhoto("crop.png", new Intent().putExtra("result return", true));
        // Drawing once fills in imageRect, which the crop rectangle below is built from.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // A 100x100 square centred on the picture, so every pixel of the crop is yellow.
        RectF rect = new RectF(view.imageRect.centerX() - 50, view.imageRect.centerY() - 50,
                view.imageRect.centerX() + 50, view.imageRect.centerY() + 50);
        Path path = new Path();
        path.addRect(rect, Path.Direction.CW);
        // The path is passed to onPathCreated directly, with no touch drawing, together with an
        // empty list.
        activity.onPathCreated(rect, path, new ArrayList<>());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button_done) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_done).performClick();
        waitFor(activity::isFinishing);
        // The cropped file's path comes back in the result extra "path".
        String saved = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertColor(Color.YELLOW, BitmapFactory.decodeFile(saved).getPixel(10, 10));
        assertEquals(activity.getString(R.string.text_cut_photo_copied_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCutFolderThatCannotBeListedLeavesThePasteListEmpty() throws Exception {
        // Copies the older cut-out elsewhere first, because the cut folder is then replaced by a
        // plain file of the same name that cannot be listed.
        File cuts = new File(AppConfig.cutDirectory), given = new File(AppConfig.outputDirectory, "given.png");
        write(BitmapFactory.decodeFile(older), given);
        new File(older).delete();
        new File(newer).delete();
        cuts.delete();
        cuts.createNewFile();
        try {
            open(new Intent().putExtra("frameindex", 0).putExtra("paste_photo", true).putExtra("cutImgPath", given.getPath())
                    .putExtra("frameInfo", FrameFactory.buildFrames(1).get(0)));
            waitFor(() -> view.getImages().size() == 1);
            // The given cut-out is still placed, while the paste list stays empty.
            assertEquals(0, pasteList().getChildCount());
        } finally {
            // Removes the plain file so that the next test's write can create the cut folder
            // again; while a file holds that path, no file can be created under it.
            cuts.delete();
        }
    }
}
