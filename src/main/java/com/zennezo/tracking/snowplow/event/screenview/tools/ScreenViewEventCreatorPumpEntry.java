/*
 * Builds the payloads for the pump-entry screen view, selected by ToolsScreenViewEventCreator for
 * Page "Pump_entry" before it calls the inherited create. eventPayload always yields three
 * constant tool entries. sourcePayload yields three fixed entries plus internal_tactic when data
 * holds a non-empty value. isSupported and includeUserContext return true regardless of input.
 */
package com.zennezo.tracking.snowplow.event.screenview.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen view. Tools, Pump entry.
 */
public class ScreenViewEventCreatorPumpEntry extends ScreenViewEventCreator<Map<String, String>> {

    @Override
    public boolean isSupported(Context context,
                               Map<String, String> data,
                               Map<String, String> extras) {
        return true;
    }

    @Override
    public boolean includeUserContext() {
        return true;
    }

    @Override
    @Nullable
    public Map<String, Object> eventPayload(@NonNull Context context,
                                            @NonNull Map<String, String> data,
                                            @Nullable Map<String, String> extras) {

        // A new map is built on every call, so no state is shared between events.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "af61eea168ac4b63a0f05df796c7a0f1");
        result.put("type", "tool");
        result.put("name", "pump_details");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        // Capacity 6 holds up to the four entries put below without a resize.
        Map<String, Object> result = new HashMap<>(6);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "baby_tracker");

        // An absent or empty tactic is dropped because TextUtils.isEmpty is true for null and "".
        // A value like "e" is copied as is.
        if (!TextUtils.isEmpty(data.get("internal_tactic"))) {
            result.put("internal_tactic", data.get("internal_tactic"));
        }

        return result;
    }

}
