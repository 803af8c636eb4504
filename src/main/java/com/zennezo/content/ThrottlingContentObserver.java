package com.zennezo.content;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Throttling ContentObserver. <br>
 * When content changes, invokes {@link #onContentChanged()} callback not more frequent than
 * {@link #setUpdateThrottle(long) throttle time}.
 */
public class ThrottlingContentObserver extends ContentObserver {
    public long throttleMillis;
    /**
     * Starts in the past, so the first change is delivered at once for any throttle up to 10 s.
     */
    public long lastChangeTime = -10000;
    public final Runnable throttledNotifier = this::notifyChange;
    public final Handler handler;

    public ThrottlingContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    /**
     * Called when content changes.
     */
    public void onContentChanged() {
    }

    /**
     * Set the minimal interval in msec between {@link #onContentChanged()} calls.
     * A change arriving before the interval since the last call has passed is postponed
     * until the end of that interval; a previously postponed change is replaced.
     *
     * @param t throttle time
     */
    public void setUpdateThrottle(long t) {
        throttleMillis = t;
    }

    /**
     * Cancel aggregated update.
     */
    public void cancel() {
        // Only drops a postponed call. lastChangeTime is kept, so the next change is still
        // throttled.
        handler.removeCallbacks(throttledNotifier);
    }

    private void notifyChange() {
        onContentChanged();
        lastChangeTime = SystemClock.uptimeMillis();
    }

    public final void notifyThrottled() {
        long timeDelta = SystemClock.uptimeMillis();
        // Example: with a throttle of 500 and the last call at 1000, a change at 1200 is posted
        // for 1500, and a change at 1300 replaces it. A throttle of 0 or less delivers every
        // change immediately.
        if (throttleMillis > 0 && timeDelta < lastChangeTime + throttleMillis) {
            handler.removeCallbacks(throttledNotifier);
            // postAtTime uses the uptime clock, the same base as lastChangeTime.
            handler.postAtTime(throttledNotifier, lastChangeTime + throttleMillis);
        } else {
            onContentChanged();
            lastChangeTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void onChange(boolean selfChange) {
        notifyThrottled();
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        notifyThrottled();
    }
}
