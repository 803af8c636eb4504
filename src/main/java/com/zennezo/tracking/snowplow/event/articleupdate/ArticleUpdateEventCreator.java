/*
 * Builds the analytics event sent when a reader gives feedback on an article. eventPayload turns
 * the string params into the feedback fields. contextProviders attaches two contexts: one wrapping
 * sourcePayload, and the user context from SnowplowTracker. The same params map feeds both
 * payloads, and every output key is fixed here.
 */
package com.zennezo.tracking.snowplow.event.articleupdate;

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

public class ArticleUpdateEventCreator extends LazyEventCreator<Map<String, String>> {
    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        // Capacity 2 matches the two providers added below, which go in this order: source context
        // first, then user context.
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);
        providers.add(new SourceContextProvider<>(this::sourcePayload));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    /**
     * Copies five page fields straight from params and fixes the tactic. A key missing from params
     * is stored as a null value, which HashMap allows. context and urlParams are not read.
     */
    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                              @NonNull Map<String, String> params,
                                              @NonNull Map<String, String> urlParams) {
        Map<String, Object> payload = new HashMap<>();

        payload.put("internal_subsource", params.get("internal_subsource"));
        payload.put("internal_tactic", "article_feedback_v1");
        payload.put("internal_section", params.get("internal_section"));
        payload.put("internal_page_type", params.get("internal_page_type"));
        payload.put("internal_page_id", params.get("internal_page_id"));
        payload.put("internal_content_stage_name", params.get("internal_content_stage_name"));

        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> params, @Nullable Map<String, String> urlParams) {
        Map<String, Object> payload = new HashMap<>();
        // Boolean.valueOf is true only for the text "true" in any letter case, so "TRUE" gives
        // true. A missing key, "1" or "yes" all give false.
        payload.put("positive_feedback", Boolean.valueOf(params.get("positive_feedback")));
        payload.put("cms_article_id", params.get("cms_article_id"));
        payload.put("url", params.get("url"));

        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/article_feedback/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> urlParams) {
        // Every request is accepted, and no param is checked before the event is built.
        return true;
    }
}
