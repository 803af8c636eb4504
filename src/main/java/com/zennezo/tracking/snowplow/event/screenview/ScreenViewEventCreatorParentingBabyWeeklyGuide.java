/*
 * Builds the baby weekly-guide screen view as a fixed stage_detail payload named
 * baby_development_guide. It is always supported and does not track previous or current screens.
 * Its source context fixes the baby section, page type and tactic. It takes the page id and
 * content stage name from the arguments. The user context always follows the source context.
 */
package com.zennezo.tracking.snowplow.event.screenview;

import android.content.Context;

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

public class ScreenViewEventCreatorParentingBabyWeeklyGuide extends LazyEventCreator<Map<String, String>> {

    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        // Always true, so no argument is needed for the view to be created.
        return true;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        // All three values are constants, independent of the inputs.
        final Map<String, Object> payload = new HashMap<>();
        payload.put("id", "342ed35447ce472f8f6fea309aca3745");
        payload.put("type", "stage_detail");
        payload.put("name", "baby_development_guide");
        return payload;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        payload.put("internal_section", "baby");
        payload.put("internal_page_type", "stage_detail");
        // The tactic repeats the payload name and the page type repeats the payload type, so the
        // two maps must change together.
        payload.put("internal_tactic", "baby_development_guide");
        payload.put("internal_page_id", arguments.get("internal_page_id"));
        payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        return payload;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Capacity 3 is reserved for the two providers added.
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
