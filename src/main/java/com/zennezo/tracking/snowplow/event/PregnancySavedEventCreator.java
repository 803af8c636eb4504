/*
 * Builds pregnancy creation events and can hold them until the related child has a server id. An
 * event is made only when the extras carry both "Child_local_id" and "Preg_id". The event data
 * holds the pregnancy id, and the contexts are a fixed source context plus the user context.
 * postpone queues the event in storage under the local child id, and onChildIdReceived rewrites
 * the queued extras once a server id arrives.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.tracking.SnowplowTracker;
import com.zennezo.tracking.snowplow.ChildServerIdDependent;
import com.zennezo.tracking.snowplow.Postponable;
import com.zennezo.tracking.snowplow.SnowplowEventsStorage;
import com.zennezo.tracking.snowplow.context.ContextProvider;
import com.zennezo.tracking.snowplow.context.SourceContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creator for the pregnancy_create events.
 *
 * Postponed events are stored in the {@link SnowplowEventsStorage} queue of the associated local child
 * until its server id has been received (see {@link ChildServerIdDependent}).
 */
public class PregnancySavedEventCreator
		extends LazyEventCreator<Map<String, String>>
		implements Postponable<Map<String, String>>, ChildServerIdDependent {

	@Override
	@NonNull
	public String eventSchema() {
		return "iglu:com.ehg-pp/pregnancy_create/jsonschema/1-0-0";
	}

	@NonNull
	@Override
	public List<ContextProvider<Map<String, String>>> contextProviders() {
		List<ContextProvider<Map<String, String>>> contextProviders = new ArrayList<>(2);
		// The source context comes first and the user context second; LazyEvent appends them in
		// this order after its default contexts.
		contextProviders.add(new SourceContextProvider(this::sourcePayload));
		ContextProvider userContext = SnowplowTracker.getUserContext();
		contextProviders.add(userContext);
		return contextProviders;
	}

	@NonNull
	public final Map<String, Object> sourcePayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable Object extras) {
		Map<String, Object> data = new HashMap<>();
		data.put("internal_subsource", "add_pregnancy");
		// Only internal_tactic varies, taken from the payload; the other values are constant for
		// this event.
		data.put("internal_tactic", payload.get("internal_tactic"));
		data.put("internal_section", "add_active_pregnancy");
		data.put("internal_page_type", "add_active_pregnancy_form");
		data.put("internal_page_id", "add_active_pregnancy_form_v1");
		return data;
	}

	@Nullable
	@Override
	public Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable Map<String, String> extras) {
		Map<String, Object> data = new HashMap<>();
		if (extras != null) {
			// Within create, isSupported has already required this extra to be non-null.
			data.put("created_preg_id", extras.get("Preg_id"));
		}
		return data;
	}

	@Override
	public boolean isSupported(Context context, Map<String, String> payload, Map<String, String> extras) {
		return extras != null
			&& extras.get("Child_local_id") != null
			&& extras.get("Preg_id") != null;
	}

	@Override
	public void postpone(@NonNull String event, @NonNull Map<String, String> payload, @Nullable Map<String, String> extras, @NonNull SnowplowEventsStorage eventsStorage) {
		// Without a local child id nothing is queued; the id must parse as a long, otherwise
		// Long.parseLong throws NumberFormatException.
		String localChildId = extras != null ? extras.get("Child_local_id") : null;
		if (localChildId != null) {
			eventsStorage.getChildServerIdDependentQueue(Long.parseLong(localChildId)).add(new SnowplowEventsStorage.Data(event, payload, extras));
		}
	}

	@Override
	public void onChildIdReceived(@NonNull SnowplowEventsStorage.Data data, @NonNull String serverId) {
		Map<String, String> eventExtras = data.getExtras();
		// Overwrites "Preg_id" in the stored extras with the received server id, so a later create
		// for that queued event puts it in created_preg_id.
		if (eventExtras != null) {
			eventExtras.put("Preg_id", serverId);
		}
	}
}
