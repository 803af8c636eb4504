/*
 * Drives a repeating tick on the main thread. start2 launches a daemon TickerThread that waits a
 * first delay and then a fixed delay, posting tickRunnable to a main-looper handler after each
 * wait. cancelTicker removes pending posts and wakes the thread so it ends, after which start2 may
 * run again. stop is final: after it, start2 does nothing and the handler and callback are
 * dropped.
 */
package com.zennezo.ui.feeding;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.TaskDispatcher;

import java.util.concurrent.atomic.AtomicInteger;

public final class PeriodicTicker {
    /**
     * Shared by all instances so each ticker thread gets a distinct name.
     */
    public static final AtomicInteger threadCounter = new AtomicInteger(0);
    public TickListener callback;
    public Handler handler;
    public final Object lock;
    /**
     * While set, start2 ignores further calls; cancelTicker clears it.
     */
    public boolean scheduled;
    public TickerThread ticker;
    public final TaskDispatcher tickRunnable;
    public boolean stopped = false;

    public PeriodicTicker(TickListener tickListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Object obj = new Object();
        this.lock = obj;
        this.tickRunnable = new TaskDispatcher(this, 20);
        this.callback = tickListener;
        this.handler = handler;
    }

    public final void cancelTicker() {
        TickerThread tickerThread = null;
        if (this.scheduled) {
            tickerThread = this.ticker;
            this.scheduled = false;
            this.handler.removeCallbacks(this.tickRunnable);
            this.ticker = null;
        }
        if (tickerThread != null) {
            // Set before the notify, so the woken thread sees it and leaves its loop.
            tickerThread.cancelled = true;
            synchronized (tickerThread) {
                // Wakes a waiting thread, so it ends now rather than after its wait.
                tickerThread.notify();
            }
        }
    }

    public final void start2(long j, long j2) {
        if (!this.stopped && !this.scheduled) {
            this.scheduled = true;
            TickerThread tickerThread = new TickerThread(this, j, j2);
            this.ticker = tickerThread;
            tickerThread.start();
        }
    }

    public final void stop() {
        // stopped stays true, so this runs only once.
        if (!this.stopped) {
            this.stopped = true;
            cancelTicker();
            this.handler = null;
            this.callback = null;
        }
    }
}
