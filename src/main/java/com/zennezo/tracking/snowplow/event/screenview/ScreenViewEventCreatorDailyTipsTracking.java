/*
 * Builds the daily-tip screen view. It is created only when a content stage name is present in the
 * arguments. The payload is fixed: a constant id, type stage_detail and name daily_tip. The source
 * context mixes constants with the section, page id and stage name from the arguments. The user
 * context is always attached. It does not track previous or current screens.
 */
package com.zennezo.tracking.snowplow.event.screenview;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;
import com.zennezo.tracking.snowplow.event.LazyEventCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenViewEventCreatorDailyTipsTracking extends LazyEventCreator<Map<String, String>> {

    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        // TextUtils.isEmpty treats both null and "" as empty. So an absent key or an empty stage
        // name, for example, makes the creator unsupported.
        return !TextUtils.isEmpty(arguments.get("internal_content_stage_name"));
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // None of the inputs are read, so every daily-tip view reports the same id, type and name.
        final Map<String, Object> payload = new HashMap<>();
        payload.put("id", "bbba8b3873144ffa8ed9018672959a88");
        payload.put("type", "stage_detail");
        payload.put("name", "daily_tip");
        return payload;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        payload.put("internal_section", arguments.get("internal_section"));
        payload.put("internal_page_type", "stage_detail");
        payload.put("internal_tactic", "daily_tip");
        payload.put("internal_page_id", arguments.get("internal_page_id"));
        payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        return payload;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Capacity 3 is reserved for two providers: source context first, then user context.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(3);
        providers.add(new SourceContextProvider<>((appContext, arguments, metadata) -> sourcePayload(appContext, arguments, metadata)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
    }
}
