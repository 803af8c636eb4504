/*
 * Builds the form impression for the loss-type page of the report-loss form. It follows the same
 * two-step shape as the other report-loss creator: eventPayload derives "screen" and "form_id"
 * from sourcePayload, which is a map of constants plus internal_tactic from the arguments.
 * Metadata and the Android context are passed through but never read. includeUserContext returns
 * true.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorReportLossWhenLossOccurred extends FormImpressionEventCreator<Map<String, String>> {
    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // For example, this gives screen report_loss_v2_loss_type and form_id
        // wte_android_report_loss_v2, with form_type fixed to report_loss.
        Map<String, Object> sourcePayload = sourcePayload(appContext, arguments, metadata);
        Map<String, Object> payload = new HashMap<>();
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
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
        payload.put("internal_page_id", "report_loss_v2_loss_type");
        payload.put("internal_form_id", "wte_android_report_loss_v2");
        // The form page name differs from the page id's suffix, so the two values cannot be
        // derived from each other.
        payload.put("internal_form_page", "confirm_loss_type");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
