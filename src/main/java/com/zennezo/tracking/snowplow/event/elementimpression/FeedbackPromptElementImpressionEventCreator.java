/*
 * Builds the impression event for the article feedback prompt. eventPayload takes the element id
 * from params and fixes the element type and description. contextProviders attaches a source
 * context wrapping sourcePayload, followed by the user context from SnowplowTracker. The source
 * fields and tactic match those of the article feedback event, so the prompt impression and the
 * later answer carry the same page data.
 */
package com.zennezo.tracking.snowplow.event.elementimpression;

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

public class FeedbackPromptElementImpressionEventCreator extends LazyEventCreator<Map<String, String>> {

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
     * Copies five page fields from params as they are, and a missing key becomes a null value. The
     * tactic is fixed and is the same value used as element_type in eventPayload.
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
        // element_id is the only field that comes from params. A missing key stores null, and the
        // other two fields are constants.
        payload.put("element_id", params.get("element_id"));
        payload.put("element_type", "article_feedback_v1");
        payload.put("element_description", "was_this_article_helpful?");

        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/element_impression/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> urlParams) {
        // Every request is accepted, with no check on params.
        return true;
    }
}
