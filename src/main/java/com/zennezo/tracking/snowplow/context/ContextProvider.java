/*
 * Contract for building an optional self-describing JSON context from an Android context, the
 * event's string parameters and an extra of type T.
 */
package com.zennezo.tracking.snowplow.context;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;

import java.util.Map;

public interface ContextProvider<T> {

    @Nullable
    SelfDescribingJson createContext(@NonNull Context context,
                                     @NonNull Map<String, String> parameters,
                                     @Nullable T extras);

}
