// Replacement for the design library's Snackbar (not served by any registry reachable here): a message
// bar with one action button, added at the bottom of the given view's root until dismissed or timed out.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;

    private final ViewGroup root;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(View view, int textId, int duration) {
        this.root = (ViewGroup) view.getRootView();
        this.duration = duration;
        bar = new LinearLayout(view.getContext());
        bar.setBackgroundColor(Color.DKGRAY);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView text = new TextView(view.getContext());
        text.setTextColor(Color.WHITE);
        text.setText(textId);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, int textId, int duration) {
        return new Snackbar(view, textId, duration);
    }

    public Snackbar setAction(int textId, final View.OnClickListener listener) {
        Button action = new Button(bar.getContext());
        action.setText(textId);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v);
            }
        });
        bar.addView(action);
        return this;
    }

    public void show() {
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Only LENGTH_SHORT times out here, after 1500 ms; any other duration stays until the
        // action is tapped, whereas the real Snackbar also times out LENGTH_LONG.
        if (duration == LENGTH_SHORT) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1500);
        }
    }

    private void dismiss() {
        root.removeView(bar);
    }
}
