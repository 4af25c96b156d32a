/*
 * Memory cache for Volley's ImageLoader, keyed by the loader's cache key, capped at 4 MiB of
 * bitmap bytes and evicting the least recently used entry first.
 */
package com.soldeza.sdk.game.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counting in bytes matches the 4 * 1024 * 1024 limit; a 100×100 ARGB_8888 icon counts
            // 40000.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
