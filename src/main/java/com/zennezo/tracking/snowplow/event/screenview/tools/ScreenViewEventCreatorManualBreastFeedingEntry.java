/*
 * Supplies payloads for the manual breast-feeding entry screen view, reached through
 * ToolsScreenViewEventCreator when Page is "Breastfeeding_manual_entry". eventPayload returns
 * three constant tool entries. sourcePayload returns three constant source entries and copies
 * internal_tactic from data only when it is non-empty. Both boolean hooks answer true for every
 * input.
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
 * Screen view. Tools, Manual breast-feeding entry.
 */
public class ScreenViewEventCreatorManualBreastFeedingEntry extends ScreenViewEventCreator<Map<String, String>> {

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

        // The result is a fresh map on each call, never null despite the annotation.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "e3ddc1035d084478b4fa8ba06304dd02");
        result.put("type", "tool");
        result.put("name", "manual_breastfeed");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        // Capacity 6 fits the three fixed entries plus the optional tactic without resizing.
        Map<String, Object> result = new HashMap<>(6);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "baby_tracker");

        // For example, {"internal_tactic": "d"} gives four source keys, while a missing key or ""
        // gives three. data must not be null.
        if (!TextUtils.isEmpty(data.get("internal_tactic"))) {
            result.put("internal_tactic", data.get("internal_tactic"));
        }

        return result;
    }

}
