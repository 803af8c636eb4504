/*
 * Base for screen-view creators that chain each view to the one before it. isSupported is true
 * only while TrackingManager2 holds a last screen. onEventPayload then copies that screen's id,
 * type and name into the payload as previousId, previousType and previousName. Next it records the
 * payload's own id, type and name as the current screen. Subclasses supply the payload, a
 * source-context map and whether the user context is attached.
 */
package com.zennezo.tracking.snowplow.event.screenview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.event.LazyEventCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ScreenViewEventCreator<T> extends LazyEventCreator<T> {
    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, T metadata) {
        return hasPreviousScreenInfo(appContext);
    }

    /**
     * A null payload skips both steps, so neither previous fields are added nor the current screen
     * updated.
     */
    @Override
    public void onEventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable T metadata, @Nullable Map<String, Object> payload) {
        if (payload != null) {
            // The last screen is read before the current one is recorded, so if recording updates
            // the last screen, the order keeps previousId from naming this same view.
            addPreviousScreenInfo(appContext, payload);
            setCurrentScreen(appContext, payload);
        }
    }

    /**
     * Returns true when the three previous-screen keys were written, and false (payload untouched)
     * when no last screen exists.
     */
    public final boolean addPreviousScreenInfo(@NonNull Context appContext, @NonNull Map<String, Object> payload) {
        final SnowplowTracker.ScreenInfo lastSnowplowScreen = TrackingManager2.getInstance(appContext).getLastSnowplowScreen();
        if (lastSnowplowScreen != null) {
            payload.put("previousId", lastSnowplowScreen.getId());
            payload.put("previousType", lastSnowplowScreen.getType());
            payload.put("previousName", lastSnowplowScreen.getName());
            return true;
        }
        return false;
    }

    public final boolean hasPreviousScreenInfo(@NonNull Context appContext) {
        final SnowplowTracker.ScreenInfo lastSnowplowScreen = TrackingManager2.getInstance(appContext).getLastSnowplowScreen();
        return lastSnowplowScreen != null;
    }

    /**
     * Missing keys give null values; a non-String value under id, type or name throws
     * ClassCastException at the cast.
     */
    public final void setCurrentScreen(@NonNull Context appContext, @NonNull Map<String, Object> payload) {
        final String id = (String) payload.get("id");
        final String type = (String) payload.get("type");
        final String name = (String) payload.get("name");
        TrackingManager2.getInstance(appContext).setCurrentSnowplowScreen(id, type, name);
    }

    @Nullable
    public abstract Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable T metadata);
    public abstract boolean includeUserContext();

    /**
     * The source context is always first; the user context follows only when includeUserContext
     * returns true.
     */
    @NonNull
    @Override
    public List<ContextProvider<T>> contextProviders() {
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
        return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
    }
}
