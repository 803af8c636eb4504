/*
 * Base for context providers that build their data once and reuse it until invalidated. A subclass
 * supplies the data through createData and the schema string; createContext asks
 * getOrCreatePayload for the payload and wraps it under that schema. Building and invalidation
 * share one lock, so after invalidate the next createContext rebuilds from current data.
 */
package com.zennezo.tracking.snowplow.context;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.payload.TrackerPayload;
import com.zennezo.tracking.snowplow.event.TrackingDataProvider;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CachedContextProvider<T> implements ContextProvider<T>,
        TrackingDataProvider<T> {

    public final ReentrantLock lock = new ReentrantLock();

    @Nullable
    public volatile TrackerPayload cachedPayload;

    @Nullable
    public final TrackerPayload getOrCreatePayload(@NonNull Context context,
                                                   @NonNull Map<String, String> parameters,
                                                   @Nullable T extras) {
        try {
            lock.lock();
            // The cache ignores parameters and extras: after the first successful build, calls
            // with other values get the same payload until invalidate runs.
            if (cachedPayload == null) {
                Map<String, Object> data = createData(context, parameters, extras);
                // Null data is not cached, so this call returns null and the next call tries to
                // build again.
                if (data != null) {
                    TrackerPayload payload = new TrackerPayload();
                    payload.addMap(data);
                    cachedPayload = payload;
                }
            }
            return cachedPayload;
        } finally {
            lock.unlock();
        }
    }

    @NonNull
    public abstract String schema();

    @Nullable
    @Override
    public final SelfDescribingJson createContext(@NonNull Context context,
                                                  @NonNull Map<String, String> parameters,
                                                  @Nullable T extras) {
        TrackerPayload payload = getOrCreatePayload(context, parameters, extras);
        if (payload != null) {
            // Each call makes a new wrapper around the same shared payload object.
            SelfDescribingJson context2 = new SelfDescribingJson(schema());
            context2.setData(payload);
            return context2;
        } else {
            return null;
        }
    }

    @WorkerThread
    public final void invalidate() {
        try {
            lock.lock();
            cachedPayload = null;
        } finally {
            lock.unlock();
        }
    }
}
