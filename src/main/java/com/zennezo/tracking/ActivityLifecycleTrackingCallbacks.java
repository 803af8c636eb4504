/*
 * Application-wide lifecycle callbacks that track whether the app is visible and in the
 * foreground. Every lifecycle event except save-instance-state is forwarded to TrackingManager2
 * for the same Activity. Only activities whose package name matches a fixed value get a key from
 * getActivityKey. Other activities still reach TrackingManager2, but their start, resume and pause
 * never change the visibility flags. foregroundActivityId remembers the key of the latest keyed
 * Activity to start or resume, and onActivityStopped compares against it to decide when to hide
 * the app.
 */
package com.zennezo.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;

public class ActivityLifecycleTrackingCallbacks implements Application.ActivityLifecycleCallbacks {
    @Nullable
    public String foregroundActivityId;

    @Override
    public void onActivityCreated(@NonNull Activity a, @Nullable Bundle savedInstanceState) {
        TrackingManager2.getInstance(a).onCreate(a);
    }

    @Override
    public void onActivityStarted(@NonNull Activity a) {
        String activityId = getActivityKey(a);
        if (activityId != null) {
            foregroundActivityId = activityId;
            ZenneZoConfig.AppVisibility.setVisible(true);
        }
        TrackingManager2.getInstance(a).onStart(a);
    }

    @Override
    public void onActivityResumed(@NonNull Activity a) {
        String activityId = getActivityKey(a);
        if (activityId != null) {
            foregroundActivityId = activityId;
            ZenneZoConfig.AppVisibility.setForeground(true);
        }
        TrackingManager2.getInstance(a).onResume(a);
    }

    @Override
    public void onActivityPaused(@NonNull Activity a) {
        if (getActivityKey(a) != null) {
            // Any keyed Activity that pauses clears the foreground flag, not only the one recorded
            // in foregroundActivityId.
            ZenneZoConfig.AppVisibility.setForeground(false);
        }
        TrackingManager2.getInstance(a).onPause(a);
    }

    @Override
    public void onActivityStopped(@NonNull Activity a) {
        String activityId = getActivityKey(a);
        // ObjectsCompat.equals treats two nulls as equal, so an unkeyed Activity that stops before
        // any keyed one has started also sets visibility to false.
        if (ObjectsCompat.equals(foregroundActivityId, activityId)) {
            // Only the most recently started or resumed Activity hides the app
            ZenneZoConfig.AppVisibility.setVisible(false);
        }
        TrackingManager2.getInstance(a).onStop(a);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity a) {
        TrackingManager2.getInstance(a).onDestroy(a);
    }

    @Nullable
    public final String getActivityKey(@NonNull Activity a) {
        // The key is the class name, an at sign and the hex form of hashCode(); for example, a
        // hash of 255 gives Name@ff. The key is only built when the Activity's package name equals
        // the fixed string, and otherwise null is returned.
        String key = null;
        String pkgName = "com.qualalia.view";
        if (pkgName.equals(a.getPackageName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(a.getClass().getName());
            sb.append('@');
            sb.append(Integer.toHexString(a.hashCode()));
            key = sb.toString();
        }
        return key;
    }
}
