/*
 * Builds a screen-view event for the video player screen. The event payload and schema are
 * constants, while the source context mixes fixed values with params. internal_section is added
 * only when present and non-empty, and internal_page_id is copied as is. contextProviders attaches
 * that source map through a SourceContextProvider next to the tracker's user context, and
 * isSupported accepts every input.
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

/**
 * Creates Schema-Based ScreenView for the video player.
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
 *         <li>internal_page_id</li>
 *     </ul>
 * </ul>
 */
public class ScreenViewEventCreatorVideoView extends LazyEventCreator<Map<String, String>>{
	@Override
	@NonNull
	public List<ContextProvider<Map<String, String>>> contextProviders() {
		List<ContextProvider<Map<String, String>>> list = new ArrayList<>(3);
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
		// TextUtils.isEmpty is true for both null and "", so either one leaves the key out
		// entirely. For params {internal_section="", internal_page_id="42"}, the map holds only
		// subsource, page type and page id "42".
		if (!TextUtils.isEmpty(params.get("internal_section"))) {
			map.put("internal_section", params.get("internal_section"));
		}
		map.put("internal_page_type", "video_player");
		// Unlike the section, the page id is not checked, so a missing key is stored with a null
		// value.
		map.put("internal_page_id",  params.get("internal_page_id"));

		return map;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context,
	                                        @NonNull Map<String, String> params,
	                                        @Nullable Map<String, String> extras) {
		Map<String, Object> map = new HashMap<>();
		map.put("id", "7caeb836de4f42c291eb3d617dc8b522");
		map.put("type", "video");
		map.put("name", "video_player");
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
		return  true;
	}
}
