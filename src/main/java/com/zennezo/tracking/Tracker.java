/*
 * Contract each analytics backend implements: initialise once with a context, receive the Android
 * lifecycle callbacks, and accept named events, screen views and user properties.
 */
package com.zennezo.tracking;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface Tracker {

    void init(@NonNull Context context);

    void onCreate(@NonNull Context context);
    void onStart(@NonNull Context context);
    void onResume(@NonNull Context context);
    void onPause(@NonNull Context context);
    void onStop(@NonNull Context context);
    void onDestroy(@NonNull Context context);

    /**
     * Parameters are string pairs, and extras is passed through untyped, so each implementation
     * decides how to use it.
     */
    void trackEvent(
            @NonNull String event,
            @NonNull Map<String, String> params,
            @Nullable Object extras
    );
    void trackScreen(@NonNull Activity activity, @Nullable String screenName);
    void trackUserProperties(@NonNull Map<String, String> properties);
}
