/*
 * Keeps up to 20 recently used bitmaps by key, each held only through a WeakReference, so an entry
 * can be collected once nothing else uses the bitmap, and get then returns null.
 */
package com.quavatro.ingkee.common.util.localimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.quavatro.ingkee.common.util.StringUtils;

import java.lang.ref.WeakReference;

public class BitmapMemoryCache {
    private LruCache<String, WeakReference<Bitmap>> cache;

    public BitmapMemoryCache() {
        // LruCache counts each entry as size 1 by default, so the limit is twenty entries whatever
        // the bitmaps' sizes.
        cache = new LruCache<String, WeakReference<Bitmap>>(20);
    }

    public Bitmap get(String key) {
        if (cache == null) {
            return null;
        }

        if (StringUtils.isEmpty(key)) {
            return null;
        }
        WeakReference<Bitmap> ref = cache.get(key);

        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * A null value is ignored and leaves any earlier entry for the key in place; LruCache rejects
     * a null key by throwing.
     */
    public void put(String key, Bitmap value) {
        if (value != null) {
            WeakReference<Bitmap> ref = new WeakReference<Bitmap>(value);
            cache.put(key, ref);
        }
    }

}
