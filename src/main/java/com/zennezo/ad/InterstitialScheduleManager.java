/*
 * Defines the schedule contract that InterstitialAdScheduleManagerFactory manages: init once with
 * a context, record launches and shows, then call isNeedToShow, whose no-argument form checks
 * against the current time.
 */
package com.zennezo.ad;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class InterstitialScheduleManager {

    public final boolean isNeedToShow() {
        return isNeedToShow(System.currentTimeMillis());
    }

    public abstract void init(@NonNull Context context);

    public abstract boolean isNeedToShow(long timestamp);

    @NonNull
    public abstract String dump(@NonNull Context context);

    public abstract void trackAppLaunch();

    public abstract void trackShown();
}
