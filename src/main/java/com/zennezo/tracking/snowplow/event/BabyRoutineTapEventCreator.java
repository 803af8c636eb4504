/*
 * Builds a baby_routine event for an entry logged in the baby tracker, taking the routine data
 * from params. contextProviders puts the source context, built by sourcePayload through a lambda,
 * ahead of the shared user context. Unlike the other fields, details arrives as a JSON string and
 * is parsed into an object before it is added.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyRoutineTapEventCreator extends LazyEventCreator<Map<String, String>> {
    public BabyRoutineTapEventCreator() {
        super();
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider<>((context, params, extra) -> sourcePayload(context, params,
                extra)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @NonNull Map<String, String> extra) {
        Map<String, Object> payload = new HashMap<>();
        // Only the tactic varies. Subsource, section and page type are fixed, and no
        // internal_page_id key is written.
        payload.put("internal_subsource", "tools");
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_section", "tools");
        payload.put("internal_page_type", "baby_tracker");
        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> extra) {
        Map<String, Object> payload = new HashMap<>();

        payload.put("routine_type", params.get("routine_type"));
        payload.put("time_of_event", params.get("time_of_event"));
        payload.put("action", params.get("action"));
        // An absent or empty details string leaves the key out of the payload.
        if (!TextUtils.isEmpty(params.get("details"))) {
            JSONObject json = null;
            try {
                json = new JSONObject(params.get("details"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payload.put("details", json);
        }
        // Boolean.valueOf yields true only for the text true, in any letter case. A missing
        // has_notes, or any other text, gives false.
        payload.put("has_notes", Boolean.valueOf(params.get("has_notes")));

        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/baby_routine/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extra) {
        return true;
    }
}
