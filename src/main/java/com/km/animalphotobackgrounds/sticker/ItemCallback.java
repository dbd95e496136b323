package com.km.animalphotobackgrounds.sticker;

/**
 * An item's centre, scale and angle (radians), read from the item when a touch takes it and
 * written back to it, changed, while it is dragged, pinched or turned. The flags say which of
 * these the item allows to change.
 */
public class ItemCallback {
    private float centerX;
    private float centerY;
    private float scale;
    private float scaleX;
    private float scaleY;
    /**
     * In radians.
     */
    private float angle;
    /**
     * Package-private: TouchController and ImageSticker read these flags directly.
     */
    boolean uniformScale;
    boolean xyScale;
    boolean rotatable;

    /**
     * Each flag comes right before the value it governs.
     */
    public void set(float centerX, float centerY, boolean uniformScale, float scale, boolean xyScale,
                    float scaleX, float scaleY, boolean rotatable, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.uniformScale = uniformScale;
        this.scale = scale;
        this.xyScale = xyScale;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotatable = rotatable;
        this.angle = angle;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
