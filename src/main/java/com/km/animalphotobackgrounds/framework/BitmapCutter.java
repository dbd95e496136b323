/*
 * Builds a soft-edged red mask from a list of circles. cutOut first rescales each circle by
 * widthBitmap / currentSize. It then stamps a resource bitmap per circle onto a transparent ARGB
 * canvas, and recolors everything red while keeping its alpha. The result is cropped to the bounds
 * of the last circle, and the ratio used is left in the static scale field.
 */
package com.km.animalphotobackgrounds.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.util.List;

public class BitmapCutter {

    public static float scale;

    public static Bitmap cutOut(Context context, List<CircleArea> points, float widthBitmap, float heightBitmap, int resId, float currentSize) {
        // Maps view coordinates to bitmap pixels: widthBitmap 960 with currentSize 480 gives 2, so
        // a circle at x 100 with radius 50 becomes x 200 with radius 100.
        float ratio = widthBitmap / currentSize;

        scale = ratio;

        Log.e("ration", "" + ratio);

        // Scales the caller's CircleArea objects in place, so calling twice on one list scales twice.
        for (int i = 0; i < points.size(); i++) {
            points.get(i).setX(points.get(i).getX() * ratio);
            points.get(i).setY(points.get(i).getY() * ratio);
            points.get(i).setRadius(points.get(i).getRadius() * ratio);
            points.get(i).setFeather(points.get(i).getFeather() * ratio);
        }


        Bitmap btmp = BitmapFactory.decodeResource(context.getResources(), resId);

        Rect rectImg = new Rect(0, 0, btmp.getWidth(), btmp.getHeight());

        Bitmap bitmap2 = null;

        bitmap2 = Bitmap.createBitmap((int) widthBitmap, (int) heightBitmap, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.DITHER_FLAG);
        // setFlags replaces the whole flag set, so only ANTI_ALIAS_FLAG stays set here, and the
        // same holds for circlePaint below.
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setFlags(Paint.DITHER_FLAG);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT clears destination pixels where the stamp is opaque, so each alpha-weighted draw
        // starts from an emptied area rather than adding to earlier stamps.
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Only assigned inside the loop, so points must hold at least one circle before the final
        // crop.
        Rect rect0 = null;

        for (int i = 0; i < points.size(); i++) {
            CircleArea circle = points.get(i);


            float feather = circle.getFeather();
            float radius = circle.getRadius();


            // Feather 4 gives a step of 64, so the rings get alpha 0, 64, 128, 192. With feather 0
            // the step is infinite, but the ring loop then runs zero times.
            float step = 256 / feather;

            Rect rect1 = new Rect(
                    (int) (circle.getX() - (radius + feather)),
                    (int) (circle.getY() - (radius + feather)),
                    (int) (circle.getX() + (radius + feather)),
                    (int) (circle.getY() + (radius + feather))
            );


            int c = 0;
            int j = 0;


            // Draw shrinking rings with rising alpha to feather the edge
            for (j = (int) (radius + feather); j > radius; j--) {

                mPaint.setAlpha((int) (c++ * step));

                canvas.drawBitmap(btmp, rectImg, rect1, circlePaint);
                canvas.drawBitmap(btmp, rectImg, rect1, mPaint);

                rect1.left++;
                rect1.right--;

                rect1.top++;
                rect1.bottom--;

            }

            Rect rect2 = new Rect(

                    (int) (circle.getX() - radius),
                    (int) (circle.getY() - radius),
                    (int) (circle.getX() + radius),
                    (int) (circle.getY() + radius)
            );

            mPaint.setAlpha(255);
            canvas.drawBitmap(btmp, rectImg, rect2, circlePaint);
            canvas.drawBitmap(btmp, rectImg, rect2, mPaint);


            rect0 = new Rect(

                    (int) (circle.getX() - (radius + feather)),
                    (int) (circle.getY() - (radius + feather)),
                    (int) (circle.getX() + (radius + feather)),
                    (int) (circle.getY() + (radius + feather))

            );

        }

        // SRC_IN keeps each pixel's alpha and replaces its color, so every stamped area becomes
        // red of varying opacity.
        canvas.drawColor(Color.RED, PorterDuff.Mode.SRC_IN);


        System.gc();


        // The crop must lie inside the widthBitmap by heightBitmap canvas, since
        // Bitmap.createBitmap rejects regions past its edges.
        bitmap2 = Bitmap.createBitmap(bitmap2, rect0.left, rect0.top, rect0.width(), rect0.height());

        return bitmap2;
    }
}
