package com.km.animalphotobackgrounds.cutpaste.util.utils;

/**
 * One entry of a thumbnail list: the label shown and the image file's path.
 */
public class EffectItem {
    /**
     * Both values are fixed when the item is built and stored exactly as given.
     */
    private final String title;
    private final String path;

    public EffectItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
