/*
 * Describes the impression of the complete-profile settings form using only fixed values. No
 * params are read, and the user context is attached.
 */
package com.zennezo.tracking.snowplow.event.formimpression;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class FormImpressionEventCreatorCompleteProfile extends FormImpressionEventCreator<Map<String, String>> {

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @NonNull
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        // This payload does not call sourcePayload. form_id repeats internal_form_id by hand, so
        // change both together to keep the event and source context in step.
        Map<String, Object> payload = new HashMap<>(6);
        payload.put("screen", "4743e66c409c4b2587ad642ccee9fcfc");
        payload.put("form_id", "wte_android_complete_profile");
        payload.put("form_type", "settings");

        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Map<String, String> urlParams) {

        // Every value is constant, so the source context is identical on each call.
        Map<String, Object> payload = new HashMap<>(9);

        payload.put("internal_form_id", "wte_android_complete_profile");
        payload.put("internal_subsource", "settings");
        payload.put("internal_tactic", "settings");
        payload.put("internal_section", "settings");
        payload.put("internal_page_type", "complete_profile");
        payload.put("internal_page_id", "complete_profile");

        return payload;
    }
}
