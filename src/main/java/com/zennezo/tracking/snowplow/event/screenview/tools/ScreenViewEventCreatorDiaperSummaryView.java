/*
 * Builds the payloads for the diaper summary screen view, selected by ToolsScreenViewEventCreator
 * for Page "Diaper_summary_view". eventPayload always yields three constant tool entries.
 * sourcePayload always yields three constant source entries and ignores data entirely, so no
 * tactic is ever forwarded. isSupported and includeUserContext return true for every call.
 */
package com.zennezo.tracking.snowplow.event.screenview.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen view. Tools, Diaper summary view.
 */
public class ScreenViewEventCreatorDiaperSummaryView extends ScreenViewEventCreator<Map<String, String>> {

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

        // A fresh map is returned each time, never null. The capacity of 9 is just a sizing hint.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "7f629b26537e42bd9f9249e0c77cc381");
        result.put("type", "tool");
        result.put("name", "baby_tracker_history_summary");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        // The result does not depend on data, so the same three entries come back even for an
        // empty map.
        Map<String, Object> result = new HashMap<>(5);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "baby_tracker");

        return result;
    }

}
