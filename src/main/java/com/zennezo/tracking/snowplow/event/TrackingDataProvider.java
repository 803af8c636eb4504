package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Provides tracking data built from the given event data.
 */
public interface TrackingDataProvider<T> {
    /**
     * Create tracking data from {@code data} and the optional {@code extraData}.
     */
    @Nullable
    Map<String, Object> createData(
            @NonNull Context context,
            @NonNull Map<String, String> data,
            @Nullable T extraData);
}
