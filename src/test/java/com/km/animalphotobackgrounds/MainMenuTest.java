/*
 * Tests the main menu, the cut-and-paste hub and the Start router. Menu features ask for storage
 * permission and open only once it is granted. The hub's demo runs on the simulated clock. Paste
 * and advanced are routed by whether the cut-out folder holds files. The @Before step empties that
 * folder, so every test starts with no cut-outs, and makeCutOut adds one when a test needs it.
 * pickedPhoto answers a gallery pick and returns whatever the screen starts next.
 */
package com.km.animalphotobackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.km.animalphotobackgrounds.cutpaste.util.utils.AppConfig;
import com.km.animalphotobackgrounds.cutpaste.util.utils.CutActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EditGalleryActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.SettingScreen;
import com.km.animalphotobackgrounds.cutpaste.util.utils.Start;
import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.helpview.CutPasteFrames;
import com.km.animalphotobackgrounds.helpview.HelpCutView;
import com.km.lwp.WallpaperMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so tests can assert that a denied request opens
        // nothing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent pickedPhoto(Activity activity, String path) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // These screens must pick their photo with request code 200.
        assertEquals(200, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
        // The activity started in answer to the picked photo.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void makeCutOut() {
        new File(AppConfig.cutDirectory).mkdirs();
        try {
            // An empty file named like a cut-out; the routing checks below depend on its presence,
            // not its content.
            new File(AppConfig.cutDirectory, "1_trimmed.png").createNewFile();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void noCutOutsYet() {
        // listFiles gives null when the folder is missing or not a folder, and the loop guard
        // covers that; only direct children are deleted.
        File[] files = new File(AppConfig.cutDirectory).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    @Test
    public void eachFeatureAsksForStorageAndOpensOnlyOnceGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no storage grant, the feature asks for the permission instead of opening.
        main.openCutPhoto(null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Clears earlier starts so next sees only what the permission answer triggers.
        shadowOf(main).clearNextStartedActivities();
        // A denial starts nothing; the same request answered with a grant opens the hub.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(next(main));
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CutPasteFrames.class.getName(), next(main));

        // With a rationale due, onPhotoFrames shows a bar instead of asking, so the last request
        // stays the earlier one.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        main.onPhotoFrames(null);
        assertEquals(request, shadowOf(main).getLastRequestedPermission());
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        // The bar is the decor view's last child, and its button at index 1 carries the done
        // label.
        ViewGroup bar = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        assertEquals(main.getString(R.string.done), ((Button) bar.getChildAt(1)).getText().toString());
        ((Button) bar.getChildAt(1)).performClick();
        // Confirming the bar asks again, with request code 546.
        assertEquals(546, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).clearNextStartedActivities();

        // Once granted, the frames feature opens the picker directly, not as a collage.
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.onPhotoFrames(null);
        Intent frames = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), frames.getComponent().getClassName());
        assertFalse(frames.getBooleanExtra("isCollage", true));
        main.onWallpaper(null);
        assertEquals(WallpaperMainActivity.class.getName(), next(main));
        // Back from the main menu finishes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPhotoPickedForStickersBecomesStickerActivitysBackground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        main.onSvgStickerClick(null);
        Intent sticker = pickedPhoto(main, "/sdcard/photo.png");
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertEquals("/sdcard/photo.png", sticker.getStringExtra("url"));
        // A photo picked for stickers is sent as not cut.
        assertFalse(sticker.getBooleanExtra("iscut", true));
    }

    @Test
    public void hubDemoReachesItsResultPicturesAndStartsOver() {
        CutPasteFrames hub = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        View animation = hub.findViewById(R.id.layoutAnimation);
        ImageView result = hub.findViewById(R.id.imageViewFinal);
        View demo = hub.findViewById(R.id.sticker);
        demo.draw(new Canvas(Bitmap.createBitmap(demo.getWidth(), demo.getHeight(), Bitmap.Config.ARGB_8888)));
        // Steps simulated time in 100 ms slices, up to 20 seconds in all, until the animation
        // layout leaves view.
        for (int i = 0; i < 200 && animation.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, hub.findViewById(R.id.linearFinalImage).getVisibility());
        Bitmap cut = ((BitmapDrawable) result.getDrawable()).getBitmap();
        // The first result picture has a transparent corner; one second later the pasted picture's
        // corner is opaque with a fixed colour.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Bitmap pasted = ((BitmapDrawable) result.getDrawable()).getBitmap();
        assertEquals(Color.rgb(79, 195, 247), pasted.getPixel(5, 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A further second brings the animation back, so the demo loops.
        assertEquals(View.VISIBLE, animation.getVisibility());
    }

    @Test
    public void hubOpensCutPasteEditAndSettings() {
        CutPasteFrames hub = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        hub.onCut(null);
        Intent cut = pickedPhoto(hub, "/sdcard/photo.png");
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/sdcard/photo.png", cut.getStringExtra("url"));

        hub.onPaste(null);
        Intent start = shadowOf(hub).getNextStartedActivity();
        assertEquals(Start.class.getName(), start.getComponent().getClassName());
        // With no cut-outs, paste and advanced both go to Start, flagged isPaste and isTrim
        // respectively.
        assertTrue(start.getBooleanExtra("isPaste", false));
        hub.onAdvanced(null);
        assertTrue(shadowOf(hub).getNextStartedActivity().getBooleanExtra("isTrim", false));

        makeCutOut();
        // With a cut-out present, paste goes to the frame picker in paste mode, and advanced goes
        // to the edit gallery.
        hub.onPaste(null);
        Intent frames = shadowOf(hub).getNextStartedActivity();
        assertEquals(FrameSelectionScreen.class.getName(), frames.getComponent().getClassName());
        assertTrue(frames.getBooleanExtra("paste_photo", false));
        hub.onAdvanced(null);
        assertEquals(EditGalleryActivity.class.getName(), next(hub));
        hub.onClickSetting(null);
        assertEquals(SettingScreen.class.getName(), next(hub));
    }

    @Test
    public void startPicksAPhotoToCutOrForwardsOnceCutOutsExist() {
        Start start = Robolectric.buildActivity(Start.class, new Intent().putExtra("isPaste", true)).setup().get();
        // With no cut-outs, Start stays open to let the user pick a photo to cut.
        assertFalse(start.isFinishing());
        start.onCut(null);
        Intent cut = pickedPhoto(start, "/sdcard/photo.png");
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/sdcard/photo.png", cut.getStringExtra("url"));

        makeCutOut();
        // With a cut-out present, Start forwards at once and finishes for both paste and trim.
        Start paste = Robolectric.buildActivity(Start.class, new Intent().putExtra("isPaste", true)).setup().get();
        assertEquals(FrameSelectionScreen.class.getName(), next(paste));
        assertTrue(paste.isFinishing());
        Start trim = Robolectric.buildActivity(Start.class, new Intent().putExtra("isTrim", true)).setup().get();
        assertEquals(EditGalleryActivity.class.getName(), next(trim));
        assertTrue(trim.isFinishing());
    }

    @Test
    public void hubDemoHandsItsClosedOutlineToTheListener() {
        CutPasteFrames hub = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
        HelpCutView demo = hub.findViewById(R.id.sticker);
        RectF traced = new RectF();
        // The listener gets the demo's outline path; its bounds are written into traced.
        demo.setOnActionListener((bounds, path, points) -> path.computeBounds(traced, false));
        demo.draw(new Canvas(Bitmap.createBitmap(demo.getWidth(), demo.getHeight(), Bitmap.Config.ARGB_8888)));
        // Steps simulated time until the outline arrives, up to 20 seconds.
        for (int i = 0; i < 200 && traced.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A closed outline larger than 100 pixels each way rules out a stray point or a partial
        // line.
        assertTrue(traced.toString(), traced.width() > 100 && traced.height() > 100);
    }

    @Test
    public void aCutFolderThatCannotBeListedCountsAsEmpty() throws Exception {
        File cuts = new File(AppConfig.cutDirectory);
        // A plain file in place of the folder makes listFiles return null; delete only succeeds
        // here because the @Before step emptied the folder.
        cuts.delete();
        cuts.getParentFile().mkdirs();
        cuts.createNewFile();
        try {
            CutPasteFrames hub = Robolectric.buildActivity(CutPasteFrames.class).setup().get();
            hub.onPaste(null);
            assertTrue(shadowOf(hub).getNextStartedActivity().getBooleanExtra("isPaste", false));
            hub.onAdvanced(null);
            Intent trim = shadowOf(hub).getNextStartedActivity();
            assertEquals(Start.class.getName(), trim.getComponent().getClassName());
            // Start stays open, and the edit gallery finishes at once, as they do with no
            // cut-outs.
            assertFalse(Robolectric.buildActivity(Start.class, trim).setup().get().isFinishing());
            assertTrue(Robolectric.buildActivity(EditGalleryActivity.class).setup().get().isFinishing());
        } finally {
            // Removes the plain file so later tests can create the folder again.
            cuts.delete();
        }
    }
}
