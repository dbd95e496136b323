/*
 * Mirrors the bitmap in FlippedBitmapHolder off the main thread behind a dialog the user can't
 * cancel. The result is stored back in the holder and handed to the erase view on the main thread,
 * so each flip starts from the last one.
 */
package com.km.animalphotobackgrounds.cutpaste.flip;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.utils.EraseView;

/**
 * Mirrors FlippedBitmapHolder.flippedBitmap in the background, keeps the mirror image in the holder
 * and shows it in the erase view.
 */
public class FlipTask extends AsyncTask<Void, Void, Bitmap> {

    private final EraseView eraseView;
    private final FlipDirection direction;
    private final ProgressDialog progressDialog;

    public FlipTask(EraseView eraseView, Context context, FlipDirection direction) {
        this.eraseView = eraseView;
        this.direction = direction;
        // Built in the constructor, so the task must be created with a context that can show a
        // dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.text_applying_effect));
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Read when the task runs, so the holder must hold a bitmap before execute.
        Bitmap source = FlippedBitmapHolder.flippedBitmap;
        Matrix mirror = new Matrix();
        // LEFT scales x by -1 and TOP scales y by -1; the other axis stays at 1.
        mirror.preScale(direction == FlipDirection.LEFT ? -1 : 1, direction == FlipDirection.TOP ? -1 : 1);
        // Returns a new bitmap the size of the source.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, false);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        progressDialog.dismiss();
        // Stored back, so two flips in one direction bring the image back to its first
        // orientation.
        FlippedBitmapHolder.flippedBitmap = result;
        eraseView.setEffectBitmap(result);
    }
}
