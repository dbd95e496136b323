package com.km.drawonphotolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.km.drawonphotolib.brush.BlurBrush;
import com.km.drawonphotolib.brush.Brush;
import com.km.drawonphotolib.brush.DashBrush;
import com.km.drawonphotolib.brush.OutlineBrush;
import com.km.drawonphotolib.brush.PenBrush;
import com.km.drawonphotolib.brush.SprayBrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushTest {
    /** Strokes red, size 10, along y = 50 from x = 20 to 180 and draws the brush on a clear 200x100 bitmap. */
    private static Bitmap stroke(Brush brush) {
        brush.setColor(Color.RED);
        brush.setSize(10);
        brush.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        for (int x = 40; x < 180; x += 20)
            brush.onTouch(MotionEvent.obtain(0, x, MotionEvent.ACTION_MOVE, x, 50, 0));
        brush.onTouch(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 180, 50, 0));
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        brush.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int alpha(Bitmap bitmap, int x, int y) {
        return Color.alpha(bitmap.getPixel(x, y));
    }

    @Test
    public void penStrokeTakesColourAndSize_outlineOnlyItsEdge() {
        Bitmap pen = stroke(new PenBrush());
        assertEquals(Color.RED, pen.getPixel(100, 50));
        assertEquals(Color.RED, pen.getPixel(100, 53));
        assertEquals(0, alpha(pen, 100, 58));
        Bitmap outline = stroke(new OutlineBrush());
        assertEquals(0, alpha(outline, 100, 50));
        assertTrue(alpha(outline, 100, 45) > 0);
    }

    @Test
    public void dashedStrokeLeavesGapsAlongTheLine() {
        Bitmap dashed = stroke(new DashBrush());
        int inked = 0;
        for (int x = 20; x < 180; x++)
            if (dashed.getPixel(x, 50) == Color.RED)
                inked++;
        assertTrue(inked > 40 && inked < 120);
    }

    @Test
    public void blurBrushSoftensTheEdgeByHardness() {
        Brush soft = new BlurBrush();
        soft.setHardness(0);
        int edge = alpha(stroke(soft), 100, 58);
        assertTrue(edge > 0 && edge < 255);
        Brush hard = new BlurBrush();
        hard.setHardness(100);
        assertEquals(0, alpha(stroke(hard), 100, 58));
    }

    @Test
    public void sprayScattersDotsAroundTheLineTheSameOnEveryRedraw() {
        Brush spray = new SprayBrush();
        Bitmap first = stroke(spray);
        int inked = 0;
        for (int y = 40; y <= 60; y++)
            for (int x = 30; x < 170; x++)
                if (alpha(first, x, y) > 0)
                    inked++;
        assertTrue(inked > 50 && inked < 20 * 140 / 2);
        assertEquals(0, alpha(first, 100, 70));
        Bitmap again = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        spray.draw(new Canvas(again));
        assertTrue(first.sameAs(again));
    }
}
