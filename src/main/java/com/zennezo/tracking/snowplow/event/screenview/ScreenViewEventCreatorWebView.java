/*
 * Builds a screen-view event for a WebView screen. Unlike the other non-community creators shown,
 * its source context holds no constants: subsource, section and page id are all copied straight
 * from params, so the caller decides every source value. The event payload is a fixed id with type
 * and name both webview, the schema is screen_view, and isSupported accepts all input.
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
 * Creates Schema-Based ScreenView event for WebView.
 * Expected fields:
 * <ul>
 *     <li>id</li>
 *     <li>type</li>
 *     <li>name</li>
 *     <li>source:</li>
 *     <ul>
 *         <li>internal_subsource,</li>
 *         <li>internal_section,</li>
 *         <li>internal_page_id</li>
 *     </ul>
 * </ul>
 */
public class ScreenViewEventCreatorWebView extends LazyEventCreator<Map<String, String>>{


	@Override
	@NonNull
	public List<ContextProvider<Map<String, String>>> contextProviders() {
		List<ContextProvider<Map<String, String>>> list = new ArrayList<>(3);
		// Wrapping the method reference lets the provider call sourcePayload later with whatever
		// params it is given.
		list.add(new SourceContextProvider<>(this::sourcePayload));
		list.add(SnowplowTracker.getUserContext());
		return list;
	}

	@NonNull
	public final Map<String, Object> sourcePayload(@NonNull Context context,
	                                          @NonNull Map<String, String> params,
	                                          @NonNull Map<String, String> extras) {

		Map<String, Object> map = new HashMap<>();
		// None of the three lookups is guarded, so any key absent from params goes into the map
		// with a null value, and an empty string passes through unchanged.
		map.put("internal_subsource", params.get("internal_subsource"));
		map.put("internal_section", params.get("internal_section"));
		map.put("internal_page_id",  params.get("internal_page_id"));

		return map;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context,
	                                        @NonNull Map<String, String> params,
	                                        @Nullable Map<String, String> extras) {
		Map<String, Object> map = new HashMap<>();
		map.put("id", "abad8c1b99134c919f2bc18c9b262d69");
		map.put("type", "webview");
		map.put("name", "webview");		return map;
	}

	@NonNull
	@Override
	public String eventSchema() {
		return "iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0";
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> params,
			Map<String, String> extras) {
		return true;
	}
}
