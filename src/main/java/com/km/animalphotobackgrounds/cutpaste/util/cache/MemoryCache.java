package com.km.animalphotobackgrounds.cutpaste.util.cache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by key, held until they are removed or the cache is cleared (the undo history lives here).
 */
public class MemoryCache {

    /**
     * Each call locks the map. Nothing is evicted, so a bitmap stays held until remove or clear.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void remove(String key) {
        cache.remove(key);
    }

    public void clear() {
        cache.clear();
    }
}
