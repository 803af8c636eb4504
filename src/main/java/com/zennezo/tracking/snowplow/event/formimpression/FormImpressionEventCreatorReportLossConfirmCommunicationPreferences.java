/*
 * Builds the form impression for the confirm-communications page of the report-loss form.
 * eventPayload calls sourcePayload and copies that map's page id into "screen" and its form id
 * into "form_id", so the event and its source context always carry the same two values. Of all the
 * values, only internal_tactic comes from the caller's arguments, and a missing key stores null
 * there. includeUserContext returns true.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorReportLossConfirmCommunicationPreferences extends FormImpressionEventCreator<Map<String, String>> {
    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // Building the event from sourcePayload keeps the page id and form id in one place, so
        // editing those constants changes both maps together.
        Map<String, Object> sourcePayload = sourcePayload(appContext, arguments, metadata);
        Map<String, Object> payload = new HashMap<>();
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        // form_type is a literal here rather than a source value, and it matches the report-loss
        // subsource and section below.
        payload.put("form_type", "report_loss");
        return payload;
    }

    @Override
    @NonNull
    public Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "report_loss");
        payload.put("internal_tactic", arguments.get("internal_tactic"));
        payload.put("internal_section", "report_loss");
        payload.put("internal_page_type", "report_loss_form");
        payload.put("internal_page_id", "report_loss_v2_confirm_communications");
        payload.put("internal_form_id", "wte_android_report_loss_v2");
        payload.put("internal_form_page", "confirm_communications");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
