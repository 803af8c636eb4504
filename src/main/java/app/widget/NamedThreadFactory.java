/*
 * Names each new thread from its pool and a per-factory count: mode 0 gives "[ImageLoader #0]",
 * then "[ImageLoader #1]".
 */
package app.widget;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of the app's shared pools; the mode tells which pool asks for them.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public static final String[] POOL_NAMES = {
            "ImageLoader",
            "ExecutorJobSchedulerService",
            "ParallelTaskLoader",
            "MainThreadHolder",
            "LinkPreviewLoader",
            "ResolveDeeplinkLoader",
            "TaskLoader",
    };

    public final int mode;
    /**
     * Shared by all calls on this factory; getAndIncrement gives concurrent callers distinct
     * numbers, starting at 0.
     */
    public final AtomicInteger nextThreadNumber = new AtomicInteger(0);

    public NamedThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // A mode outside 0..6 still names its threads, for example mode 9 gives "Pool9" and mode
        // -1 gives "Pool-1".
        String pool = mode >= 0 && mode < POOL_NAMES.length ? POOL_NAMES[mode] : "Pool" + mode;
        return new Thread(runnable, "[" + pool + " #" + nextThreadNumber.getAndIncrement() + "]");
    }
}
