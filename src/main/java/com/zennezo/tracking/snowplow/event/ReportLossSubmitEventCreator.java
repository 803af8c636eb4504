/*
 * Builds the pregnancy_update event sent when a loss report is submitted, and eventPayload carries
 * the pregnancy id from the input map. contextProviders attaches a source context from
 * sourcePayload, followed by the user context from SnowplowTracker. Every source field is a fixed
 * string, so the source context does not vary with input. isSupported accepts every input.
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

public class ReportLossSubmitEventCreator extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context context, Map<String, String> orig, Map<String, String> transformed){
        return true;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/pregnancy_update/jsonschema/1-0-0";
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Capacity two matches the two providers added below.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);
        providers.add(new SourceContextProvider((context, data, extraData) -> ReportLossSubmitEventCreator.this.sourcePayload(context, data, extraData)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> originalData, @Nullable Map<String, String> transformedData) {
        Map<String, Object> orig = new HashMap<>();
        // Reads the lowercase key preg_id; when it is absent, updated_preg_id is stored as null.
        orig.put("updated_preg_id", originalData.get("preg_id"));
        return orig;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(
            @NonNull Context context,
            @NonNull Map<String, String> data,
            @Nullable Object extraData) {
        // None of the parameters are read, so every call returns the same six entries.
        Map<String, Object> orig = new HashMap<>();
        orig.put("internal_subsource", "report_loss");
        orig.put("internal_tactic", "report_loss_v2");
        orig.put("internal_section", "report_loss");
        orig.put("internal_page_type", "report_loss_form");
        orig.put("internal_page_id", "report_loss_v2_loss_type");
        orig.put("internal_form_page", "confirm_loss_type");
        return orig;
    }
}
