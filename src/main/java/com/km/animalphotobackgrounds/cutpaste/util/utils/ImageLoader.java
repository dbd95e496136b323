/*
 * Wraps a MemoryCache keyed by string so callers can store, fetch, remove and clear bitmaps; these
 * four methods touch only the memory cache. The constructor also builds a file cache, a
 * five-thread pool, a Handler and a weak view-to-string map.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.km.animalphotobackgrounds.R;
import com.km.animalphotobackgrounds.cutpaste.util.cache.FileCache;
import com.km.animalphotobackgrounds.cutpaste.util.cache.MemoryCache;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	MemoryCache memoryCache;
	FileCache fileCache;
	/**
	 * Weak keys let views be garbage collected; synchronizedMap guards access from several
	 * threads.
	 */
	private Map<ImageView, String> imageViews;
	Handler handler;
	ExecutorService executor;
	final int placeholderImage = R.drawable.ic_launcher;

	public ImageLoader(Context context) {
		memoryCache = new MemoryCache();
		// The no-argument Handler binds to the constructing thread's Looper, so the loader must be
		// created on a thread that has one, such as the main thread.
		handler = new Handler();
		imageViews = Collections
				.synchronizedMap(new WeakHashMap<ImageView, String>());
		fileCache = new FileCache(context);
		// At most five tasks run at once; further ones queue.
		executor = Executors.newFixedThreadPool(5);
	}

	// remove all cached images from memory
	public void clearCache() {
		memoryCache.clear();
	}

	// store new value into cache
	public void storeBitmap(String key, Bitmap bmp) {
		memoryCache.put(key, bmp);
	}

	// remove value from cache
	public void removeBitmap(String key) {
		memoryCache.remove(key);
	}

	// get value from the cache
	public Bitmap getBitmap(String key) {
		return memoryCache.get(key);
	}

}
