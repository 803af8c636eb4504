/*
 * Background loop for PeriodicTicker. It waits the first delay once, then the regular delay each
 * time, and after each wait posts the owner's tick runnable to the owner's handler unless
 * cancelled. Waits are on this thread's own monitor, so the notify from cancelTicker cuts them
 * short.
 */
package com.zennezo.ui.feeding;

import android.os.Handler;

public final class TickerThread extends Thread {
    public volatile boolean cancelled;
    public boolean firstTick;
    public final long firstTickDelay;
    public final long tickDelay;
    public final PeriodicTicker owner;

    public TickerThread(PeriodicTicker periodicTicker, long j, long j2) {
        super("Ticker-" + PeriodicTicker.threadCounter.getAndIncrement());
        this.firstTick = true;
        this.owner = periodicTicker;
        // A daemon thread does not keep the process alive.
        setDaemon(true);
        this.firstTickDelay = j;
        this.tickDelay = j2;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        while (!this.cancelled) {
            synchronized (this) {
                long delay;
                if (this.firstTick) {
                    this.firstTick = false;
                    delay = this.firstTickDelay;
                } else {
                    delay = this.tickDelay;
                }
                try {
                    // An interrupt ends the wait early, like a notify; the loop condition then
                    // decides whether to go on.
                    wait(delay);
                } catch (InterruptedException e) {
                }
            }
            PeriodicTicker periodicTicker;
            Handler handler;
            // The cancelled check and the handler read happen together under the owner's lock.
            synchronized (this.owner.lock) {
                periodicTicker = this.owner;
                handler = this.cancelled ? null : periodicTicker.handler;
            }
            // The handler is null after a cancel or stop, so nothing is posted then.
            if (handler != null) {
                handler.post(periodicTicker.tickRunnable);
            }
        }
    }
}
