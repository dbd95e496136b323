/*
 * Builds a screen in code with the image at the path in "imageUrl" above a Share button. A tap
 * sends the image through a chooser, addressed by its MediaStore URI when contentUri finds one and
 * by a file URI otherwise.
 */
package com.km.animalphotobackgrounds;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the saved image ("imageUrl", a file path) and shares it with ACTION_SEND.
 */
public class ShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("imageUrl");
        ImageView image = new ImageView(this);
        // The whole file is decoded at full size.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            // The URI is looked up at tap time, not when the screen opens.
            send.putExtra(Intent.EXTRA_STREAM, contentUri(path));
            // Lets the receiving app read the content URI without a storage permission of its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, "Share"));
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the image all the height the button leaves.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(share);
        setContentView(root);
    }

    /**
     * The image's MediaStore URI (the save registered it there), or its file URI when it is not
     * found there.
     */
    private Uri contentUri(String path) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        // The file URI is set first, so a null cursor or no matching row leaves it as the answer.
        Uri uri = Uri.fromFile(new File(path));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first row whose DATA equals the path gives the _ID for the content URI.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        return uri;
    }
}
