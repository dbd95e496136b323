/*
 * Robolectric tests that drive real activities end to end: the settings screen's magnifier toggles
 * and colour picker, the sticker screen saving two creations, the list that shows them, and the
 * display screen's share, copy and delete actions. They work with real PNG files on emulated
 * storage and rely on whatever the app writes there; the second test creates its own cut-out and
 * photo before opening any screen. Slow steps are awaited with waitFor, which sleeps to let other
 * threads run and idles the main looper so posted callbacks are delivered.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.animalphotobackgrounds.MainActivity;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.framework.FrameFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndCreationsTest {

    /**
     * Samples one pixel, at the horizontal middle and row 4 of the toggle's bitmap, so that toggle
     * states can be compared as plain ints without knowing which images they use; only equality
     * between the samples matters. It throws ClassCastException if the ImageView's drawable is not
     * a BitmapDrawable.
     */
    private static int toggleColour(SettingScreen screen, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, 4);
    }

    @Test
    public void magnifierTogglesAndColourPersistAcrossARestart() {
        SettingScreen screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
        // Sampled before any click. The colour is only ever compared with itself: the cut toggle
        // must differ from it after being switched off, and the untouched advanced toggle must
        // still match it after the restart.
        int on = toggleColour(screen, R.id.imageview_checkbox_mgnify_cut);
        screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        assertFalse(PreferenceStore.isCutMagnifyEnabled(screen));
        assertTrue(PreferenceStore.isAdvanceMagnifyEnabled(screen));

        // The tap opens the colour dialog, and the swatch is then found by its content description
        // rather than by its position in the dialog.
        screen.findViewById(R.id.imageview_current_color).performClick();
        clickSwatch(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Color.RED);
        assertEquals(Color.RED, PreferenceStore.getColor(screen));

        // A second instance of the activity, built in the same Robolectric application, sees the
        // preferences the first one stored, so it stands in for a restart and reads every value
        // back from storage.
        SettingScreen again = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertTrue(on != toggleColour(again, R.id.imageview_checkbox_mgnify_cut));
        assertEquals(on, toggleColour(again, R.id.imageview_checkbox_mgnify_adv_edit));
        assertEquals(Color.RED, ((ColorDrawable) again.findViewById(R.id.imageview_current_color).getBackground()).getColor());
    }

    /**
     * Searches the view tree depth first and clicks the first view whose content description is
     * the colour written as eight hex digits with ARGB; for example, Color.RED (0xFFFF0000)
     * becomes "#FFFF0000". A true result ends the search, and false means no view in the tree
     * matched.
     */
    private static boolean clickSwatch(View view, int colour) {
        if (String.format("#%08X", colour).equals(view.getContentDescription())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickSwatch(((ViewGroup) view).getChildAt(i), colour)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes a solid 40x30 PNG, creating the folder first if needed; a file that already has the
     * name is overwritten.
     */
    private static File picture(File folder, String name, int colour) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Polls at most 200 times, 20 ms apart, which is about 4 seconds, and then asserts, so a
     * condition that never holds fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A non-null bitmap in the StickerView means the background finished loading, which has to
     * happen before anything can be pasted onto it.
     */
    private static StickerActivity openStickerScreen(Intent intent) throws InterruptedException {
        StickerActivity screen = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        waitFor(() -> ((StickerView) screen.findViewById(R.id.sticker)).getBitmap() != null);
        return screen;
    }

    private static void save(StickerActivity screen) throws InterruptedException {
        // Clearing the queue first ensures the wait below sees only an activity started by this
        // save, and not an earlier one such as the sticker picker.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(R.id.imageButtonIcSave).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    @Test
    public void picturesSavedFromTheStickerScreenAreListedNewestFirstAndOpenInTheDisplayScreen() throws Exception {
        File cutOut = picture(new File(AppConfig.cutDirectory), "cut.png", Color.BLUE);
        // A frame with two pasted cut-outs: the one it opens with and one tapped in the paste list.
        StickerActivity frame = openStickerScreen(new Intent().putExtra("frameindex", 0).putExtra("paste_photo", true)
                .putExtra("cutImgPath", cutOut.getAbsolutePath()).putExtra("frameInfo", FrameFactory.buildFrames(1).get(0)));
        StickerView frameView = (StickerView) frame.findViewById(R.id.sticker);
        // The cut-out passed as cutImgPath is placed asynchronously, so the count is awaited
        // before the paste list is tapped.
        waitFor(() -> frameView.getImages().size() == 1);
        ((ViewGroup) frame.findViewById(R.id.containerCategory)).getChildAt(0).performClick();
        // Tapping a paste-list entry adds a second image at once, without waiting.
        assertEquals(2, frameView.getImages().size());
        save(frame);
        // Creations are named by the second.
        Thread.sleep(1000);
        // A photo with a sticker.
        File photo = picture(Environment.getExternalStorageDirectory(), "photo.png", Color.YELLOW);
        // The second creation uses a yellow photo as its background. This is what later lets the
        // newest entry be recognised by a pixel.
        StickerActivity onPhoto = openStickerScreen(new Intent().putExtra("url", photo.getAbsolutePath()).putExtra("paste_photo", true));
        onPhoto.findViewById(R.id.tv_addStickers).performClick();
        shadowOf(onPhoto).receiveResult(shadowOf(onPhoto).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", new ArrayList<>(Arrays.asList("file://" + cutOut))));
        save(onPhoto);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calling the handler with a null view starts the list screen, and its intent is passed on
        // to the activity built next.
        main.onCreations(null);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        // Two saves at least a second apart must give two separate entries.
        assertEquals(2, grid.getAdapter().getCount());
        TextView label = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text);
        // The label must be a capitalised three-letter month, a two-digit day and a 12-hour time
        // with AM or PM. The assertion message carries the actual text so a mismatch can be seen.
        assertTrue(label.getText().toString(), label.getText().toString().matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d [AP]M"));
        // The labels stand on the dark bg_main.
        assertTrue(Color.luminance(label.getCurrentTextColor()) > 0.5f);
        // Position 0 must be the newest creation. Its yellow background, checked at (2, 2) below,
        // shows that the list is ordered newest first.
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageDisplayScreen.class.getName(), open.getComponent().getClassName());
        ImageDisplayScreen shown = Robolectric.buildActivity(ImageDisplayScreen.class, open).setup().get();
        Bitmap newest = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.imageview_showimage)).getDrawable()).getBitmap();
        assertEquals(Color.YELLOW, newest.getPixel(2, 2));
    }

    @Test
    public void displayScreenSharesCopiesAndDeletesACreation() throws Exception {
        File creation = picture(new File(AppConfig.outputDirectory), "Photo_20261212101500.png", Color.BLUE);
        ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class,
                new Intent().putExtra("imgPath", creation.getAbsolutePath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageview_showimage)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(20, 15));

        // Sharing starts a chooser that wraps an ACTION_SEND intent; the inner intent is taken
        // from EXTRA_INTENT, and its stream Uri path must be the creation's own path.
        screen.onShare(null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(creation.getAbsolutePath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        screen.onMoveGallery(null);
        // The copy is expected in DCIM under a folder named after the app, with the same file name
        // and the same byte length.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                screen.getString(R.string.app_name) + "/" + creation.getName());
        assertEquals(creation.length(), copy.length());
        assertEquals(screen.getString(R.string.text_image_successfully_saved), ShadowToast.getTextOfLatestToast());

        screen.onDelete(null);
        // Deleting waits for the positive button of the confirmation dialog. The looper is idled
        // afterwards so that the work posted by the click runs before the file and the finishing
        // state are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(creation.exists());
        assertTrue(screen.isFinishing());
    }
}
