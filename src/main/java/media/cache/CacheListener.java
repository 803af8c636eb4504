/*
 * Callbacks for cache spans that are removed, added, or replaced after a touch.
 */
package media.cache;

public interface CacheListener {

    void onSpanRemoved(Cache unused, CacheSpan span);

    void onSpanAdded(Cache unused, CacheSpan span);

    void onSpanTouched(Cache unused, CacheSpan oldSpan, CacheSpan newSpan);
}
