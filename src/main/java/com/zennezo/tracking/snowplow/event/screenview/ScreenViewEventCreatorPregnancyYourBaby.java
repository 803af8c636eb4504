/*
 * Builds a screen-view event for the pregnancy Your Baby stage detail item, in the same shape as
 * the Your Body creator but with its own tactic and event payload constants. contextProviders
 * attaches a SourceContextProvider wrapping sourcePayload, plus the tracker's user context.
 * eventPayload returns a fixed id, type and name, eventSchema names the screen_view schema, and
 * isSupported accepts all input. Only the source map depends on params, taking the page id and
 * content stage name from it.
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

/**
 * Creates Schema-Based ScreenView for Your Baby item.
 * Expected fields:
 * <ul>
 *     <li>id</li>
 *     <li>type</li>
 *     <li>name</li>
 *     <li>source:</li>
 *     <ul>
 *         <li>internal_subsource,</li>
 *         <li>internal_section,</li>
 *         <li>internal_page_type,</li>
 *         <li>internal_tactic</li>
 *         <li>internal_page_id</li>
 *         <li>internal_content_stage_name</li>
 *     </ul>
 * </ul>
 */
public class ScreenViewEventCreatorPregnancyYourBaby extends LazyEventCreator<Map<String, String>>{

	@Override
	@NonNull
	public List<ContextProvider<Map<String, String>>> contextProviders() {
		List<ContextProvider<Map<String, String>>> list = new ArrayList<>(3);
		// The method reference defers sourcePayload until the provider calls it, so params are
		// read at that point, not when this list is built.
		list.add(new SourceContextProvider<>(this::sourcePayload));
		list.add(SnowplowTracker.getUserContext());
		return list;
	}

	@NonNull
	public final Map<String, Object> sourcePayload(@NonNull Context context,
	                                          @NonNull Map<String, String> params,
	                                          @NonNull Map<String, String> extras) {

		Map<String, Object> map = new HashMap<>();
		map.put("internal_subsource", "homescreen");
		map.put("internal_section", "preg");
		map.put("internal_page_type", "stage_detail");
		// The tactic is the only source value that sets this creator's events apart from the Your
		// Body creator's, since subsource, section and page type are the same.
		map.put("internal_tactic", "your_baby");
		map.put("internal_page_id", params.get("internal_page_id"));
		map.put("internal_content_stage_name", params.get("internal_content_stage_name"));
		return map;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context,
	                                        @NonNull Map<String, String> params,
	                                        @Nullable Map<String, String> extras) {
		Map<String, Object> map = new HashMap<>();
		map.put("id", "76c9521ad0fe45a0bb8977e160e32809");
		map.put("type", "stage_detail");
		map.put("name", "your_babe");
		return map;
	}

	@NonNull
	@Override
	public String eventSchema() {
		return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> params,
			Map<String, String> extras) {
		// No input is checked here, so a missing page id or stage name is no reason to reject it;
		// sourcePayload stores such keys with null values.
		return true;
	}
}
