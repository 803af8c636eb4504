/*
 * Describes the impression of the trying-to-conceive form. sourcePayload sets fixed source fields
 * plus a tactic built from the Initial_place param. eventPayload derives the screen and form id
 * from that same map, so both stay in step, and the user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormImpressionEventCreatorAddTryingToConceive extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @NonNull
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // Rebuilding the source map here keeps screen and form_id equal to internal_page_id and
        // internal_form_id in the source context.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        payload.put("form_type", "add_pregnancy_or_child");

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        Map<String, Object> payload = new HashMap<>();

        payload.put("internal_form_id", "wte_android_report_ttc");
        payload.put("internal_subsource", "ttc_confirm");
        payload.put("internal_section", "add_ttc");
        payload.put("internal_page_type", "report_ttc_form");
        // Formats to report_ttc_form_v1.
        payload.put("internal_page_id", String.format(Locale.US, "report_ttc_form_%1$s", "v1"));
        // The key is read as Initial_place with a capital I. If it is absent, %1$s renders null,
        // giving add_ttc_null.
        payload.put("internal_tactic", String.format(Locale.US, "add_ttc_%1$s", params.get("Initial_place")));

        return payload;
    }
}
