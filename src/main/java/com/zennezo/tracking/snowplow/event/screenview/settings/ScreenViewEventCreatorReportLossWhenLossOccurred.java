/*
 * Builds the screen-view payloads for the loss-type step of the report-loss form, mirroring the
 * confirm-communications step: it uses the same section, page type, form id and caller-supplied
 * tactic, and changes only the id, event name, page id and form page. Both boolean hooks return
 * true.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Report a Loss When Loss Occurred
 */
public class ScreenViewEventCreatorReportLossWhenLossOccurred extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorReportLossWhenLossOccurred() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Returns true regardless of input.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        // Three constant entries; params and extras are not read.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "9e81317991f74ecc971fabe29d76024f");
        payload.put("type", "settings");
        // Same text as the internal_form_page entry in sourcePayload.
        payload.put("name", "confirm_loss_type");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "report_loss");
        // A missing internal_tactic key still puts the key, mapped to null.
        String tactic = params.get("internal_tactic");
        payload.put(
                "internal_tactic",
                tactic
        );
        payload.put("internal_section", "report_loss");
        payload.put("internal_page_type", "report_loss_form");
        // The page id ends in loss_type while the form page is confirm_loss_type, so the two
        // fields carry different strings for this step.
        payload.put("internal_page_id", "report_loss_v2_loss_type");
        payload.put("internal_form_id", "wte_android_report_loss_v2");
        payload.put("internal_form_page", "confirm_loss_type");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
