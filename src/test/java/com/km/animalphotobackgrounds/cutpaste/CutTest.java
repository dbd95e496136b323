/*
 * Robolectric tests, run with native graphics, that drive CutActivity on a generated photo and
 * then check the cut-out files and the screens that open them. startCut writes the photo and waits
 * for CutView to load it. touch, loop and the toolbar buttons then feed the view. waitForOpened
 * and savedFiles collect the started intent and the three files one cut produces: the trimmed
 * sticker in the cut folder, plus the cropped and original images in the advanced folder, all
 * sharing one base name. writeCut writes those three files directly for the gallery and
 * display-screen tests. The static CutActivity.resultReady flag is shared by all tests, so the
 * test that clears it sets it back in a finally block.
 */
package com.km.animalphotobackgrounds.cutpaste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.animalphotobackgrounds.FrameSelectionScreen;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.AdvancedImageDisplayScreen;
import com.km.animalphotobackgrounds.cutpaste.util.utils.AppConfig;
import com.km.animalphotobackgrounds.cutpaste.util.utils.CutActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.CutView;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EditActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EditGalleryActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EffectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Cutting a shape out of a photo (a red disc of radius 100 in the middle of a white 480x640 photo,
 * shown 1:1 in the CutView) and the screens of the saved cut-outs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CutTest {
    /**
     * Set by startCut and by the failing smart-cut test; touch sends its events to cutView.
     */
    private CutActivity activity;
    private CutView cutView;
    /** The disc's centre in CutView coordinates. */
    private final float cx = 240, cy = 372;

    /**
     * Runs before every test, so leftover files cannot break the empty-folder check in
     * tinyOrOffPhotoAreaIsRefused or the item count in the gallery test.
     */
    @Before
    public void emptyCutFolders() {
        for (String dir : new String[]{AppConfig.cutDirectory, AppConfig.advanceCutDirectory}) {
            File[] files = new File(dir).listFiles();
            // listFiles returns null while a folder does not exist yet, and the loop condition
            // allows for that.
            for (int i = 0; files != null && i < files.length; i++) files[i].delete();
        }
    }

    @Test
    public void smartCutLoopCutsTheShapeOutOnATransparentBackgroundAndOpensIt() throws Exception {
        startCut();
        // A tap is too small to cut: it is dropped, so the loop alone is cut.
        touch(MotionEvent.ACTION_DOWN, cx, cy - 250);
        touch(MotionEvent.ACTION_UP, cx, cy - 250);
        // A radius of 108 keeps the loop 8 px outside the disc's edge, so every red pixel falls
        // inside it.
        loop(108);
        Intent opened = waitForOpened();
        Bitmap[] files = savedFiles(opened);
        // savedFiles returns sticker, cropped and original in that order, so index 1 is the
        // cropped image, read here in photo coordinates.
        Bitmap cut = files[1];
        save(cut, "smartcut");
        assertEquals(480, cut.getWidth());
        // The original is saved in the cut's box (the photo's area), so the two line up when edited.
        assertEquals(cut.getHeight(), files[2].getHeight());
        // In photo coordinates, 320 - 80 = 240 is 80 px from the centre and inside the disc. 320 -
        // 130 = 190 is 130 px away, past both the disc (100) and the loop (108), so it must be
        // transparent.
        assertEquals(Color.RED, cut.getPixel(240, 320));
        assertEquals(Color.RED, cut.getPixel(240, 320 - 80));
        assertEquals(0, Color.alpha(cut.getPixel(240, 320 - 130)));
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
        // The sticker is the same cut trimmed to its content: about the disc's size.
        Bitmap sticker = files[0];
        // The disc spans 200 px and the loop 216, and the strict bounds accept a width between 200
        // and 260.
        assertTrue(sticker.getWidth() > 200 && sticker.getWidth() < 260);
        assertEquals(Color.RED, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        assertEquals(0, Color.alpha(sticker.getPixel(1, 1)));

        // Builds the display screen from the very intent CutActivity sent. waitFor keeps idling
        // the main looper until the image view gets its drawable.
        AdvancedImageDisplayScreen screen = Robolectric.buildActivity(AdvancedImageDisplayScreen.class, opened).setup().get();
        ImageView shown = screen.findViewById(R.id.imageview_showimage);
        waitFor(() -> shown.getDrawable() != null);
        Bitmap shownBitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(Color.RED, shownBitmap.getPixel(shownBitmap.getWidth() / 2, shownBitmap.getHeight() / 2));

        // onClickTools opens the options popup; the paste and edit handlers below are then called
        // directly with a null view.
        screen.onClickTools(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.popupLayoutOption).getVisibility());
        screen.onPasteClick(null);
        // getNextStartedActivity takes the intent off the queue, so the onEdit check below sees
        // the edit intent and not this one.
        Intent paste = shadowOf(screen).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), paste.getComponent().getClassName());
        assertEquals(opened.getStringExtra("imgPath"), paste.getStringExtra("cutImgPath"));
        assertTrue(paste.getBooleanExtra("paste_photo", false));
        screen.onEdit(null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(opened.getStringExtra("imgPath"), edit.getStringExtra("editimagepath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void exactCircleAndSquareCutsSaveTheMarkedPart() throws Exception {
        int[] buttons = {R.id.imageButtonIcExactCut, R.id.imageButtonIcCircleCut, R.id.imageButtonIcSquareCut};
        // Outside the disc but inside all three marks; inside only the square; outside all.
        boolean[] keepsSquareCorner = {false, false, true};
        for (int i = 0; i < buttons.length; i++) {
            startCut();
            activity.findViewById(buttons[i]).performClick();
            // Only the exact cut needs a drawn outline; the circle and square modes are saved
            // without any touch.
            if (i == 0) loop(150);
            draw();
            activity.findViewById(R.id.imageButtonIcSave).performClick();
            // The dialog's next button is polled for, because Save does not show it synchronously.
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.button_next) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_next).performClick();
            Bitmap cut = savedFiles(waitForOpened())[1];
            save(cut, "cut" + i);
            // Here the cut is read in CutView coordinates. (240, 372) is the disc's centre, and
            // (240, 242) is 130 px above it, on white photo inside every mark. (70, 202) lies 170
            // px left of and above the centre, inside only the square. (5, 60) lies outside all
            // marks.
            assertEquals(Color.RED, cut.getPixel((int) cx, (int) cy));
            assertEquals(Color.WHITE, cut.getPixel((int) cx, (int) cy - 130));
            assertEquals(keepsSquareCorner[i], Color.alpha(cut.getPixel((int) cx - 170, (int) cy - 170)) == 255);
            assertEquals(0, Color.alpha(cut.getPixel(5, 60)));
        }
    }

    @Test
    public void tinyOrOffPhotoAreaIsRefused() throws Exception {
        startCut();
        activity.findViewById(R.id.imageButtonIcExactCut).performClick();
        // A 5 px diagonal drag encloses almost no area, so Save answers at once with the
        // select-some-area toast.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 105, 105);
        touch(MotionEvent.ACTION_UP, 105, 105);
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        assertEquals(activity.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());

        // reset clears the drawn path, so the second outline starts fresh.
        cutView.reset();
        // A 100x30 box at view y 10..40 lies wholly above the photo, whose top sits at y 52 (372 -
        // 320). Its overlap with the photo is therefore empty.
        touch(MotionEvent.ACTION_DOWN, 100, 10);
        touch(MotionEvent.ACTION_MOVE, 200, 10);
        touch(MotionEvent.ACTION_MOVE, 200, 40);
        touch(MotionEvent.ACTION_UP, 100, 40);
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        String tooSmall = activity.getString(R.string.text_too_small_area_to_cut);
        // This refusal arrives later, so the toast is polled for; after it there must be no
        // next-button dialog and no saved file.
        waitFor(() -> tooSmall.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_next));
        assertEquals(0, new File(AppConfig.cutDirectory).list().length);
    }

    @Test
    public void advancedScreenDeletesACutOutWithItsSiblingsAndMovesAnother() throws Exception {
        // The sticker and its two siblings share the base name 1000.
        File[] first = writeCut(1000L);
        AdvancedImageDisplayScreen screen = openAdvanced(first[0]);
        screen.onDelete(null);
        answerYes();
        // Confirming the delete removes all three files, not only the sticker the screen shows.
        for (File f : first) assertFalse(f.getName(), f.exists());
        assertTrue(screen.isFinishing());

        // Under the public DCIM folder, creates one folder holding two files and a folder named
        // Holiday holding one. After the move, the sticker must be gone from the cut folder and
        // present in Holiday under the same file name.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        for (String name : new String[]{"Facebook/a", "Facebook/b", "Holiday/c"}) {
            new File(dcim, name).getParentFile().mkdirs();
            new File(dcim, name).createNewFile();
        }
        File[] second = writeCut(2000L);
        openAdvanced(second[0]).onMoveGallery(null);
        answerYes();
        assertFalse(second[0].exists());
        assertTrue(new File(dcim, "Holiday/" + second[0].getName()).exists());
    }

    @Test
    public void editGalleryListsCutOutsNewestFirstAndClosesWhenEmpty() throws Exception {
        // writeCut also sets each file's last-modified time to its name's number, so newest-first
        // order can be checked against these two values.
        File older = writeCut(1000000000000L)[0];
        File newer = writeCut(1400000000000L)[0];
        EditGalleryActivity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer.getPath(), ((EffectItem) grid.getAdapter().getItem(0)).getPath());
        assertEquals(older.getPath(), ((EffectItem) grid.getAdapter().getItem(1)).getPath());
        View row = grid.getAdapter().getView(0, null, grid);
        // The row label is the newer time formatted with the pattern MMM dd hh:mm aaa, in the
        // default locale and time zone.
        assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(1400000000000L)),
                ((TextView) row.findViewById(R.id.text)).getText().toString());
        ImageView thumb = row.findViewById(R.id.image);
        // The thumbnail is set after the row is built, so the test polls for it before clicking.
        waitFor(() -> thumb.getDrawable() != null);
        grid.performItemClick(row, 0, 0);
        assertEquals(newer.getPath(), shadowOf(gallery).getNextStartedActivity().getStringExtra("imgPath"));

        // With both cut-outs deleted, a new gallery finishes itself right after setup.
        older.delete();
        newer.delete();
        assertTrue(Robolectric.buildActivity(EditGalleryActivity.class).setup().get().isFinishing());
    }

    /** Starts CutActivity on the photo the way CutPasteFrames and Start send it. */
    private void startCut() throws Exception {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawCircle(240, 320, 100, red);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("url", file.getPath()).putExtra("iscut", true)
                .putExtra("licence", (String) null).putExtra("iscollage", false);
        activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        cutView = activity.findViewById(R.id.sticker);
        // The photo loads in the background, so startCut polls until CutView holds a bitmap. It
        // then runs one draw pass, which the clipping test shows is where the view places the
        // photo.
        waitFor(() -> cutView.getBitmap() != null);
        draw();
    }

    private void draw() {
        // Draws the view onto a throwaway bitmap of its own size, running its onDraw outside any
        // window.
        cutView.draw(new Canvas(Bitmap.createBitmap(cutView.getWidth(), cutView.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, double x, double y) {
        // Down time, event time and meta state are all 0. The event is recycled right after
        // dispatch, since obtain hands out pooled instances.
        MotionEvent event = MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0);
        cutView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws a loop of the given radius around the disc, lifting the finger just before its start. */
    private void loop(double r) {
        // Starts at angle 0, to the right of the centre, and makes 35 moves at 10-degree steps up
        // to 350. Because y grows downward, the loop runs clockwise on screen.
        touch(MotionEvent.ACTION_DOWN, cx + r, cy);
        for (int deg = 10; deg <= 350; deg += 10) {
            touch(MotionEvent.ACTION_MOVE, cx + r * Math.cos(Math.toRadians(deg)), cy + r * Math.sin(Math.toRadians(deg)));
        }
        // The up event repeats the last move's point, so the path stops 10 degrees short of where
        // it began.
        touch(MotionEvent.ACTION_UP, cx + r * Math.cos(Math.toRadians(350)), cy + r * Math.sin(Math.toRadians(350)));
    }

    /** Waits for CutActivity to open AdvancedImageDisplayScreen. */
    private Intent waitForOpened() throws Exception {
        // peek leaves the intent queued; the get on the next line then takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedImageDisplayScreen.class.getName(), opened.getComponent().getClassName());
        // CutActivity must finish itself once it opens the display screen.
        assertTrue(activity.isFinishing());
        return opened;
    }

    /** The sticker the screen was opened with and its two siblings, once all three are written. */
    private Bitmap[] savedFiles(Intent opened) throws Exception {
        String sticker = opened.getStringExtra("imgPath");
        assertTrue(sticker, sticker.startsWith(AppConfig.cutDirectory) && sticker.endsWith("_trimmed.png"));
        // For example, .../1234_trimmed.png gives base 1234, whose siblings are 1234_cropped.png
        // and 1234_original.png in the advanced folder.
        String base = new File(sticker).getName().replace("_trimmed.png", "");
        String[] paths = {sticker, AppConfig.advanceCutDirectory + "/" + base + "_cropped.png",
                AppConfig.advanceCutDirectory + "/" + base + "_original.png"};
        Bitmap[] bitmaps = new Bitmap[3];
        // Decoding waits for the static CutActivity.resultReady flag, the same flag
        // editWaitsForTheCutBehindOneLoadingDialog drives by hand.
        waitFor(() -> CutActivity.resultReady);
        for (int i = 0; i < 3; i++) {
            bitmaps[i] = BitmapFactory.decodeFile(paths[i]);
            assertNotNull(paths[i], bitmaps[i]);
        }
        return bitmaps;
    }

    /** Writes a cut-out named by its time the way CutActivity saves it, with its two siblings. */
    private File[] writeCut(long ms) throws Exception {
        File[] files = {new File(AppConfig.cutDirectory, ms + "_trimmed.png"),
                new File(AppConfig.advanceCutDirectory, ms + "_cropped.png"),
                new File(AppConfig.advanceCutDirectory, ms + "_original.png")};
        // All three files get the same 40x40 solid red PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (File f : files) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The time is set after the stream closes, so the write cannot replace it; the gallery
            // test's ordering relies on it.
            f.setLastModified(ms);
        }
        return files;
    }

    private AdvancedImageDisplayScreen openAdvanced(File sticker) {
        return Robolectric.buildActivity(AdvancedImageDisplayScreen.class,
                new Intent().putExtra("imgPath", sticker.getPath())).setup().get();
    }

    private static void answerYes() {
        // Presses the latest alert's positive button, then idles the main looper so work posted by
        // its handler runs before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist; the tests never read these copies back.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 1500 times, idling the main looper and sleeping 20 ms each round, about 30 s
        // in all. It then checks once more, so a timeout fails with "timed out".
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    @Test
    public void aWidePhotoShownAfterATallOneFillsTheWidth() throws Exception {
        startCut();
        Bitmap tall = Bitmap.createBitmap(100, 1000, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
        // Shown, saved whole and saved cut: each places the wide photo the same way.
        for (int i = 0; i < 3; i++) {
            // Showing the tall photo first leaves its placement in the view; each pass checks that
            // the wide photo replaces it, whether drawn, saved whole or saved cut.
            cutView.setImage(tall);
            draw();
            cutView.setImage(wide);
            if (i == 0) draw(); else if (i == 1) cutView.getViewSizeImage(); else cutView.getViewSizeCroppedImage();
            // 960x640 fitted to the 480 px width becomes 480x320. Centred on y 372, its top is 372
            // - 160 = 212 and its bottom 532.
            assertEquals(new Rect(0, 212, 480, 532), cutView.getClippingRect());
        }
    }

    /** A photo so wide that it shows as a line: its cut fails and is dropped, and the screen waits for another. */
    @Test
    @Config(qualifiers = "w480dp-h801dp-mdpi")
    public void aSmartCutThatFailsIsDropped() throws Exception {
        // A 4800x2 photo fitted to a 480 px width is 0.2 px tall.
        Bitmap photo = Bitmap.createBitmap(4800, 2, Bitmap.Config.ARGB_8888);
        File file = new File(Environment.getExternalStorageDirectory(), "strip.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Robolectric.buildActivity(CutActivity.class, new Intent().putExtra("url", file.getPath())).setup().get();
        cutView = activity.findViewById(R.id.sticker);
        waitFor(() -> cutView.getBitmap() != null);
        draw();
        loop(108);
        String select = activity.getString(R.string.msg_select_some_Area);
        waitFor(() -> select.equals(ShadowToast.getTextOfLatestToast()));
        // The dropped cut leaves an empty edge path and the activity still open.
        assertTrue(cutView.getEdgePath().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editWaitsForTheCutBehindOneLoadingDialog() throws Exception {
        AdvancedImageDisplayScreen screen = openAdvanced(writeCut(3000L)[0]);
        // Counts the dialogs already shown, so the check below sees exactly one added.
        int shown = ShadowDialog.getShownDialogs().size();
        // With the static flag cleared, onEdit has to wait as if a cut were still being saved.
        CutActivity.resultReady = false;
        try {
            screen.onEdit(null);
            // Five single tasks let the wait show its dialog without running the main looper
            // freely.
            for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            CutActivity.resultReady = true;
            // Runs up to 20 tasks after the flag is set, stopping as soon as the screen finishes.
            for (int i = 0; i < 20 && !screen.isFinishing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(EditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Sets the flag back even if an assertion fails, because the static value outlives
            // this test and savedFiles waits on it.
            CutActivity.resultReady = true;
        }
    }
}
