/*
 * Process-wide group counts; the HashMap is unsynchronized, so it must only be read or changed
 * while holding lock.
 */
package app.notification;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationRegistry {

    public static final Object lock = new Object();

    // Number of shown notifications per group
    public static final HashMap<String, AtomicInteger> tagCounts = new HashMap<>();

}
