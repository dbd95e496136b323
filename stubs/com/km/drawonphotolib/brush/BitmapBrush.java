// Stand-in for the drawonphotolib library (an outside drawing library that can't be had): a stroke filled with a checked bitmap pattern in the colour, its squares sized by the view.
package com.km.drawonphotolib.brush;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapBrush extends Brush {
    private final int cell;

    public BitmapBrush(int width, int height) {
        cell = Math.max(2, Math.min(width, height) / 80);
    }

    @Override
    public void draw(Canvas canvas) {
        if (paint.getShader() == null) {
            Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
            Canvas tileCanvas = new Canvas(tile);
            Paint fill = new Paint();
            fill.setColor(getColor() | 0xFF000000);
            tileCanvas.drawRect(0, 0, cell, cell, fill);
            tileCanvas.drawRect(cell, cell, cell * 2, cell * 2, fill);
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        super.draw(canvas);
    }
}
