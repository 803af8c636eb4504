/*
 * Builds the analytics event for an add-pregnancy tap, sent as a link_click. contextProviders
 * joins a source context, whose lambda forwards to sourcePayload, with the shared user context
 * from SnowplowTracker. Every field in both payloads is copied from params by key; absent keys
 * become null values in the maps.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPregnancyEventCreator extends LazyEventCreator<Map<String, String>> {
    public AddPregnancyEventCreator() {
        super();
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // The list is sized for exactly the two providers added: the source context first, then
        // the user context.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider<>((context, params, extra) -> sourcePayload(context, params,
                extra)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @NonNull Map<String, String> extra) {
        Map<String, Object> payload = new HashMap<>();
        // The five internal_* source fields pass through unchanged from params; extra plays no
        // part.
        payload.put("internal_subsource", params.get("internal_subsource"));
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_section", params.get("internal_section"));
        payload.put("internal_page_type", params.get("internal_page_type"));
        payload.put("internal_page_id", params.get("internal_page_id"));
        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                               @NonNull Map<String, String> params,
                                               @Nullable Map<String, String> extra) {
        Map<String, Object> payload = new HashMap<>();

        // The link_click body holds only these two values, both taken from params under the same
        // names.
        payload.put("targetUrl", params.get("targetUrl"));
        payload.put("elementContent", params.get("elementContent"));

        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extra) {
        // Nothing is checked, so the event is built for any input.
        return true;
    }
}
