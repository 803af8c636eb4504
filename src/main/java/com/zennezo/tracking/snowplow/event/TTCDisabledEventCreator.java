/*
 * Builds a profile_update event that sets user_ttc to false and stamps the update time.
 * contextProviders attaches a source context from sourcePayload, then the user context from
 * SnowplowTracker. The source fields are constants for the ttc_details settings page, and
 * isSupported accepts every input.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.SnowplowUtils;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TTCDisabledEventCreator extends LazyEventCreator<Map<String, String>> {
    @Override
    public boolean isSupported(Context context, Map<String, String> orig, Map<String, String> transformed){
        return true;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/profile_update/jsonschema/1-0-0";
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);
        providers.add(new SourceContextProvider((context, data, extraData) -> TTCDisabledEventCreator.this.sourcePayload(context, data, extraData)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> originalData, @Nullable Map<String, String> transformedData) {
        Map<String, Object> data = new HashMap<>();
        // The flag is stored as a Boolean, not a String, and neither input map is read, so the
        // payload depends only on the clock.
        data.put("user_ttc", false);
        // The timestamp is taken when eventPayload runs, and SnowplowUtils.formatDate turns the
        // epoch milliseconds into the stored value.
        data.put("user_update_date", SnowplowUtils.formatDate(System.currentTimeMillis()));
        return data;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(
            @NonNull Context context,
            @NonNull Map<String, String> data,
            @Nullable Object extraData) {
        // Every call returns the same five entries, whatever data holds.
        Map<String, Object> orig = new HashMap<>();
        orig.put("internal_subsource", "ttc_details");
        orig.put("internal_section", "ttc_details");
        orig.put("internal_page_type", "settings");
        orig.put("internal_page_id", "ttc_details");
        // Formats to leave_ttc_settings.
        orig.put("internal_tactic", String.format(Locale.US, "leave_ttc_%1$s", "settings"));
        return orig;
    }
}
