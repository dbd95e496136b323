/*
 * Lets the user pick a frame in a pager, or a photo from the gallery, as the background to edit
 * next. The two extras read in onCreate fix where both choices go: targetIntent picks
 * StickerActivity when pasting, otherwise EditScreen or EditLandscapeScreen by whether the chosen
 * image is wider than tall. A frame is sent with its index and FrameInfo, a photo with its file
 * path.
 */
package com.km.animalphotobackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.km.animalphotobackgrounds.cutpaste.util.utils.StickerActivity;
import com.km.animalphotobackgrounds.cutpaste.util.utils.customgallery.GalleryActivity;
import com.km.animalphotobackgrounds.framework.FrameFactory;
import com.km.animalphotobackgrounds.framework.FrameInfo;
import com.km.animalphotobackgrounds.framework.ImagePagerAdapter;

import java.util.List;

/**
 * Shows the frames in a pager. The frame on show, or a photo of the user's, becomes the background
 * of StickerActivity when pasting ("paste_photo"), otherwise of EditScreen (EditLandscapeScreen
 * when it is wider than tall).
 */
public class FrameSelectionScreen extends Activity {
    /**
     * Request code for the gallery, matched again in onActivityResult.
     */
    private static final int PHOTO_REQUEST = 1;

    private ViewPager pager;
    private List<FrameInfo> frames;
    private boolean isCollage;
    private boolean pastePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);
        // Read once here; targetIntent passes isCollage on to the edit screens.
        isCollage = getIntent().getBooleanExtra("isCollage", false);
        pastePhoto = getIntent().getBooleanExtra("paste_photo", false);
        // A collage frame has two photo slots.
        frames = FrameFactory.buildFrames(isCollage ? 2 : 1);
        // The adapter gets the same list as frames, so pager positions index it directly.
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(this, frames));
    }

    public void onChooseFrame(View view) {
        // The page on show is the chosen frame; a 1080 by 720 frame counts as wide and opens
        // EditLandscapeScreen, a 720 by 1080 one opens EditScreen.
        int index = pager.getCurrentItem();
        FrameInfo frame = frames.get(index);
        Intent intent = targetIntent(frame.getWidth() > frame.getHeight());
        intent.putExtra("frameindex", index);
        intent.putExtra("frameInfo", frame);
        startActivity(intent);
    }

    public void onChoosePhoto(View view) {
        startActivityForResult(new Intent(this, GalleryActivity.class), PHOTO_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery, or one that returns no data, starts nothing.
        if (requestCode == PHOTO_REQUEST && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the photo's size is read, so the pixels are not loaded just to compare width
            // with height.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            Intent intent = targetIntent(bounds.outWidth > bounds.outHeight);
            intent.putExtra("url", path);
            startActivity(intent);
        }
    }

    /**
     * Builds the intent for the next screen; wide chooses the landscape screen, or is passed to
     * StickerActivity as isLandscape.
     */
    private Intent targetIntent(boolean wide) {
        Intent intent;
        if (pastePhoto) {
            intent = new Intent(this, StickerActivity.class);
            intent.putExtra("paste_photo", true);
            // The cut-out path this screen was started with is handed on unchanged.
            intent.putExtra("cutImgPath", getIntent().getStringExtra("cutImgPath"));
            intent.putExtra("isLandscape", wide);
        } else {
            intent = new Intent(this, wide ? EditLandscapeScreen.class : EditScreen.class);
            intent.putExtra("isCollage", isCollage);
        }
        return intent;
    }
}
