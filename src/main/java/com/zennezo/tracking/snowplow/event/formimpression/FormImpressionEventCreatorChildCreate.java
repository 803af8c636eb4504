/*
 * Describes the impression of the add-child form. sourcePayload returns fixed source fields with
 * the tactic passed through from params. eventPayload derives screen and form id from that map,
 * and the user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorChildCreate extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // Reusing sourcePayload keeps screen and form_id equal to internal_page_id and
        // internal_form_id.
        Map<String, Object> sourcePayload = sourcePayload(context, params, urlParams);

        Map<String, Object> payload = new HashMap<>();
        payload.put("screen", sourcePayload.get("internal_page_id"));
        payload.put("form_id", sourcePayload.get("internal_form_id"));
        // sourcePayload never sets internal_form_page, so form_page is always stored as null.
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

        payload.put("internal_subsource", "add_child");
        // Taken unchanged from params. A missing key becomes a null tactic rather than an absent
        // entry.
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_section", "add_child");
        payload.put("internal_page_type", "add_child_form");
        payload.put("internal_page_id", "add_child_form_v1");
        payload.put("internal_form_id", "wte_android_add_child");

        return payload;
    }
}
