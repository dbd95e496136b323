package com.km.animalphotobackgrounds.cutpaste.util.cache;

import android.content.Context;

import java.io.File;

/**
 * The folder, in the app's cache directory, that holds cached image files.
 */
public class FileCache {

    private final File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        // The boolean result is ignored, so a folder that already exists is accepted.
        cacheDir.mkdirs();
    }
}
