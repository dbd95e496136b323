package com.km.animalphotobackgrounds.sticker;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that the user can't cancel, shown while work runs.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key doesn't close it; only dismiss does.
        dialog.setCancelable(false);
    }

    public void show(String message) {
        // The message can change from one show to the next.
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // Calling this before show, or twice, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
