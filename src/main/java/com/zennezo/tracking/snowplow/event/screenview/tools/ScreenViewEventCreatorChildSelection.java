/*
 * Supplies payloads for the child-selection screen view, chosen by ToolsScreenViewEventCreator for
 * Page "Child_selection". eventPayload returns three constant tool entries, and sourcePayload
 * returns three constant source entries. sourcePayload never reads data, so an internal_tactic
 * value from the caller is not forwarded. isSupported and includeUserContext return true for every
 * input.
 */
package com.zennezo.tracking.snowplow.event.screenview.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen view. Tools, Child selection.
 */
public class ScreenViewEventCreatorChildSelection extends ScreenViewEventCreator<Map<String, String>> {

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

        // A new map is built on every call. The annotation allows null, but this body never
        // returns it.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "2ee73696814e4177b2e299a69fa53616");
        result.put("type", "tool");
        result.put("name", "select_child");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        // Capacity 5 holds the three fixed entries without resizing. The result is identical for
        // any data, including an empty map.
        Map<String, Object> result = new HashMap<>(5);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "baby_tracker");

        return result;
    }

}
