// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke filled with the app's image tiled and tinted by the colour.
package com.km.drawonphotolib.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;

public class TextureBrush extends ImageBrush {
    public TextureBrush(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        if (paint.getShader() == null) {
            int tile = Math.max(8, getSize() * 2);
            Bitmap bitmap = Bitmap.createBitmap(tile, tile, Bitmap.Config.ARGB_8888);
            image.setBounds(0, 0, tile, tile);
            image.draw(new Canvas(bitmap));
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        paint.setColorFilter(new PorterDuffColorFilter(getColor(), PorterDuff.Mode.MULTIPLY));
        canvas.drawPath(path, paint);
    }
}
