/*
 * Builds the screen-view payloads for the confirm-communications page of the report-loss form:
 * eventPayload returns fixed id, type and name entries, and sourcePayload returns the
 * report_loss_v2 form identifiers, this page's id and form page name, and the tactic passed in by
 * the caller. Both boolean hooks return true.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Report a Loss Confirm Communication Preferences
 */
public class ScreenViewEventCreatorReportLossConfirmCommunicationPreferences extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorReportLossConfirmCommunicationPreferences() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Accepts any input; the maps are not inspected.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        // The name matches the internal_form_page value set in sourcePayload, so both payloads
        // name the same step.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "e442dec7f23c498f959e8ab99a7efb0a");
        payload.put("type", "settings");
        payload.put("name", "confirm_communications");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "report_loss");
        // Taken directly from params, so a caller that omits internal_tactic produces an entry
        // with a null value.
        String tactic = params.get("internal_tactic");
        payload.put(
                "internal_tactic",
                tactic
        );
        payload.put("internal_section", "report_loss");
        payload.put("internal_page_type", "report_loss_form");
        // The page id appends the step name to the report_loss_v2 prefix shared with the form id,
        // which tells this step apart from the loss-type step.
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
