/*
 * Shared base for form impression events. It fixes the event schema and accepts every request by
 * default. It also assembles the contexts: each subclass supplies the source fields through
 * sourcePayload and decides through includeUserContext whether the user context is added.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.event.LazyEventCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FormImpressionEventCreator<T> extends LazyEventCreator<T> {
    @NonNull
    @Override
    public List<ContextProvider<T>> contextProviders() {
        // The method reference binds to this, so the subclass override of sourcePayload fills the
        // source context. Capacity 2 covers both possible providers.
        List<ContextProvider<T>> providers = new ArrayList<>(2);
        providers.add(new SourceContextProvider<>(this::sourcePayload));
        if (includeUserContext()) {
            providers.add(SnowplowTracker.getUserContext());
        }
        return providers;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/form_impression/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, T urlParams) {
        // Subclasses that must skip some flows override this, as the additional-info creator does
        // with its URL param check.
        return true;
    }

    /* Flags */
    public abstract boolean includeUserContext();

    /* Data */
    @Nullable
    public abstract Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable T urlParams);
}
