package com.km.animalphotobackgrounds.cutpaste.flip;

/**
 * LEFT mirrors left to right (a horizontal flip), TOP mirrors top to bottom (a vertical flip).
 */
public enum FlipDirection {
    /**
     * Only the named axis is scaled by -1; the other keeps a scale of 1.
     */
    LEFT, TOP
}
