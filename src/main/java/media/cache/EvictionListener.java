/*
 * Cache listener that also hears about evictions and says whether it needs touch callbacks.
 */
package media.cache;

public interface EvictionListener extends CacheListener {

    void onSpanEvicted(Cache cache, long id);

    public abstract boolean requiresCacheSpanTouches();
}
