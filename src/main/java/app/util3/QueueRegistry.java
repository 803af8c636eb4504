/*
 * Lazily creates one ConcurrentLinkedQueue per long key and hands back that same queue on every
 * later call.
 */
package app.util3;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Thread-safe registry of queues keyed by id.
 */
public final class QueueRegistry {

    public static QueueRegistry instance;

    /**
     * Static, so map creation and lookups are serialized across all registry objects, not just
     * one.
     */
    public static final Object lock = new Object();
    public HashMap<Long,Queue<Integer>> queuesByKey;

    /**
     * Check and insert both run under the lock, so two threads asking for a new key get the same
     * queue.
     */
    public final Queue<Integer> queueFor(long key) {
        synchronized (lock) {
            if (this.queuesByKey == null) {
                this.queuesByKey = new HashMap<>();
            }
            Queue<Integer> q = this.queuesByKey.get(key);
            if (q == null) {
                q = new ConcurrentLinkedQueue<>();
                this.queuesByKey.put(key, q);
            }
            return q;
        }
    }
}
