/*
 * Records when the app last came to the foreground and, while notification is enabled, passes that
 * time to every tracked ad session.
 */
package app.viewability;

import java.util.Collections;
import java.util.Date;

import adsessions.TrackedAdSession;

import app.ad.webbridge.WebBridgeHelper;

import background.ForegroundNotifier;

public final class ForegroundTracker implements ForegroundListener {
    public Date mLastForegroundTime;
    public ForegroundNotifier mListeners;
    public WebBridgeHelper mLock;
    public boolean mForeground;
    /**
     * Off at start; while false, foreground times are still recorded but no session is told.
     */
    public boolean mNotifyEnabled = false;

    public static final ForegroundTracker instance;

    static {
        ForegroundNotifier notifier = new ForegroundNotifier(3);
        instance = new ForegroundTracker();
        instance.mLock = new WebBridgeHelper(18);
        instance.mListeners = notifier;
    }

    @Override
    public final void onForegroundChanged(boolean foreground) {
        // Acts only when the state goes from background to foreground; a repeated true or any
        // false only updates mForeground. The new time is kept only if it is later than the stored
        // one.
        if (!mForeground && foreground) {
            Date date = new Date();
            if (mLastForegroundTime == null || date.after(mLastForegroundTime)) {
                mLastForegroundTime = date;
                if (mNotifyEnabled) {
                    for (Object item : Collections.unmodifiableCollection(SessionRegistry.instance.trackers)) {
                        TrackedAdSession session = (TrackedAdSession) item;
                        // Each session gets its own clone, so no session can alter the stored
                        // Date.
                        session.publisher.c(mLastForegroundTime != null ? (Date) mLastForegroundTime.clone() : null);
                    }
                }
            }
        }
        mForeground = foreground;
    }
}
