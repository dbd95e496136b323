/*
 * Resolves an intent, either the package's launch intent or one aimed at a named class, and drives
 * that activity through its lifecycle with Robolectric. It then lays out and draws the whole
 * window into a bitmap, saves it as a PNG and walks the view tree printing the visible text. All
 * state stays local to the single test method, and printTexts only reads the views after drawing
 * is done.
 */
package com.km.animalphotobackgrounds;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: starts the manifest's launcher activity (or the
 * one named by -Dactivity), lays it out at a phone's size, writes target/screenshot.png and prints the
 * texts shown. Run with: mvn -q test -Dtest=AppStart [-Dactivity=fully.qualified.Activity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // An unset property falls back to the empty string, and the empty string selects the
        // manifest's launcher activity.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            // A plain component intent, so a non-launcher activity can be started with no extras.
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        }
        // The class is loaded by the component's name because buildActivity needs a Class object,
        // not a string.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, resume and the first layout in order.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during startup before the window is measured, so views added from
        // posted runnables are included.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // 720x1280 pixels is the configured 360x640 dp at xhdpi's factor of 2, so the bitmap
        // matches the emulated screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        // Layout at the origin with the same size, so draw fills the bitmap exactly.
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory Maven runs in.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; screenshot: " + file.getAbsolutePath());
        // Called after drawing, so the printed texts are those of the saved screenshot.
        printTexts(root);
    }

    /**
     * Depth-first walk that prints shown, non-empty TextView texts in tree order; Buttons and
     * other TextView subclasses are printed too.
     */
    private static void printTexts(View view) {
        // isShown is false if the view or any ancestor is not visible, so text in hidden panels is
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
