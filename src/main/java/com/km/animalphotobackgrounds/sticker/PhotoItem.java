package com.km.animalphotobackgrounds.sticker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A movable photo or text item placed in an area. The screens only test for it and cast to it; no
 * kind of it is made here.
 */
public abstract class PhotoItem {
    public abstract void place(Resources resources, RectF area);

    public abstract boolean isSelected();

    public abstract void draw(Canvas canvas);

    public abstract boolean contains(float x, float y);

    /**
     * These getters and setPosition match ImageSticker's, which exchanges the same values through
     * ItemCallback.
     */
    public abstract float getCenterX();

    public abstract float getCenterY();

    public abstract float getScaleX();

    public abstract float getScaleY();

    public abstract float getAngle();

    public abstract boolean setPosition(ItemCallback callback);
}
