/*
 * Produces the pregnancy_create event for a saved child, which cannot be sent without the child's
 * server id. isSupported accepts the event only when extras hold both Child_local_id and Preg_id.
 * postpone queues the event in SnowplowEventsStorage under the child's local id. onChildIdReceived
 * later writes the server id into that stored event's extras as Preg_id. After that the event
 * passes isSupported, and eventPayload reports the id as created_preg_id.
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

public class ChildSavedEventCreator extends LazyEventCreator<Map<String, String>>
        implements Postponable<Map<String, String>>, ChildServerIdDependent {
    @Override
    public void onChildIdReceived(@NonNull SnowplowEventsStorage.Data event,
                                  @NonNull String childServerId) {
        // The extras map is changed in place, so the id reaches the stored Data object; if extras
        // is null, the id is dropped.
        Map<String, String> extras = event.getExtras();
        if (extras != null) {
            extras.put("Preg_id", childServerId);
        }
    }

    public ChildSavedEventCreator() {
        super();
    }

    @NonNull
    @Override
    public List<ContextProvider<Map<String, String>>> contextProviders() {
        List<ContextProvider<Map<String, String>>> providers = new ArrayList<>(2);

        providers.add(new SourceContextProvider(
                (context, params, extra) -> sourcePayload(context, params, extra)));
        providers.add(SnowplowTracker.getUserContext());
        return providers;
    }

    @NonNull
    public final Map<String, Object> sourcePayload(@NonNull Context context,
                                                @NonNull Map<String, String> params,
                                                @Nullable Object extra) {
        Map<String, Object> payload = new HashMap<>();
        // params supply only the tactic. The other four source fields are fixed for the add-child
        // form, and extra is never read.
        payload.put("internal_subsource", "add_child");
        payload.put("internal_tactic", params.get("internal_tactic"));
        payload.put("internal_section", "add_child");
        payload.put("internal_page_type", "add_child_form");
        payload.put("internal_page_id", "add_child_form_v1");
        return payload;
    }

    @Nullable
    @Override
    public Map<String, Object> eventPayload(@NonNull Context context,
                                               @NonNull Map<String, String> params,
                                               @Nullable Map<String, String> extras) {
        Map<String, Object> payload = new HashMap<>();
        // With null extras the body is empty; with extras but no Preg_id, created_preg_id is
        // present with a null value.
        if (extras != null) {
            payload.put("created_preg_id", extras.get("Preg_id"));
        }
        return payload;
    }

    @NonNull
    @Override
    public String eventSchema() {
        return "iglu:com.ehg-pp/pregnancy_create/jsonschema/1-0-0";
    }

    @Override
    public boolean isSupported(Context context, Map<String, String> params, Map<String, String> extras) {
        // Both ids must be present. Preg_id is the key onChildIdReceived fills in, so an event
        // still waiting for its server id is rejected until then.
        return (extras != null) &&
                (extras.get("Child_local_id") != null) &&
                (extras.get("Preg_id") != null);
    }

    @Override
    public void postpone(@NonNull String name,
                         @NonNull Map<String, String> params,
                         @Nullable Map<String, String> extras,
                         @NonNull SnowplowEventsStorage storage) {
        // Without a Child_local_id there is no queue to file the event under, so it is not stored.
        String childLocalId = (extras != null) ? extras.get("Child_local_id") : null;
        if (childLocalId != null) {
            // The local id must parse as a decimal long, or Long.parseLong throws
            // NumberFormatException. Example: a Child_local_id of 42 files the event in the queue
            // for child 42.
            storage.getChildServerIdDependentQueue(Long.parseLong(childLocalId))
                    .add(new SnowplowEventsStorage.Data(name, params, extras));
        }
    }
}
