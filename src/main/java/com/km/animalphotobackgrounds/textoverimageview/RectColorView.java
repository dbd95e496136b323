/*
 * Fills its whole area with one solid colour, white until setColor changes it; setColor
 * invalidates the view so the new colour appears on the next draw.
 */
package com.km.animalphotobackgrounds.textoverimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RectColorView extends View {
    private int color = Color.WHITE;

    public RectColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectColorView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
        super.onDraw(canvas);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
