/*
 * Builds the screen-view payloads for the trying-to-conceive form: eventPayload returns fixed id,
 * type and name entries, while sourcePayload returns report_ttc form identifiers and derives the
 * tactic from the Initial_place parameter rather than reading an internal_tactic entry. Both
 * boolean hooks return true.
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
 * Add Trying To Conceive
 */
public class ScreenViewEventCreatorAddTryingToConceive extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorAddTryingToConceive() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Returns true for any input, including null maps, since none are read.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "81c9c9f7ece7405bb9e331b9188c0d20");
        payload.put("type", "settings");
        payload.put("name", "add_ttc_form");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_form_id", "wte_android_report_ttc");
        payload.put("internal_subsource", "ttc_confirm");
        payload.put("internal_section", "add_ttc");
        payload.put("internal_page_type", "report_ttc_form");
        // Formatting the constant v1 always produces report_ttc_form_v1.
        payload.put("internal_page_id", String.format(Locale.US, "report_ttc_form_%1$s", "v1"));
        // The place is appended after add_ttc_: an Initial_place of "settings" gives
        // "add_ttc_settings", and a missing key gives "add_ttc_null" because %s prints null as the
        // word null.
        payload.put(
                "internal_tactic",
                String.format(Locale.US, "add_ttc_%1$s", params.get("Initial_place"))
        );

        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
