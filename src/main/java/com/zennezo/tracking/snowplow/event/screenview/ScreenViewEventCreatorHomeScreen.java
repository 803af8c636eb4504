/*
 * Builds the home-screen view through ScreenViewEventCreator, so the inherited onEventPayload adds
 * the previous screen and records this one as current. It overrides isSupported to always return
 * true, so the view is created even when no previous screen exists. Type and name come straight
 * from the arguments, and id only when non-empty. The source context is added first and the user
 * context second; includeUserContext is not consulted here.
 */
package com.zennezo.tracking.snowplow.event.screenview;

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

public class ScreenViewEventCreatorHomeScreen extends ScreenViewEventCreator<Map<String, String>> {
    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @Nullable Map<String, String> metadata) {
        final Map<String, Object> payload = new HashMap<>();
        // An empty id is left out instead of stored. The inherited setCurrentScreen then reads
        // null for it.
        if (!TextUtils.isEmpty(arguments.get("id"))) {
            payload.put("id", arguments.get("id"));
        }
        // Type and name are copied even when absent, so they may be null in the payload and in the
        // recorded current screen.
        payload.put("type", arguments.get("type"));
        payload.put("name", arguments.get("name"));
        return payload;
    }

    @NonNull
    @Override
    public Map<String, Object> sourcePayload(@NonNull Context appContext, @NonNull Map<String, String> arguments, @NonNull Map<String, String> metadata) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("internal_subsource", "homescreen");
        // Section and page type are always written, possibly as null. Tactic and stage name are
        // written only when non-empty.
        payload.put("internal_section", arguments.get("internal_section"));
        payload.put("internal_page_type", arguments.get("internal_page_type"));
        if (!TextUtils.isEmpty(arguments.get("internal_tactic"))) {
            payload.put("internal_tactic", arguments.get("internal_tactic"));
        }
        if (!TextUtils.isEmpty(arguments.get("internal_content_stage_name"))) {
            payload.put("internal_content_stage_name", arguments.get("internal_content_stage_name"));
        }
        return payload;
    }

    @Override
    public boolean includeUserContext() {
        // The overridden contextProviders below does not call this method, so this value does not
        // decide whether the user context is added.
        return false;
    }

    @Override
    public boolean isSupported(Context appContext, Map<String, String> arguments, Map<String, String> metadata) {
        return true;
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Replaces the base list. The user context is added unconditionally after the source
        // context.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(3);
        providers.add(new SourceContextProvider<>(this::sourcePayload));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
    }
}
