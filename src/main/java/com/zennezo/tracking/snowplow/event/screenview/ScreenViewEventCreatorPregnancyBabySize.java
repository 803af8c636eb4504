/*
 * Builds the pregnancy baby-size screen view as a fixed stage_detail payload named baby_size. It
 * is always supported and does not track previous or current screens. Its source context has
 * section preg and tactic baby_size and takes the content stage name from the arguments. Unlike
 * the sibling stage-detail creators, it writes no internal_page_id. The user context is always
 * attached.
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

public class ScreenViewEventCreatorPregnancyBabySize extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        // Always true, so the view is created without checking any argument.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // All three values are constants and no input is read.
        final Map<String, Object> payload = new HashMap<>();
        payload.put("id", "6d564b29910e4fa28e378e22120770c8");
        payload.put("type", "stage_detail");
        payload.put("name", "baby_size");
        return payload;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        payload.put("internal_section", "preg");
        payload.put("internal_page_type", "stage_detail");
        payload.put("internal_tactic", "baby_size");
        payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        return payload;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // The source context is added before the user context. Capacity 3 exceeds the two
        // providers added.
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
