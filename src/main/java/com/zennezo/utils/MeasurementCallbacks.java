/*
 * Wraps another activity lifecycle listener and times it. Each callback records the wall-clock
 * start, forwards the same arguments to the delegate, then logs how long the delegate took. If the
 * delegate throws, the exception passes straight through and no duration is logged.
 */
package com.zennezo.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import com.zennezo.utils.log.Log;

public final class MeasurementCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MeasurementCallbacks";
    /**
     * Must not be null, since every callback dereferences it without a check.
     */
    public final ActivityLifecycleCallbacks delegate;

    public MeasurementCallbacks(ActivityLifecycleCallbacks cb) {
        delegate = cb;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The start is taken right before forwarding, so the logged span covers the delegate call
        // plus the logging call's own bookkeeping.
        long start = System.currentTimeMillis();
        delegate.onActivityCreated(activity,savedInstanceState);
        logCallbackDuration("onActivityCreated", activity, start);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        long start = System.currentTimeMillis();
        delegate.onActivityDestroyed(activity);
        logCallbackDuration("onActivityDestroyed", activity, start);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        long start = System.currentTimeMillis();
        delegate.onActivityPaused(activity);
        logCallbackDuration("onActivityPaused", activity, start);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long start = System.currentTimeMillis();
        delegate.onActivityResumed(activity);
        logCallbackDuration("onActivityResumed", activity, start);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        long start = System.currentTimeMillis();
        delegate.onActivitySaveInstanceState(activity, outState);
        logCallbackDuration("onActivitySaveInstanceState", activity, start);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        long start = System.currentTimeMillis();
        delegate.onActivityStarted(activity);
        logCallbackDuration("onActivityStarted", activity, start);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        long start = System.currentTimeMillis();
        delegate.onActivityStopped(activity);
        logCallbackDuration("onActivityStopped", activity, start);
    }

    /**
     * Public and static so other code can time its own callbacks in the same log format; start
     * must come from System.currentTimeMillis for the difference to make sense.
     */
    public static void logCallbackDuration(String cbName, Activity act, long start) {
        // The duration is logged in whole milliseconds. Because this is wall-clock time, clock
        // changes during a call can skew the result.
        long dur = System.currentTimeMillis() - start;

        // Logged at error level with the fully qualified class name, so a 12 ms create in
        // com.example.MainActivity logs "com.example.MainActivity.onActivityCreated(): 12 ms".
        Log.e(TAG, act.getClass().getName() + "." + cbName + "(): " + dur + " ms");
    }
}
