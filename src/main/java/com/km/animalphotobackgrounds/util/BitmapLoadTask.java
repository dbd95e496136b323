/*
 * Loads an image from a URL off the main thread with the shared ImageLoader and passes it to a
 * BitmapListener on the main thread. Unless silent, a spinner that cannot be cancelled is shown
 * from onPreExecute until the result arrives. Any exception thrown by the loader, such as one from
 * an unconfigured ImageLoader, turns into a null result.
 */
package com.km.animalphotobackgrounds.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.listener.BitmapListener;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    Context context;
    String url;
    BitmapListener listener;
    ProgressDialog progress;
    /**
     * When true, no dialog or toast appears, and a failed load is not reported to the listener at
     * all.
     */
    boolean silent;

    @Override
    protected Bitmap doInBackground(Void... args) {
        return loadImage(args);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showResult(result);
    }

    public BitmapLoadTask(Context context, String url, BitmapListener listener, boolean silent) {
        this.context = context;
        this.url = url;
        this.listener = listener;
        this.silent = silent;
    }

    protected Bitmap loadImage(Void... args) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().loadImageSync(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage(context.getString(R.string.text_loading));
            progress.setCancelable(false);
            progress.show();
        }
    }

    protected void showResult(Bitmap result) {
        if (progress != null) {
            progress.dismiss();
        }
        if (result != null) {
            listener.onBitmapReady(result);
        } else {
            // In non-silent mode a failure shows a toast and still calls the listener, passing
            // null.
            if(!silent){
                Toast.makeText(context, context.getString(R.string.text_please_check_internet_connection), Toast
                        .LENGTH_LONG).show();
                listener.onBitmapReady(result);
            }
        }
    }
}
