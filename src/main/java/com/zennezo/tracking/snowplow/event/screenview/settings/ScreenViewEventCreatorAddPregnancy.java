/*
 * Builds the screen-view payloads for the add-pregnancy settings form through the
 * ScreenViewEventCreator hooks: eventPayload supplies fixed id, type and name entries,
 * sourcePayload supplies the add_active_pregnancy section, page and form identifiers with an
 * add_pregnancy subsource and the caller's tactic, and the two boolean hooks return true.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Pregnancy Added
 */
public class ScreenViewEventCreatorAddPregnancy extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorAddPregnancy() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Ignores its arguments and reports support for any input.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        // Holds only constant entries, so every call yields an equal map.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "5f933a9c21124612a08a58c0b452d576");
        payload.put("type", "settings");
        payload.put("name", "add_active_pregnancy");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "add_pregnancy");
        // Copied as is from params; a missing key leaves internal_tactic mapped to null.
        String tactic = params.get("internal_tactic");
        payload.put(
                "internal_tactic",
                tactic
        );
        // The section and page identifiers use add_active_pregnancy while the subsource above uses
        // add_pregnancy, so both spellings reach the payload.
        payload.put("internal_section", "add_active_pregnancy");
        payload.put("internal_page_type", "add_active_pregnancy_form");
        payload.put("internal_page_id", "add_active_pregnancy_form_v1");
        payload.put("internal_form_id", "wte_android_add_active_pregnancy");
        String formPage = "";
        if (!TextUtils.isEmpty(formPage)) {
            payload.put("internal_form_page", formPage);
        }
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
