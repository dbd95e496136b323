// Stand-in for the sticker gallery library's screen (com.km.gallerywithstickerlibrary, not served by
// any registry): offers a few placeholder stickers (drawn here, saved as PNG files); a tap marks or
// unmarks one, and Done returns the marked ones' file URIs as "StickerpathList". It takes the
// caller's top bar, back and done drawables and its landscape flag.
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {
    private static final int[] COLORS = {Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.GREEN};
    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("sticker_lib_orientation", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundResource(intent.getIntExtra("top_bar", 0));
        ImageView back = new ImageView(this);
        back.setImageResource(intent.getIntExtra("back_button", 0));
        back.setOnClickListener(v -> finish());
        ImageView done = new ImageView(this);
        done.setImageResource(intent.getIntExtra("done_button", 0));
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", chosen));
            finish();
        });
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(done);

        LinearLayout stickers = new LinearLayout(this);
        for (int i = 0; i < COLORS.length; i++) {
            final String uri = Uri.fromFile(drawSticker(i)).toString();
            ImageView view = new ImageView(this);
            view.setImageURI(Uri.parse(uri));
            view.setAlpha(0.5f);
            view.setOnClickListener(v -> {
                if (!chosen.remove(uri)) {
                    chosen.add(uri);
                }
                v.setAlpha(chosen.contains(uri) ? 1f : 0.5f);
            });
            stickers.addView(view);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(stickers);
        setContentView(root);
    }

    /**
     * A star of the sticker's colour with a dark outline, 160 pixels square.
     */
    private File drawSticker(int index) {
        File file = new File(getCacheDir(), "sticker_" + index + ".png");
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path star = new Path();
        for (int p = 0; p < 10; p++) {
            double a = Math.PI * p / 5 - Math.PI / 2;
            float r = p % 2 == 0 ? 76 : 32;
            float x = 80 + (float) (r * Math.cos(a));
            float y = 80 + (float) (r * Math.sin(a));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLORS[index]);
        canvas.drawPath(star, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.DKGRAY);
        canvas.drawPath(star, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // the sticker is then offered without its picture
        }
        return file;
    }
}
