/*
 * Checks the live-wallpaper screens and engine under Robolectric with native graphics. The
 * settings tests go from WallpaperMainActivity to SettingActivity through the started intent and
 * read the stored interval back through WallpaperPrefs and the radio buttons' drawn state. The
 * other tests check the static lists of FrameCatalog and WallpaperLoader, the intent that hands
 * over the service, and a GLWallpaperService engine drawing onto a bitmap-backed surface. These
 * tests share those static lists and the stored preferences, so the engine test clears them first.
 */
package com.km.lwp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.RadioButton;

import com.km.animalphotobackgrounds.R;
import com.km.lwp.frames.FrameCatalog;
import com.km.lwp.service.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * The colour expected at the centre of a selected radio button's drawable.
     */
    private static final int SELECTED_BLUE = Color.rgb(30, 136, 229);

    /**
     * Set up again for each test, since JUnit makes a new instance for every test method.
     */
    private WallpaperMainActivity main = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();

    /**
     * Follows the main screen's choose button to the intent it starts and builds a new
     * SettingActivity from that intent on each call.
     */
    private SettingActivity openSettings() {
        main.onClickChooseWallpaper(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static int centre(RadioButton button) {
        // The cast needs the button drawable to be a BitmapDrawable; anything else throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) button.getButtonDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void chosenIntervalIsStoredAndShownAgain() {
        SettingActivity settings = openSettings();
        ((RadioButton) settings.findViewById(R.id.radioButton5)).performClick();
        assertEquals(5000, WallpaperPrefs.getInterval(settings));

        SettingActivity again = openSettings();
        assertEquals(SELECTED_BLUE, centre((RadioButton) again.findViewById(R.id.radioButton5)));
        // A fresh screen must show button 5 as selected and button 3 with a transparent centre.
        assertEquals(0, Color.alpha(centre((RadioButton) again.findViewById(R.id.radioButton3))));
    }

    @Test
    public void reopeningTheScreenLoadsEachFrameOnce() {
        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        // After a second main screen is set up, the secondary list must still hold one entry per
        // frame, not two.
        assertEquals(FrameCatalog.frameUris.length, FrameCatalog.secondaryFrameUris.size());
        WallpaperLoader.loadWallpapers(main, true);
        assertEquals(1, WallpaperLoader.bitmaps.size());
    }

    @Test
    public void setWallpaperNamesTheService() {
        main.onClickSetWallpaper(null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(main, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void engineDrawsEachFrameForTheStoredInterval() {
        WallpaperPrefs.setInterval(main, 1000);
        final Bitmap surface = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // lockCanvas hands out a canvas on surface, so what the engine draws can be read back from
        // its pixels.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(surface);
            }
        };
        // As in a fresh process that the system starts for the wallpaper before any screen of the app.
        FrameCatalog.primaryFrameUris.clear();
        FrameCatalog.secondaryFrameUris.clear();
        // Clears the static lists the engine would otherwise find filled by an earlier screen or
        // test.
        WallpaperLoader.bitmaps = null;
        startEngine(holder);
        assertEquals(Color.rgb(198, 40, 40), surface.getPixel(240, 400));

        // With an interval of 1000 the first frame is still shown after 999 ms, and the second
        // appears at exactly 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(Color.rgb(198, 40, 40), surface.getPixel(240, 400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Color.rgb(46, 125, 50), surface.getPixel(240, 400));

        // A new engine that finds the loaded list empty loads it again.
        WallpaperLoader.bitmaps.clear();
        startEngine(holder);
        // Red again means the new engine starts over from the first frame.
        assertEquals(Color.rgb(198, 40, 40), surface.getPixel(240, 400));
    }

    /**
     * Makes the calls the system makes to an engine, in order: create, surface created, surface
     * changed to 480 by 800, then visible.
     */
    private static void startEngine(SurfaceHolder holder) {
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
    }
}
