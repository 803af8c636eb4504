/*
 * Builds a link_click tracking event for the report-loss screen: eventPayload supplies a fixed
 * target URL plus the caller's element content. contextProviders attaches a source context,
 * computed by sourcePayload from the same input map, followed by the user context from
 * SnowplowTracker. isSupported returns true, so the creator accepts every input.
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

public class ReportALossEventCreator extends LazyEventCreator<Map<String, String>> {
    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);
        // The lambda delegates to sourcePayload on this instance, so the source context is built
        // from the event's own data map when the provider is invoked.
        providers.add(new SourceContextProvider<>((context, data, extraData) -> ReportALossEventCreator.this.sourcePayload(context, data, extraData)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

   @NonNull
    public final Map<String, Object> sourcePayload(
                           @NonNull Context context,
                           @NonNull Map<String, String> data,
                           @NonNull Map<String, String> acceptedData) {

       // Five internal_* values are copied straight from data, and a key missing from the map
       // becomes a null entry rather than being skipped; internal_form_page is fixed to
       // report_loss.
       Map<String, Object> orig = new HashMap<>();
       orig.put("internal_subsource", data.get("internal_subsource"));
       orig.put("internal_tactic", data.get("internal_tactic"));
       orig.put("internal_section", data.get("internal_section"));
       orig.put("internal_page_type", data.get("internal_page_type"));
       orig.put("internal_page_id", data.get("internal_page_id"));
       orig.put("internal_form_page", "report_loss");
       return orig;
    }
    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> originalData, @Nullable Map<String, String> acceptedData) {
        Map<String, Object> orig = new HashMap<>();
        orig.put("targetUrl", "apps.tracker.example/report-loss");
        orig.put("elementContent", originalData.get("elementContent"));
        return orig;

    }

    @Override
    public boolean isSupported(Context context, Map<String, String> data, Map<String, String> extraData){
        return true;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.snowplow/link_click/jsonschema/1-0-1";
    }



}
