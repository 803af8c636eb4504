/*
 * Gives each new thread a name with a running number from 0; the atomic counter gives concurrent
 * callers distinct numbers.
 */
package app.tracking4;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackerThreadFactory implements ThreadFactory {
    public final AtomicInteger threadCount = new AtomicInteger(0);
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "[SnowplowTracker #" + threadCount.getAndIncrement() + "]");
    }
}
