package com.zennezo.tracking;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Base of the trackers: every lifecycle and tracking hook has an empty default, so a tracker
 * overrides only the ones it uses. Each tracker sets itself up in init.
 */
public abstract class BaseTracker implements Tracker {

    @Override
    public void onCreate(@NonNull Context context) {
    }

    @Override
    public void onStart(@NonNull Context context) {
    }

    @Override
    public void onResume(@NonNull Context context) {
    }

    @Override
    public void onPause(@NonNull Context context) {
    }

    @Override
    public void onStop(@NonNull Context context) {
    }

    @Override
    public void onDestroy(@NonNull Context context) {
    }

    @Override
    public void trackEvent(@NonNull String event, @NonNull Map<String, String> params, @Nullable Object extras) {
    }

    @Override
    public void trackScreen(@NonNull Activity activity, @Nullable String screenName) {
    }

    @Override
    public void trackUserProperties(@NonNull Map<String, String> properties) {
    }
}
