/*
 * Size-bounded cache of CachedResource values: each entry weighs its resource size, and evicted
 * resources go to the listener's recycler.
 */
package app.cache;

import engine.CacheListener;
import engine.CachedResource;

import util.BoundedCache;

public final class LruSizeCache extends BoundedCache {

    public CacheListener listener;

    public LruSizeCache(long maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object item) {
        CachedResource value = (CachedResource) item;
        // A null value counts as size 1.
        return value != null ? value.getSize() : 1;
    }

    @Override
    public final void onEvicted(Object key, Object item) {
        CachedResource oldValue = (CachedResource) item;
        CacheListener listener = this.listener;
        if (listener != null && oldValue != null) {
            // Eviction does nothing when there is no listener or the value is null.
            listener.recycler.recycle(oldValue, true);
        }
    }
}
