/*
 * Supplies the payloads for the bottle-entry screen view, chosen by ToolsScreenViewEventCreator
 * for Page "Bottle_entry". eventPayload returns three constant tool entries. sourcePayload returns
 * three constant source entries and copies internal_tactic from data only when it is non-empty.
 * Both boolean hooks return true whatever is passed, so every request reaching this class is
 * accepted.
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
 * Screen view. Tools, Bottle entry.
 */
public class ScreenViewEventCreatorBottleEntry extends ScreenViewEventCreator<Map<String, String>> {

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

        // A fresh map is built on each call, so a caller that changes it does not alter later
        // events.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "2b8ee35013d24e898b04947507b48ab0");
        result.put("type", "tool");
        result.put("name", "bottle_details");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        Map<String, Object> result = new HashMap<>(6);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "baby_tracker");

        // For example, data {"internal_tactic": "x"} yields four source keys. An absent key or ""
        // yields three, because TextUtils.isEmpty treats null and empty alike.
        if (!TextUtils.isEmpty(data.get("internal_tactic"))) {
            result.put("internal_tactic", data.get("internal_tactic"));
        }

        return result;
    }

}
