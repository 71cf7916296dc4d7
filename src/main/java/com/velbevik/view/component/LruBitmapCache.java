/*
 * Access-ordered map that keeps at most one bitmap: each put that makes the size two moves the
 * eldest entry into the owner's soft cache. Example: putting A and then B leaves B here and A in
 * softCache.
 */
package com.velbevik.view.component;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class LruBitmapCache extends LinkedHashMap<String, Bitmap> {
    final ImageLoader owner;

    LruBitmapCache(ImageLoader owner) {
		super(0, 0.75F, true);
        this.owner = owner;
    }

    /** @see LinkedHashMap#removeEldestEntry(Map.Entry) */
    @Override
    protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
        if (size() > 1) {
            owner.softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
            return true;
        } else
            return false;
    }
}
