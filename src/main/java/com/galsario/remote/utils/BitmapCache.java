package com.galsario.remote.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapCache {
	
	/**
	 * Both keys and bitmaps are held weakly, so an entry or its bitmap may vanish once nothing
	 * else references it.
	 */
	private WeakHashMap<String, WeakReference<Bitmap>> cache = new WeakHashMap<String, WeakReference<Bitmap>>();
	
	/**
	 * Recycles and removes all bitmaps from the cache.
	 */
	private void recycleAll() {
		for (Map.Entry<String, WeakReference<Bitmap>> entry : cache
				.entrySet()) {
			Bitmap bitmap = entry.getValue().get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		cache.clear();
	}

	/**
	 * Adds a bitmap to the cache, using the specified key. 
	 * @param key - Key to store the bitmap under.
	 * @param stream - Input stream with bitmap data.
	 * @param opts - Bitmap factory options.
	 * @return Reference to the cached bitmap.
	 */
	public Bitmap decodeAndCache(String key, InputStream stream, BitmapFactory.Options opts) {
		// Reusing a key recycles the previous bitmap, so callers must stop drawing any bitmap they
		// got earlier for that key.
		if (cache.containsKey(key)) {
			Bitmap previous = cache.get(key).get();
			if (previous != null) {
				previous.recycle();
			}
			cache.remove(key);
		}
		cache.put(key, new WeakReference<Bitmap>(BitmapFactory.decodeStream(
				stream, null, opts)));
		// This is null when decodeStream cannot decode the stream.
		return cache.get(key).get();
	}
	
	/**
	 * Should call this to dispose of the cache when done with it
	 */
	public void clear() {
		// Every bitmap still alive is recycled, not just dropped.
		recycleAll();
	}
}
