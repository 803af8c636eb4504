/*
 * Builds the screen-view payloads for the report-birth form: eventPayload returns fixed id, type
 * and name entries, and sourcePayload returns fixed report_birth identifiers plus a tactic made
 * from the Initial_place parameter. Four entry points are folded into one settings suffix and the
 * prompt entry point is renamed, so the tactic reports a smaller set of places than the caller
 * passes. Both boolean hooks return true.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Report Birth
 */
public class ScreenViewEventCreatorReportBirth extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorReportBirth() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "2fc91fbf27ec44fba412f32f7887ebb5");
        payload.put("type", "settings");
        payload.put("name", "report_a_birth");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_form_id", "wte_android_report_birth");
        payload.put("internal_subsource", "report_birth");
        payload.put("internal_section", "report_birth");
        payload.put("internal_page_type", "report_birth_form");
        payload.put("internal_page_id", "report_birth_form");
        // Map the initial place to the tactic suffix reported for this form
        String place = params.get("Initial_place");
        // Comparing with the constant on the left keeps a null place from throwing; a null place
        // falls through both branches unchanged.
        if ("feed_dropdown".equals(place) ||
                "settings_direct".equals(place) ||
                "quick_settings".equals(place) ||
                "pregnancy_details".equals(place)) {
            // For example, "quick_settings" becomes "settings", giving the tactic
            // "report_birth_settings".
            place = "settings";
        } else if ("prompt".equals(place)) {
            place = "educational_prompt";
        }
        // "prompt" yields "report_birth_educational_prompt"; any unlisted value passes through as
        // is, and a missing key yields "report_birth_null".
        payload.put(
                "internal_tactic",
                String.format(Locale.US, "report_birth_%1$s", place)
        );
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
