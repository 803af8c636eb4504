/*
 * Process-wide singleton that keeps one queue of event records per long child server id, each
 * record holding an event name, its string parameters and optional string extras. The map and its
 * queues are created lazily. Instance creation, clearing and map access all go through the static
 * INSTANCE_LOCK, while the returned queues are concurrent and need no lock for adding or polling.
 */
package com.zennezo.tracking.snowplow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SnowplowEventsStorage {
    public static SnowplowEventsStorage instance;
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Holds the maps exactly as passed in, without copying, so later changes by the caller show
     * through.
     */
    public static class Data {
        @NonNull
        public final String event;
        @NonNull
        public final Map<String, String> parameters;
        @Nullable
        public final Map<String, String> extras;

        public Data(@NonNull String event,
                    @NonNull Map<String, String> parameters,
                    @Nullable Map<String, String> extras) {
            this.event = event;
            this.parameters = parameters;
            this.extras = extras;
        }

        @NonNull
        public String getEvent() {
            return event;
        }

        @Nullable
        public Map<String, String> getExtras() {
            return extras;
        }

        @NonNull
        public Map<String, String> getParameters() {
            return parameters;
        }
    }

    public HashMap<Long, Queue<Data>> childQueues;

    @NonNull
    public static SnowplowEventsStorage getInstance(@NonNull Context context) {
        // The context argument is not used; the lock keeps two first callers from each creating an
        // instance.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new SnowplowEventsStorage();
            }
            return instance;
        }
    }

    public void clear() {
        synchronized (INSTANCE_LOCK) {
            if (childQueues != null) {
                // Callers still holding an old queue keep it, but a later request for the same id
                // gets a new empty one.
                childQueues.clear();
            }
        }
    }

    @NonNull
    public Queue<Data> getChildServerIdDependentQueue(long childServerId) {
        synchronized (INSTANCE_LOCK) {
            if (childQueues == null) {
                childQueues = new HashMap<>();
            }
            Queue<Data> queue = childQueues.get(childServerId);
            if (queue == null) {
                queue = new ConcurrentLinkedQueue<>();
                childQueues.put(childServerId, queue);
            }
            return queue;
        }
    }

}
