package com.km.animalphotobackgrounds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    /**
     * The app registers its saves by file path (MediaStore's DATA), as MediaStore did before
     * scoped storage; Robolectric's stricter fake MediaStore is left out for these tests.
     */
    @BeforeClass
    public static void withoutScopedMediaStore() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
    }

    @AfterClass
    public static void restoreMediaStore() {
        System.clearProperty("robolectric.installFakeMediaProvider");
    }

    /** Writes a photo of one colour, the given size, into external storage. */
    static String writePhoto(String name, int color, int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void galleryListsTheDevicesPhotosAndReturnsTheTappedOnesPath() throws Exception {
        final String path = writePhoto("device.png", 0xff2050e0, 300, 200);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
                    int row = -1;

                    @Override
                    public boolean moveToNext() {
                        return ++row < 1;
                    }

                    @Override
                    public String getString(int column) {
                        return path;
                    }

                    @Override
                    public void close() {
                    }
                });
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("editScreen", true).putExtra("isCollage", true)).setup().get();

        assertEquals(gallery.getString(R.string.title_embed_collage_pic_select),
                ((TextView) gallery.findViewById(R.id.textViewGalleryTitle)).getText().toString());
        GridView grid = (GridView) ((LinearLayout) gallery.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(path, shadowOf(gallery).getResultIntent().getStringExtra("path"));
    }
}
