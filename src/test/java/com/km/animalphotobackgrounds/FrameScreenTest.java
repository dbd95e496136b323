/*
 * Holds the frame-editor tests shared by the portrait and landscape screens; each subclass
 * supplies the screen class, its entry extras, the view's button and image lists, and the expected
 * first-slot position. Every test begins with start, which sets activity and drawView; tap,
 * placePhoto, addSticker and render read those fields, so calling them before start fails. Outside
 * activities such as the gallery, sticker library and text-art screen are not run. The test checks
 * the intent the screen started and feeds back a result with receiveResult, then uses settle to
 * wait out any background work marked by a progress dialog. Checks are made on pixels of the view
 * drawn into a bitmap.
 */
package com.km.animalphotobackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.flickr.PhotoLicenseActivity;
import com.km.animalphotobackgrounds.textoverimageview.BitmapSticker;
import com.km.animalphotobackgrounds.textoverimageview.PhotoPlacement;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The frame screens' jobs, each run from the screen: EditScreenTest and EditLandscapeScreenTest
 * start their screen and name its view's add-photo buttons.
 */
public abstract class FrameScreenTest {
    /**
     * The same ARGB value is written into the photo and compared with drawn pixels, so a fully
     * covering photo gives an exact match.
     */
    static final int PHOTO = 0xff2050e0;
    /**
     * Replaced on every start call; a second start in one test points both fields at the new
     * screen.
     */
    Activity activity;
    View drawView;

    /**
     * The editor activity class that start builds.
     */
    abstract Class<? extends Activity> screen();

    /** The extras the screen's real caller sends. */
    abstract Intent entry() throws Exception;

    /**
     * The view's add-photo buttons; index 0 is the first slot, whose bounds and locked flag the
     * tests read.
     */
    abstract List<BitmapSticker> buttons();

    /**
     * The view's live list of drawn items; tests check whether it holds PhotoPlacement entries.
     */
    abstract List<Object> images();

    /** Where the frame's first circle lies in the view, by the frame's own numbers. */
    abstract PointF frameSlot();

