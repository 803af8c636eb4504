/*
 * Holds one static atomic counter, shared by all threads, that starts at 1.
 */
package app.bridge.status;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestIdGenerator {
    public static final AtomicInteger nextId = new AtomicInteger(1);
}
