/*
 * Runs the shared frame-screen tests against the portrait editor, started the way the frame picker
 * starts it: frame 0 of a one-frame list, not a collage. It adds two tests of its own. One removes
 * a placed photo by tapping where only the photo, not its slot, lies. The other fakes the media
 * store with a one-row cursor to check the gallery's list and the path it returns.
 */
package com.km.animalphotobackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.textoverimageview.BitmapSticker;
import com.km.animalphotobackgrounds.textoverimageview.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditScreenTest extends FrameScreenTest {

    @Override
    Class<? extends Activity> screen() {
        return EditScreen.class;
    }

    @Override
    Intent entry() {
        // frameSlot builds the same first frame, so the expected slot matches what the screen
        // draws.
        return new Intent().putExtra("frameindex", 0).putExtra("frameInfo", FrameFactory.buildFrames(1).get(0))
                .putExtra("isCollage", false);
    }

    @Override
    List<BitmapSticker> buttons() {
        // The portrait view keeps its add-photo buttons in its overlays list.
        return ((DrawView) drawView).overlays;
    }

    @Override
    List<Object> images() {
        return ((DrawView) drawView).getImages();
    }

    @Override
    PointF frameSlot() {
        FrameInfo frame = FrameFactory.buildFrames(1).get(0);
        // The frame is scaled to the view's width and centred vertically. For example, a 360x400
        // frame in a 720x1000 view gives scale 2, a scaled height of 800, and a y shift of (1000 -
        // 800) / 2 = 100.
        float scale = drawView.getWidth() / (float) frame.getWidth();
        return new PointF(frame.getCircles().get(0).getX() * scale,
                frame.getCircles().get(0).getY() * scale + (drawView.getHeight() - frame.getHeight() * scale) / 2);
    }

    @Test
    public void aPhotoRemovedByATapBesideItsSlotLeavesTheSlotButtonHidden() throws Exception {
        start(entry());
        PointF slot = placePhoto();
        // The 900x600 photo is clipped wider than its square slot: tap it left of the slot.
        tap(slot.x - 250, slot.y);
        // Item 0 of the option dialog is the remove choice, as in the shared removal test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(images().isEmpty());
        // Unlike a tap on the slot itself, this removal leaves the first slot's button locked.
        assertTrue(buttons().get(0).locked);
    }

    @Test
    public void galleryListsTheDevicesPhotosAndReturnsTheTappedOnesPath() throws Exception {
        final String path = writePhoto("device.png", 0xff2050e0, 300, 200);
        // Any query on the external images URI now returns this cursor instead of real media.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
                    // Starts before the first row, so the first moveToNext lands on row 0 and the
                    // second returns false: exactly one row.
                    int row = -1;

                    @Override
                    public boolean moveToNext() {
                        return ++row < 1;
                    }

                    @Override
                    public String getString(int column) {
                        // Every column reads as the photo path, whichever index the gallery asks
                        // for.
                        return path;
                    }

                    @Override
                    public void close() {
                    }
                });
        // The editScreen and isCollage extras select the collage title asserted just below.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("editScreen", true).putExtra("isCollage", true)).setup().get();

        assertEquals(gallery.getString(R.string.title_embed_collage_pic_select),
                ((TextView) gallery.findViewById(R.id.textViewGalleryTitle)).getText().toString());
        // The grid is expected as the first child of the photo layout.
        GridView grid = (GridView) ((LinearLayout) gallery.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking position 0 picks the only listed photo, which ends the gallery with that path
        // as its result.
        grid.performItemClick(null, 0, 0);
        assertEquals(path, shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }
}
