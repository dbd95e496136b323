package com.km.animalphotobackgrounds.cutpaste.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.km.animalphotobackgrounds.MainActivity;
import com.km.animalphotobackgrounds.R;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndCreationsTest {

    private static int toggleColour(SettingScreen screen, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, 4);
    }

    @Test
    public void magnifierTogglesAndColourPersistAcrossARestart() {
        SettingScreen screen = Robolectric.buildActivity(SettingScreen.class).setup().get();
        int on = toggleColour(screen, R.id.imageview_checkbox_mgnify_cut);
        screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        assertFalse(PreferenceStore.isCutMagnifyEnabled(screen));
        assertTrue(PreferenceStore.isAdvanceMagnifyEnabled(screen));

        screen.findViewById(R.id.imageview_current_color).performClick();
        clickSwatch(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), Color.RED);
        assertEquals(Color.RED, PreferenceStore.getColor(screen));

        SettingScreen again = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertTrue(on != toggleColour(again, R.id.imageview_checkbox_mgnify_cut));
        assertEquals(on, toggleColour(again, R.id.imageview_checkbox_mgnify_adv_edit));
        assertEquals(Color.RED, ((ColorDrawable) again.findViewById(R.id.imageview_current_color).getBackground()).getColor());
    }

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

    private static File creation(String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "exampleapps/PhotoCutPaste/Output");
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void creationsAreListedNewestFirstAndOpenInTheDisplayScreen() throws Exception {
        creation("Photo_20261212101500.png", 1000000L);
        File newest = creation("Photo_20261212111500.png", 2000000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onCreations(null);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Dec 12 11:15 AM", ((EffectItem) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageDisplayScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(newest.getAbsolutePath(), open.getStringExtra("imgPath"));
    }

    @Test
    public void displayScreenSharesCopiesAndDeletesACreation() throws Exception {
        File creation = creation("Photo_20261212101500.png", 1000000L);
        ImageDisplayScreen screen = Robolectric.buildActivity(ImageDisplayScreen.class,
                new Intent().putExtra("imgPath", creation.getAbsolutePath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageview_showimage)).getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(20, 15));

        screen.onShare(null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(creation.getAbsolutePath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        screen.onMoveGallery(null);
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                screen.getString(R.string.app_name) + "/" + creation.getName());
        assertEquals(creation.length(), copy.length());
        assertEquals(screen.getString(R.string.text_image_successfully_saved), ShadowToast.getTextOfLatestToast());

        screen.onDelete(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(creation.exists());
        assertTrue(screen.isFinishing());
    }
}
