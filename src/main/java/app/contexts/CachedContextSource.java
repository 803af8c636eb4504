/*
 * Builds a context entry from the data that the subclass's map method returns. The data is
 * computed at most once and reused for as long as cachedData stays set. The lock makes the check
 * and the fill one step, so concurrent callers share a single mapping. The entry is then built
 * outside the lock from the snapshot taken inside it.
 */
package app.contexts;

import app.tracking.data.EventData;
import app.tracking.data.EventPayload;
import app.tracking.events.PayloadMapper;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A context source that caches the mapped data.
 */
public abstract class CachedContextSource implements ContextSource, PayloadMapper {
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Null means nothing has been cached yet. Volatile so that a write from another thread is seen
     * by the next caller.
     */
    public volatile EventPayload cachedData;

    @Override
    public final EventData buildContext(Context context,
                                        Map<String, Object> payload,
                                        Object dataHint) {
        EventData result;
        final EventPayload data;
        try {
            lock.lock();
            // A null mapping result leaves the cache empty, so map runs again on the next call; an
            // empty map is cached as an empty payload.
            if (cachedData == null) {
                final Map<String, Object> mapped = map(context, payload, dataHint);
                if (mapped != null) {
                    EventPayload newData = new EventPayload();
                    newData.putAll(mapped);
                    cachedData = newData;
                }
            }
            // Snapshot taken under the lock, so the entry below uses one consistent value even if
            // cachedData changes later.
            data = cachedData;
        } finally {
            lock.unlock();
        }
        if (data != null) {
            EventData entry = new EventData(getSchema());
            entry.fields.put("data", data.values);
            result = entry;
        } else {
            result = null;
        }
        return result;
    }

    public abstract String getSchema();
}
