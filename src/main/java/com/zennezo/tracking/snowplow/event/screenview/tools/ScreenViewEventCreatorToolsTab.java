/*
 * Builds the payloads for the tools tab screen view, chosen by ToolsScreenViewEventCreator for
 * Page "Tools_tab". eventPayload always yields three constant tool entries. sourcePayload yields
 * three constant source entries and never reads data. isSupported and includeUserContext return
 * true for any input.
 */
package com.zennezo.tracking.snowplow.event.screenview.tools;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.snowplow.event.screenview.ScreenViewEventCreator;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen view. Tools, Tools tab.
 */
public class ScreenViewEventCreatorToolsTab extends ScreenViewEventCreator<Map<String, String>> {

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

        // A fresh map is returned on each call, never null. Capacity 9 is only a sizing hint.
        Map<String, Object> result = new HashMap<>(9);
        result.put("id", "be208bf1eb944948bd3d7fea023a08bf");
        result.put("type", "tool");
        result.put("name", "tools_landing");
        return result;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context context,
                                             @NonNull Map<String, String> data,
                                             @Nullable Map<String, String> extras) {

        // internal_page_type is "tools_landing" here, where every other creator in this package
        // sets "baby_tracker". The result is the same for any data, including a tactic, which is
        // not forwarded.
        Map<String, Object> result = new HashMap<>(5);

        result.put("internal_subsource", "tools");
        result.put("internal_section", "tools");
        result.put("internal_page_type", "tools_landing");

        return result;
    }

}
