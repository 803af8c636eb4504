/*
 * Forwards the create, start, resume, pause, stop and destroy callbacks to the trackers from
 * TrackingManager.getInstance, each tagged with the matching LifecycleEvent. For activities that
 * activityKey accepts, it also drives two static WTEApplication flags: start sets sStrictMode,
 * resume sets sLoggingEnabled, pause clears sLoggingEnabled and stop clears sStrictMode. Start and
 * resume record the activity's key in lastActivityKey, which stop compares against. Every flag
 * write is skipped unless the callback runs on the main looper.
 */
package app.tracking4;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.zennezo.WTEApplication;

import java.util.Objects;

public final class ActivityTrackingCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Key of the most recently started or resumed activity of this app; a null key never
     * overwrites it, so activities of other packages leave it as it is.
     */
    public String lastActivityKey;

    // Identity key for activities of this app; null for activities of other packages.
    public static String activityKey(Activity activity) {
        if ("com.qualalia.view".equals(activity.getPackageName())) {
            // Class name plus hashCode in hex, so two live instances of one class usually get
            // different keys; a hashCode of 255 gives the suffix "@ff".
            return activity.getClass().getName() + "@" + Integer.toHexString(activity.hashCode());
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        var key = activityKey(activity);
        if (key != null) {
            lastActivityKey = key;
        }
        if (key != null && Looper.getMainLooper() == Looper.myLooper()) {
            WTEApplication.sStrictMode = true;
        }
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        var key = activityKey(activity);
        if (key != null) {
            lastActivityKey = key;
        }
        if (key != null && Looper.getMainLooper() == Looper.myLooper()) {
            WTEApplication.sLoggingEnabled = true;
        }
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        var key = activityKey(activity);
        if (key != null && Looper.getMainLooper() == Looper.myLooper()) {
            WTEApplication.sLoggingEnabled = false;
        }
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        var key = activityKey(activity);
        // Only the activity that last started or resumed clears the flag: after A starts and then
        // B starts, lastActivityKey is B's key, so stopping A leaves sStrictMode set.
        if (Objects.equals(lastActivityKey, key)
                && Looper.getMainLooper() == Looper.myLooper()) {
            WTEApplication.sStrictMode = false;
        }
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        var manager = TrackingManager.getInstance(activity);
        TrackingHelper.dispatchLifecycle(activity, manager.getTrackers(), LifecycleEvent.ON_DESTROY);
    }
}
