/*
 * Runs the shared frame-screen tests against the landscape editor, which is started with only a
 * device photo path. The frame there is built from the photo's own size, so frameSlot rebuilds the
 * same frame from the same 800x480 numbers to predict where the first slot lands.
 */
package com.km.animalphotobackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;

import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.textoverimageview.BitmapSticker;
import com.km.animalphotobackgrounds.textoverimageview.DrawViewLandScape;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The landscape screen, started with a device photo as its background (a frame is built to fit it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class EditLandscapeScreenTest extends FrameScreenTest {

    @Override
    Class<? extends Activity> screen() {
        return EditLandscapeScreen.class;
    }

    @Override
    Intent entry() throws Exception {
        // The 800x480 size must match the numbers in frameSlot, or the expected slot position
        // drifts from the drawn one.
        return new Intent().putExtra("url", writePhoto("background.png", 0xffe0c020, 800, 480));
    }

    @Override
    List<BitmapSticker> buttons() {
        // The landscape view keeps its add-photo buttons in a field named buttons.
        return ((DrawViewLandScape) drawView).buttons;
    }

    @Override
    List<Object> images() {
        return ((DrawViewLandScape) drawView).getImages();
    }

    @Override
    PointF frameSlot() {
        // Same arguments the screen is expected to use for a photo of this size, so the circles
        // agree.
        FrameInfo frame = FrameFactory.buildFrame(800, 480, null, false);
        // The frame is scaled to the view's height and centred across. For example, in a 1280x720
        // view the scale is 1.5, the frame is 1200 wide, and x shifts by (1280 - 1200) / 2 = 40.
        float scale = drawView.getHeight() / 480f;
        return new PointF(frame.getCircles().get(0).getX() * scale + (drawView.getWidth() - 800 * scale) / 2,
                frame.getCircles().get(0).getY() * scale);
    }
}
