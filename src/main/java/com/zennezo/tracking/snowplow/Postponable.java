/*
 * Contract taking an event name, its string parameters, an optional extra of type T and an events
 * storage.
 */
package com.zennezo.tracking.snowplow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface Postponable<T> {

    void postpone(@NonNull String name,
                  @NonNull Map<String, String> parameters,
                  @Nullable T extra,
                  @NonNull SnowplowEventsStorage eventsStorage);
}
