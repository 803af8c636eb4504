/*
 * Reports the complete profile screen view with fixed identity and source values. Context, params
 * and extras are never read, so every call returns equal maps. isSupported is overridden to accept
 * every input.
 */
package com.zennezo.tracking.snowplow.event.screenview.registration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorCompleteProfile
        extends ScreenViewEventCreator<Map<String, String>> {
    @Override
    public @Nullable Map<String, Object> eventPayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "4743e66c409c4b2587ad642ccee9fcfc");
        payload.put("type", "registration");
        payload.put("name", "complete_profile");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // Constant. This is one of three registration creators in this document that return true.
        return true;
    }

    @Override
    public @NonNull Map<String, Object> sourcePayload(@NonNull Context context,
                                                      @NonNull Map<String, String> params,
                                                      @Nullable Map<String, String> extras) {
        // All six entries are constants, including the tactic. Some other creators in this
        // document build their tactic from input.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("internal_subsource", "settings");
        payload.put("internal_tactic", "settings");
        payload.put("internal_section", "settings");
        payload.put("internal_page_type", "complete_profile");
        payload.put("internal_page_id", "complete_profile");
        payload.put("internal_form_id", "wte_android_complete_profile");
        return payload;
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> p, Map<String, String> improveExistingEvents) {
        // Ignores all arguments, so no input is ever rejected.
        return true;
    }
}
