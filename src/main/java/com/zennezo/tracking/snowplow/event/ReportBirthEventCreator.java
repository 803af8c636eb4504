/*
 * Builds a pregnancy_update event when a birth is reported, and eventPayload carries the pregnancy
 * id from the input map. Three context providers are attached in this order: a source context from
 * sourcePayload, the pregnancy-update context, and the user context, both of the latter from
 * SnowplowTracker. isSupported accepts every input.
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
import java.util.Locale;
import java.util.Map;

public class ReportBirthEventCreator extends LazyEventCreator<Map<String, String>> {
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
        // Capacity three matches the three providers added below.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(3);
        providers.add(new SourceContextProvider((context, data, extraData) -> ReportBirthEventCreator.this.sourcePayload(context, data, extraData)));
        providers.add(SnowplowTracker.getUpdatePregnancyContext());
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> originalData, @Nullable Map<String, String> transformedData) {
        Map<String, Object> orig = new HashMap<>();
        // Reads the case-sensitive key Preg_id; if it is absent, updated_preg_id is stored as
        // null.
        orig.put("updated_preg_id", originalData.get("Preg_id"));
        return orig;
    }


    @NonNull
    public final Map<String, Object> sourcePayload(
            @NonNull Context context,
            @NonNull Map<String, String> data,
            @Nullable Object extraData) {
        Map<String, Object> orig = new HashMap<>();
        orig.put("internal_subsource", "report_birth");
        orig.put("internal_section", "report_birth");
        orig.put("internal_page_type", "report_birth_form");
        orig.put("internal_form_id", "wte_android_report_birth");
        // Formats to report_birth_form_v1.
        String pageId = String.format(Locale.US, "report_birth_form_%1$s", "v1");
        orig.put("internal_page_id", pageId);

        // The entry points feed_dropdown and settings_direct share the tactic
        // report_birth_pregnancy_details, and any other value is kept as it is. For example,
        // Initial_place prompt gives report_birth_prompt, and a missing key gives
        // report_birth_null because String.format prints null as that text.
        String initialPlace = data.get("Initial_place");
        if ("feed_dropdown".equals(initialPlace) || "settings_direct".equals(initialPlace)) {
            initialPlace = "pregnancy_details";
        }
        String tactic = String.format(Locale.US, "report_birth_%1$s", initialPlace);
        orig.put("internal_tactic", tactic);
        return orig;
    }


}
