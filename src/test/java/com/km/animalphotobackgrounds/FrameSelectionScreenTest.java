/*
 * Checks the frame picker's two routes. "Use this frame" sends the pager's current frame, by index
 * and FrameInfo, to the editor, or in paste mode to StickerActivity along with the cut-out path.
 * "Use my photo" opens the gallery, and its returned path is forwarded as url to the landscape
 * editor, or in paste mode to StickerActivity marked as landscape. Buttons are found by their
 * visible text, not by id.
 */
package com.km.animalphotobackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameSelectionScreenTest {

    /**
     * setup drives the activity to resumed, so its views are laid out and clickable.
     */
    private static FrameSelectionScreen open(Intent intent) {
        return Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup().get();
    }

    @Test
    public void theFrameOnShowOpensTheEditorOrThePasteScreen() {
        FrameSelectionScreen frames = open(new Intent().putExtra("isCollage", false));
        ((ViewPager) frames.findViewById(R.id.pager)).setCurrentItem(2);
        click(frames, "Use this frame");
        Intent edit = shadowOf(frames).getNextStartedActivity();
        assertEquals(EditScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("frameindex", -1));
        assertEquals(FrameFactory.imageUris[2], ((FrameInfo) edit.getParcelableExtra("frameInfo")).getImageUri());

        // The pager is not moved here, so item 0 is the frame sent.
        FrameSelectionScreen paste = open(new Intent().putExtra("paste_photo", true).putExtra("cutImgPath", "/cut.png"));
        click(paste, "Use this frame");
        Intent sticker = shadowOf(paste).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertEquals(0, sticker.getIntExtra("frameindex", -1));
        assertEquals(FrameFactory.imageUris[0], ((FrameInfo) sticker.getParcelableExtra("frameInfo")).getImageUri());
        assertTrue(sticker.getBooleanExtra("paste_photo", false));
        assertEquals("/cut.png", sticker.getStringExtra("cutImgPath"));
    }

    @Test
    public void aWidePhotoFromTheGalleryOpensTheLandscapeTargetWithItsPath() throws Exception {
        // writePhoto is a static method of the shared base class; 300x200 is wider than tall,
        // which selects the landscape routes.
        String wide = EditScreenTest.writePhoto("wide.png", 0xff2050e0, 300, 200);

        FrameSelectionScreen frames = open(new Intent());
        assertEquals(EditLandscapeScreen.class.getName(), pickPhoto(frames, wide).getComponent().getClassName());

        // In paste mode the wide photo goes to StickerActivity with isLandscape set instead of to
        // the landscape editor.
        Intent sticker = pickPhoto(open(new Intent().putExtra("paste_photo", true)), wide);
        assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
        assertTrue(sticker.getBooleanExtra("isLandscape", false));
    }

    private static void click(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Collects views whose text contains the label; the first is clicked, and get(0) throws if
        // none match.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static Intent pickPhoto(Activity screen, String path) {
        click(screen, "Use my photo");
        ShadowActivity shadow = shadowOf(screen);
        // The result is answered under whatever request code the screen used, since receiveResult
        // matches by intent.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
        Intent target = shadow.getNextStartedActivity();
        // Each route must forward the picked path as the url extra.
        assertEquals(path, target.getStringExtra("url"));
        return target;
    }
}
