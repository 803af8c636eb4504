package com.zennezo.ui.feeding;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Repeatedly calls a runnable on the target handler after an initial delay and for specified period of time.
 *
 * <p>
 * The thread is an internal {@link Thread} and the callback is called on the provided {@link Handler}.
 *
 * Make sure to call {@link #recycle()} to free up internal resources. Use {@code isRecycled} to guard against multiple
 * calls of the method.
 */
public class Ticker {

    public interface Callback {
        void onTick();
    }

    /**
     * A daemon thread named Ticker-N from a shared counter, so it never keeps the process alive.
     */
    public class TickerThread extends Thread {
        public final long interval;
        public final long initialDelay;
        public volatile boolean cancelled;
        @GuardedBy("this")
        public boolean firstTick = true;

        public TickerThread(long initialDelay, long interval) {
            super("Ticker-" + threadCounter.getAndIncrement());
            setDaemon(true);

            this.initialDelay = initialDelay;
            this.interval = interval;
        }

        public void run() {
            while (!cancelled) {
                synchronized (this) {
                    // The first wait uses initialDelay and every later wait uses interval. Java's
                    // wait(0) waits until notified, so a zero value will not tick on its own.
                    long waitPeriod = firstTick ? initialDelay : interval;
                    firstTick = false;
                    try {
                        // An interrupt ends the wait early, and the tick is still posted.
                        wait(waitPeriod);
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
                final Handler handler;
                // A null handler here means the ticker was stopped or recycled, so no tick is posted.
                synchronized (lock) {
                    handler = cancelled ? null : Ticker.this.handler;
                }
                if (handler != null) {
                    handler.post(tickRunnable);
                }
            }
        }

        public void cancel() {
            cancelled = true;
            synchronized (this) {
                // Wakes a waiting thread, so it ends now rather than after its wait.
                notify();
            }
        }
    }

    public static final AtomicInteger threadCounter = new AtomicInteger(0);

    public Callback callback;

    @GuardedBy("mLock")
    public Handler handler;

    public final Object lock = new Object();

    public TickerThread tickerThread;

    public boolean recycled;
    public boolean started;

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Copied into a local so that recycle cannot clear it between the check and the call.
            Callback callback = Ticker.this.callback;
            if (callback != null) {
                callback.onTick();
            }
        }
    };

    public Ticker(@NonNull Callback callback) {
        this(new Handler(Looper.getMainLooper()), callback);
    }

    public Ticker(@NonNull Handler handler, @NonNull Callback callback) {
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Make sure to call to free up internal resources.
     */
    public void recycle() {
        if (!recycled) {
            recycled = true;
            // Stops first, while the handler is still set, because stop uses it to drop pending
            // ticks.
            stop();
            handler = null;
            this.callback = null;
        }
    }

    /**
     * @param initialDelay interval before first tick.
     * @param interval interval between every tick.
     */
    public void start(long initialDelay, long interval) {
        // Ignored once recycled or while already running. To restart, call stop first.
        if (!recycled && !started) {
            started = true;
            tickerThread = new TickerThread(initialDelay, interval);
            tickerThread.start();
        }
    }

    public void stop() {
        TickerThread thread = null;
        if (started) {
            thread = tickerThread;
            started = false;
            // Drops ticks already posted but not yet delivered.
            handler.removeCallbacks(tickRunnable);
            tickerThread = null;
        }
        if (thread != null) {
            thread.cancel();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean isStarted() {
        return started;
    }
}
