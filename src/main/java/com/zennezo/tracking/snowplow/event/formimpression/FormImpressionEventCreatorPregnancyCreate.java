/*
 * Describes the impression of the add-active-pregnancy form, built the same way as the add-child
 * creator. It has fixed source fields, a tactic passed through from params, and an event payload
 * whose screen and form id come from the source map. The user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorPregnancyCreate extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // Reusing sourcePayload ties screen and form_id to internal_page_id and internal_form_id.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>();
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        payload.put("form_page",sourcePayload.get("internal_form_page"));
        payload.put("form_type", "add_pregnancy_or_child");

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        Map<String, Object> payload = new HashMap<>();

        payload.put("internal_subsource", "add_pregnancy");
        // A tactic missing from params is stored as null rather than left out.
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_section", "add_active_pregnancy");
        payload.put("internal_page_type", "add_active_pregnancy_form");
        payload.put("internal_page_id", "add_active_pregnancy_form_v1");
        payload.put("internal_form_id", "wte_android_add_active_pregnancy");
        if (!TextUtils.isEmpty("")) {
            payload.put("internal_form_page", "");
        }

        return payload;
    }
}
