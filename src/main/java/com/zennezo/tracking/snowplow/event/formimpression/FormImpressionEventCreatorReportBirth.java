/*
 * Describes the impression of the report-birth form. sourcePayload sets fixed fields and a tactic
 * derived from the Initial_place param. eventPayload takes screen and form id from that map with
 * form type child_profile, and the user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormImpressionEventCreatorReportBirth extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @NonNull
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // Reusing sourcePayload keeps screen and form_id equal to the source context values.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        payload.put("form_type", "child_profile");

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        Map<String, Object> payload = new HashMap<>();

        payload.put("internal_form_id", "wte_android_report_birth");
        payload.put("internal_subsource", "report_birth");
        payload.put("internal_section", "report_birth");
        payload.put("internal_page_type", "report_birth_form");
        // Formats to report_birth_form_v1.
        payload.put("internal_page_id", String.format(Locale.US, "report_birth_form_%1$s", "v1"));

        String initial_place = params.get("Initial_place");
        // feed_dropdown and settings_direct are both reported as report_birth_pregnancy_details.
        // Any other value is used as is, so home gives report_birth_home, and a missing key gives
        // report_birth_null.
        payload.put("internal_tactic", String.format(Locale.US, "report_birth_%1$s",
                "feed_dropdown".equals(initial_place) || "settings_direct".equals(initial_place) ? "pregnancy_details" : initial_place));

        return payload;
    }
}