    /** Writes a photo of one colour, the given size, into external storage. */
    static String writePhoto(String name, int color, int width, int height) throws Exception {
        // A solid fill gives every pixel the same value, so any pixel of the decoded picture can
        // be checked.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        // Reusing a name overwrites the earlier file; the absolute path is what screens receive as
        // a path or url extra.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the main looper until no progress dialog shows (background tasks done). */
    static void settle() throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, after which it returns without failing,
        // so a stuck dialog surfaces as a later assertion.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // Only the most recently created dialog is checked; an earlier dialog still showing is
            // not waited for.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            // Sleeps on the test thread so a background thread can finish and post its result
            // before the next idle.
            Thread.sleep(50);
        }
    }

    void start(Intent intent) throws Exception {
        // setup drives create, start and resume, so the screen is laid out when settle begins.
        activity = Robolectric.buildActivity(screen(), intent).setup().get();
        settle();
        // drawView is looked up after settle, which clears any loading dialog first.
        drawView = activity.findViewById(R.id.drawView);
        render();
    }

    Bitmap render() {
        // The bitmap has the view's size, so pixel coordinates in tests are view coordinates; a
        // view of zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        drawView.draw(new Canvas(bitmap));
        return bitmap;
    }

    static MotionEvent touch(int action, float x, float y) {
        // Single-pointer event with down and event times of 0 and no meta state; enough for the
        // view's hit tests.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    void tap(float x, float y) {
        // A down and an up at the same point with no move in between, which the view treats as a
        // tap.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** Taps the first slot's add-photo button, picks a photo in the gallery; gives the slot's centre. */
    PointF placePhoto() throws Exception {
        String photo = writePhoto("photo.png", PHOTO, 900, 600); // decoded at 300x200, smaller than the slot
        // The centre of the first button's bounds is both the touch point and the returned slot
        // centre, which tests compare with frameSlot.
        PointF slot = new PointF(buttons().get(0).bounds.centerX(), buttons().get(0).bounds.centerY());
        // Only a down is sent: the screen must start the gallery on the press itself.
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slot.x, slot.y));
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        // The result is delivered with request code 1, which the screen must use for the
        // slot-photo pick.
        assertEquals(1, gallery.requestCode);
        // receiveResult matches the recorded intent and calls the screen's onActivityResult with
        // the path extra.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo));
        // Waits for the photo to be decoded and placed before the caller checks pixels.
        settle();
        return slot;
    }

    /** Adds a sticker of the given colour as the library returns it; gives its expected centre. */
    PointF addSticker(int color) throws Exception {
        String sticker = writePhoto("sticker.png", color, 120, 120);
        activity.findViewById(R.id.tv_addStickers).performClick();
        ShadowActivity.IntentForResult library = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StickerCategoryActivity.class.getName(), library.intent.getComponent().getClassName());
        // 1001 is the request code under which the screen expects the sticker library's result.
        assertEquals(1001, library.requestCode);
        // The library returns a list of file URI strings under StickerpathList; here it has one
        // entry.
        shadowOf(activity).receiveResult(library.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "StickerpathList", new ArrayList<>(Collections.singletonList(Uri.fromFile(new File(sticker)).toString()))));
        // Expected centre of the new sticker, with 60 being half its 120-pixel size. For a view
        // 900 high: 900 / 3 - 40 + 60 = 320.
        return new PointF(drawView.getWidth() / 2f, drawView.getHeight() / 3 - 40 + 60);
    }

    static int transparentPixels(Bitmap bitmap) {
        // One int per pixel, filled row by row with a stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // Only fully transparent pixels count; partly transparent edge pixels do not.
            count += Color.alpha(pixel) == 0 ? 1 : 0;
        }
        return count;
    }

    /**
     * Depth-first search returning the first view of the type whose text equals the text exactly,
     * or null.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // type must be a TextView subclass; the cast runs only after isInstance succeeds.
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) {
            return type.cast(view);
        }
        // The instanceof test in the condition makes a leaf view skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aShapeButtonRecutsTheSlotsWithItsMask() throws Exception {
        start(entry());
        // The baseline is the transparent area of the default circle cut-outs, before any shape is
        // chosen.
        int circle = transparentPixels(render());
        activity.findViewById(R.id.txtView_shapeSelection).performClick();
        ViewGroup shapes = activity.findViewById(R.id.layoutShapeselection);
        assertEquals(View.VISIBLE, shapes.getVisibility());
        shapes.getChildAt(2).performClick(); // star
        settle();
        int star = transparentPixels(render());
        // The star must still cut something, but less than 70% of the circle's area. With 10000
        // circle pixels, the star must fall between 1 and 6999.
        assertTrue("star " + star + " circle " + circle, star > 0 && star < circle * 0.7);
        // Picking a shape also closes the shape panel.
        assertEquals(View.GONE, shapes.getVisibility());
    }

    @Test
    public void aPickedPhotoShowsClippedInTheTappedSlot() throws Exception {
        start(entry());
        PointF slot = placePhoto();
        // Allows 2 pixels of rounding between the button's bounds and the frame's scaled numbers.
        assertEquals(frameSlot().x, slot.x, 2);
        assertEquals(frameSlot().y, slot.y, 2);
        Bitmap view = render();
        assertEquals(PHOTO, view.getPixel((int) slot.x, (int) slot.y));
        // The photo takes the box fitted over the slot, so it fills the slot beyond its decoded size.
        assertEquals(PHOTO, view.getPixel((int) slot.x, (int) slot.y - 120));
        // The photo is wider than the slot; beside the slot the frame still shows.
        assertNotEquals(PHOTO, view.getPixel((int) slot.x, (int) (slot.y + drawView.getHeight() / 4)));
        // A filled slot locks its button, and the shape choice is hidden once a photo is placed.
        assertTrue(buttons().get(0).locked);
        assertEquals(View.GONE, activity.findViewById(R.id.txtView_shapeSelection).getVisibility());
    }

    @Test
    public void aStickerFromTheLibraryIsAddedToTheView() throws Exception {
        start(entry());
        PointF at = addSticker(Color.GREEN);
        // The sticker is a solid 120x120 block, so its expected centre shows the exact colour.
        assertEquals(Color.GREEN, render().getPixel((int) at.x, (int) at.y));
    }

    @Test
    public void aTextImageFromTextArtIsAddedToTheView() throws Exception {
        start(entry());
        String text = writePhoto("text.png", Color.MAGENTA, 200, 80);
        activity.findViewById(R.id.tv_addtext).performClick();
        ShadowActivity.IntentForResult textArt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextArtLibActivity.class.getName(), textArt.intent.getComponent().getClassName());
        assertEquals(1100, textArt.requestCode);
        shadowOf(activity).receiveResult(textArt.intent, Activity.RESULT_OK, new Intent().putExtra("textimgurl", text));
        // Expected inside the 200x80 text image, 40 being half its height; 80 / 3 is integer
        // division, giving 26. For a view 900 high: 300 - 26 + 40 = 314.
        int y = drawView.getHeight() / 3 - 80 / 3 + 40;
        assertEquals(Color.MAGENTA, render().getPixel(drawView.getWidth() / 2, y));
    }

    @Test
    public void aFreehandStrokeDrawsWithThePickedBrush() throws Exception {
        start(entry());
        activity.findViewById(R.id.tv_drawonimage).performClick();
        ViewGroup colors = activity.findViewById(R.id.colorRelative);
        // The brush panel must hold one child, which contains the OK button that confirms the
        // brush.
        assertEquals(1, colors.getChildCount());
        find(colors, Button.class, "OK").performClick();
        // A horizontal stroke from a quarter to three quarters of the width at three quarters of
        // the height; the midpoint pixel must change.
        int y = drawView.getHeight() * 3 / 4;
        int before = render().getPixel(drawView.getWidth() / 2, y);
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, drawView.getWidth() / 4f, y));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, drawView.getWidth() * 3 / 4f, y));
        drawView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, drawView.getWidth() * 3 / 4f, y));
        assertNotEquals(before, render().getPixel(drawView.getWidth() / 2, y));
    }

    @Test
    public void tappingAPlacedPhotoOffersToRemoveItAndItsSlotButtonReturns() throws Exception {
        start(entry());
        PointF slot = placePhoto();
        // Tapping the placed photo's centre opens the option dialog checked below.
        tap(slot.x, slot.y);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.text_choose_your_option), shadowOf(dialog).getTitle().toString());
        // Item 0 removes the photo.
        shadowOf(dialog).clickOnItem(0);
        // Only photo placements must be gone; other items such as stickers could stay.
        for (Object image : images()) {
            assertFalse(image instanceof PhotoPlacement);
        }
        assertFalse(buttons().get(0).locked);
        // 60 pixels below the centre lies inside the slot, which no longer shows the photo.
        assertNotEquals(PHOTO, render().getPixel((int) slot.x, (int) slot.y + 60));
    }

    @Test
    public void saveIsRefusedWithoutAPhotoAndOtherwiseWritesAJpegAndOpensShare() throws Exception {
        // The save is expected in DCIM/Camera, so the folder is made before the screen starts.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        start(entry());
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("Add a photo to the frame before saving.", ShadowToast.getTextOfLatestToast());
        // A refused save starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PointF slot = placePhoto();
        activity.findViewById(R.id.tv_save).performClick();
        // Waits for the save to finish writing before the share intent is read.
        settle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageUrl"));
        assertEquals(camera, saved.getParentFile());
        assertTrue(saved.getName().startsWith(activity.getString(R.string.directory_Name)));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // One pixel up and left of the slot centre; loose channel bounds instead of an exact match
        // allow for JPEG's lossy colours.
        int inSlot = picture.getPixel((int) slot.x - 1, (int) slot.y - 1);
        assertTrue(Integer.toHexString(inSlot), Color.blue(inSlot) > 180 && Color.red(inSlot) < 80);
        // The frame spans the whole picture: no black bar at its side.
        int side = picture.getPixel(0, picture.getHeight() / 2);
        // A channel sum above 150 rules out a near-black pixel at the left edge, halfway down.
        assertTrue(Integer.toHexString(side), Color.red(side) + Color.green(side) + Color.blue(side) > 150);
        // The first content-resolver insert must register the saved file's path in the media
        // store's DATA column.
        assertEquals(saved.getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DATA));

        Activity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        find(shareScreen.getWindow().getDecorView(), Button.class, "Share").performClick();
        // Share is expected to start a chooser whose wrapped intent is a send of the saved file's
        // URI.
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPickedPhotoJoinsTheViewOnTheUiThread() throws Exception {
        start(entry());
        final List<Thread> adders = new ArrayList<>();
        // Records the thread of each add so the test can tell where the picked photo is added.
        List<Object> spy = new ArrayList<Object>() {
            @Override
            public boolean add(Object item) {
                adders.add(Thread.currentThread());
                return super.add(item);
            }
        };
        // Swaps in the spy for whichever declared field holds the very list images() returns;
        // fields inherited from superclasses are not searched.
        for (Field field : drawView.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            // Identity comparison, so images() must hand back the field's own list for the swap to
            // happen.
            if (field.get(drawView) == images()) {
                field.set(drawView, spy);
            }
        }
        placePhoto();
        // Exactly one add, made on the main looper's thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), adders);
    }

    @Test
    public void aCancelledCollagePickAddsNothingAndPickedPhotosAreAdded() throws Exception {
        start(entry());
        // startActivityForResult records this intent so receiveResult can answer it; the screen
        // sees request code 0.
        Intent picker = new Intent("collage");
        activity.startActivityForResult(picker, 0);
        // A cancel with null data must add nothing and must not throw.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(images().isEmpty());
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList(writePhoto("one.png", PHOTO, 300, 300)));
        activity.startActivityForResult(picker, 0);
        // The picked photos come back as a list of paths under the list extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("list", photos));
        settle();
        assertEquals(1, images().size());
        assertTrue(images().get(0) instanceof PhotoPlacement);
        // A successful pick leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theLicenceLinkShowsOnlyWithALicenceAndOpensIt() throws Exception {
        start(entry());
        // With no license extra the licence link stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.licenseView).getVisibility());
        // Starts a second screen, which replaces activity and drawView.
        start(entry().putExtra("license", "CC BY 2.0, photo by A. Fox"));
        activity.findViewById(R.id.licenseView).performClick();
        Intent licence = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), licence.getComponent().getClassName());
        Activity licenceScreen = Robolectric.buildActivity(PhotoLicenseActivity.class, licence).setup().get();
        // The licence screen must show the passed text in a TextView, matched exactly.
        assertTrue(find(licenceScreen.getWindow().getDecorView(), TextView.class, "CC BY 2.0, photo by A. Fox") != null);
    }
}
