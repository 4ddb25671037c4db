/*
 * Shared in-memory bitmap cache. Its one lazily made instance wraps an LruCache whose budget and
 * item sizes are both counted in kilobytes, and least recently used bitmaps are evicted when it is
 * full.
 */
package com.welviro.app.generic.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide bitmap cache sized to an eighth of the heap, counted in kilobytes.
 */
public class LruCacheHelper
{
    private static LruCacheHelper _instance;
    private final LruCache<String, Bitmap> _cache;

    private LruCacheHelper()
    {
        // A 256 MiB heap gives 268435456 / 1024 / 8 = 32768 KB.
        _cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
        {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // A 1000 by 1000 ARGB_8888 bitmap is 4000000 bytes, which counts as 3906 KB after
                // integer division.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static LruCacheHelper getInstance()
    {
        if (_instance == null)
        {
            _instance = new LruCacheHelper();
        }

        return _instance;
    }

    public Bitmap get(String key)
    {
        return _cache.get(key);
    }

    public void add(String key, Bitmap bitmap)
    {
        _cache.put(key, bitmap);
    }
}
