/*
 * Builds a content-detail screen view whose id and name come from the caller's arguments. The type
 * is always content_detail. It extends LazyEventCreator directly, so it neither requires a
 * previous screen nor records the current one. Its context list holds the source context built by
 * sourcePayload and the user context.
 */
package com.zennezo.tracking.snowplow.event.screenview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.event.LazyEventCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenViewEventCreatorContentDetail extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        final Map<String, Object> payload = new HashMap<>();
        // A missing "id" or "name" argument is stored as a null value rather than left out.
        payload.put("id", arguments.get("id"));
        payload.put("type", "content_detail");
        payload.put("name", arguments.get("name"));
        return payload;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        payload.put("internal_section", arguments.get("internal_section"));
        payload.put("internal_page_type", arguments.get("internal_page_type"));
        payload.put("internal_page_id", arguments.get("internal_page_id"));
        payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        return payload;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Capacity 3 is reserved, but only two providers are added.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(3);
        providers.add(new SourceContextProvider<>((appContext, arguments, metadata) -> sourcePayload(appContext, arguments, metadata)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
    }
}
