/*
 * Builds a profile_update event recording that the user set themselves as trying to conceive. The
 * source context comes from sourcePayload, invoked through the lambda in contextProviders, and is
 * sent ahead of the shared user context. The body from eventPayload carries the flag and the time
 * of the update. Nearly all source fields are constants for the report-TTC form.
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

public class AddTTCEventCreator extends LazyEventCreator<Map<String, String>> {
    public AddTTCEventCreator() {
        super();
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider<Map<String, String>>(
                (context, params, extra) -> sourcePayload(context, params, extra)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Object extra) {
        Map<String, Object> payload = new HashMap<>();
        // All source fields except the tactic are fixed for this form; only Initial_place in
        // params changes the output.
        payload.put("internal_form_id", "wte_android_report_ttc");
        payload.put("internal_subsource", "ttc_confirm");
        payload.put("internal_section", "add_ttc");
        payload.put("internal_page_type", "report_ttc_form");
        // This formats to report_ttc_form_v1. Locale.US keeps the text the same whatever the
        // device locale.
        payload.put("internal_page_id",
                String.format(
                        Locale.US,
                        "report_ttc_form_%1$s",
                        "v1"));
        // Example: an Initial_place of settings gives add_ttc_settings. A missing key formats its
        // null as the text null, giving add_ttc_null.
        payload.put("internal_tactic",
                String.format(
                        Locale.US,
                        "add_ttc_%1$s",
                        params.get("Initial_place")));
        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                               @NonNull Map<String, String> params,
                                               @Nullable Map<String, String> extra) {
        Map<String, Object> payload = new HashMap<>();

        // The flag is the constant TRUE. The date comes from the clock at the moment eventPayload
        // runs and is formatted by SnowplowUtils.formatDate.
        payload.put("user_ttc", Boolean.TRUE);
        payload.put("user_update_date", SnowplowUtils.formatDate(System.currentTimeMillis()));

        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/profile_update/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extra) {
        // Every call is accepted.
        return true;
    }
}
