/*
 * Builds the screen-view payloads for the add-child settings form by overriding the hooks of
 * ScreenViewEventCreator: eventPayload gives fixed id, type and name entries, sourcePayload gives
 * fixed internal section, page and form identifiers plus the caller's tactic, and isSupported and
 * includeUserContext both return true.
 */
package com.zennezo.tracking.snowplow.event.screenview.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

public class ScreenViewEventCreatorAddChild extends ScreenViewEventCreator<Map<String, String>> {

    public ScreenViewEventCreatorAddChild() {
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Returns true whatever the context or maps hold, so this creator reports support for any
        // input.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> params,
                                            @Nullable Map<String, String> extras) {
        // Only three fixed entries are put, and none depend on params or extras.
        Map<String, Object> payload = new HashMap<>(9);
        payload.put("id", "f9132ddb001b48bc8540bf12248fd295");
        payload.put("type", "settings");
        payload.put("name", "add_child_form");
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> params,
                                             @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "add_child");
        // Passed through unchanged; when params has no internal_tactic key, the payload still
        // holds that key with a null value, which HashMap accepts.
        String tactic = params.get("internal_tactic");
        payload.put(
                "internal_tactic",
                tactic
        );
        payload.put("internal_section", "add_child");
        payload.put("internal_page_type", "add_child_form");
        payload.put("internal_page_id", "add_child_form_v1");
        payload.put("internal_form_id", "wte_android_add_child");
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }
}
