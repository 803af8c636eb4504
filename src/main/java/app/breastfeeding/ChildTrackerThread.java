package app.breastfeeding;

import android.os.Handler;
import android.os.HandlerThread;

import app.sync2.Children;

import com.zennezo.feeding.BreastFeedingTimerService;

/**
 * Holds the current [startTime, endTime] range and observes content changes while a range is set.
 */
public final class ChildTrackerThread extends HandlerThread {
    public static final String THREAD_NAME = "BreastFeedingTimerService".concat(".ChildTrackerThread");

    // These are accessed by multiple threads.
    public final Object lock = new Object();
    public long startTime;
    public long endTime;

    public Handler workHandler;
    public Handler replyHandler;
    public BreastFeedingTimerService service;
    public ContentChangeNotifier observer;

    public ChildTrackerThread() {
        super(THREAD_NAME);
    }

    public final void updateRange(long startTime, long endTime) {
        // These are kept atomic.
        synchronized (lock) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
        // Unregistering first means repeated calls never register the observer twice. It also
        // means a cleared range leaves it unregistered.
        service.getContentResolver().unregisterContentObserver(observer);
        // A -1 in either bound means no range, so nothing is observed and no reply is sent.
        if (startTime != -1L && endTime != -1L) {
            service.getContentResolver().registerContentObserver(Children.CONTENT_URI, false,
                    observer);
            // Dropping any pending message 0 first collapses rapid range updates into a single
            // reply.
            replyHandler.removeMessages(0);
            replyHandler.sendEmptyMessage(0);
        }
    }
}
