/*
 * Builds the pregnancy highlights screen view as a fixed stage_detail payload named highlights. It
 * is always supported and does not record previous or current screens. Its source context sets
 * section preg and tactic highlights. It copies the page id and content stage name from the
 * arguments. The user context is always attached after the source context.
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

public class ScreenViewEventCreatorPregnancyBabyScience extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        // Always true; no argument check guards this view.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // The payload ignores every input, so each highlights view reports the same id.
        final Map<String, Object> payload = new HashMap<>();
        payload.put("id", "bbd89e28100948d388b270c63871f6f2");
        payload.put("type", "stage_detail");
        payload.put("name", "highlights");
        return payload;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        payload.put("internal_section", "preg");
        payload.put("internal_page_type", "stage_detail");
        // The tactic matches the payload name above, and the page type matches its type.
        payload.put("internal_tactic", "highlights");
        payload.put("internal_page_id", arguments.get("internal_page_id"));
        payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        return payload;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Two providers go into a list with capacity 3: the source context, then the user context.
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
