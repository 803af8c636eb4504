package app.sync2;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Abstract content observer which dispatches changes no more frequently than once every
 * throttle millis.
 */
public abstract class ThrottledContentObserver extends ContentObserver {

    public final Handler handler;
    public final Runnable pendingRunnable;
    public long throttleMillis;
    /**
     * Starts in the past, so the first change is dispatched at once unless throttleMillis is more
     * than uptime plus 10 seconds.
     */
    public long lastDispatchTime = -10000L;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run {@link #onThrottledChange()} on.
     */
    public ThrottledContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
        this.pendingRunnable = new Runnable() {
            @Override
            public void run() {
                onThrottledChange();
                lastDispatchTime = SystemClock.uptimeMillis();
            }
        };
    }

    @Override
    public final void onChange(boolean selfChange) {
        dispatch();
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        dispatch();
    }

    /**
     * Enforces a minimum interval between onChange dispatches.
     */
    public final void dispatch() {
        long now = SystemClock.uptimeMillis();
        // A throttleMillis of 0 or less turns throttling off.
        if (throttleMillis > 0 && now < lastDispatchTime + throttleMillis) {
            // Reposting collapses a burst into one call. With a throttle of 1000, a last dispatch
            // at 5000, and changes at 5200 and 5600, one call runs at 6000.
            handler.removeCallbacks(pendingRunnable);
            handler.postAtTime(pendingRunnable, lastDispatchTime + throttleMillis);
        } else {
            onThrottledChange();
            lastDispatchTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * This method is called when a content change occurs for observed data.
     */
    public abstract void onThrottledChange();

}
