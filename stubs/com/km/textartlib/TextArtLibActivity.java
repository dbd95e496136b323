// Stand-in for the text-art library's screen (com.km.textartlib, not served by any registry): the
// user types a text; Done renders it into a PNG file and returns the file's path as "textimgurl".
// It takes the caller's top bar, back, done and background drawables and its landscape flag.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextArtLibActivity extends Activity {
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(TextArtExtras.LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout topBar = new LinearLayout(this);
        topBar.setBackgroundResource(intent.getIntExtra(TextArtExtras.TOP_BAR, 0));
        ImageView back = new ImageView(this);
        back.setImageResource(intent.getIntExtra(TextArtExtras.BACK_BUTTON, 0));
        back.setOnClickListener(v -> finish());
        ImageView done = new ImageView(this);
        done.setImageResource(intent.getIntExtra(TextArtExtras.DONE_BUTTON, 0));
        done.setOnClickListener(v -> onDone());
        topBar.addView(back);
        topBar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        topBar.addView(done);

        textInput = new EditText(this);
        textInput.setHint("Type your text");
        textInput.setTextColor(Color.WHITE);
        textInput.setHintTextColor(Color.LTGRAY);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(intent.getIntExtra(TextArtExtras.BACKGROUND, 0));
        root.addView(topBar);
        root.addView(textInput);
        setContentView(root);
    }

    private void onDone() {
        String text = textInput.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(72);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(4, 2, 2, Color.BLACK);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = 8;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(metrics.bottom - metrics.top) + 2 * pad, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, pad, pad - metrics.top, paint);
        File file = new File(getCacheDir(), "textart_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        finish();
    }
}
