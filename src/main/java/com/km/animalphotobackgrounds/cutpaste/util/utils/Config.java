package com.km.animalphotobackgrounds.cutpaste.util.utils;

/**
 * A switch StickerView turns off when it sets itself up.
 */
public class Config {
    /**
     * Static and false until set; every screen in the process sees the same value.
     */
    public static boolean enabled;
}
