package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;
import com.zennezo.tracking.snowplow.context.ContextProvider;

import java.util.List;
import java.util.Map;

/**
 * Creator for the {@link LazyEvent} objects.
 * @param <T> type of additional data.
 */
public abstract class LazyEventCreator<T> implements EventCreator<T> {
	public LazyEventCreator() {

	}

	@NonNull
	public abstract String eventSchema();

	/**
	 * Get the Map payload for the specified Context.
	 *
	 * @param context the original context.
	 * @param payload the payload data.
	 * @param extras the extras info if any.
	 * @return the event Map if any.
	 */
	@Nullable
	public abstract Map<String, Object> eventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable T extras);

	@NonNull
	public abstract List<ContextProvider<T>> contextProviders();

	/**
	 * Check whether given arguments are supported by this creator.
	 *
	 * @param context the original context.
	 * @param payload the payload data.
	 * @param extras the extras info if any.
	 * @return true if an event should be created for these arguments.
	 */
	public abstract boolean isSupported(Context context, Map<String, String> payload, T extras);

	/**
	 * Hook called once {@link Event} payload has been prepared.
	 *
	 * @param context the original context.
	 * @param payload the payload data.
	 * @param extras the extras info if any.
	 * @param eventMap the result payload which is forwarded to the {@link LazyEvent}.
	 */
	public void onEventPayload(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable T extras, @Nullable Map<String, Object> eventMap) {
	}

	/**
	 * Called on UI Thread.
	 *
	 * @param context the original context.
	 * @param payload the payload data.
	 * @param extras the extras info if any.
	 * @return the event itself if any.
	 */
	@Nullable
	@UiThread
	@Override
	public Event create(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable T extras) {
		// When isSupported is false, no payload is built, the hook is skipped and null is
		// returned.
		if (isSupported(context, payload, extras)) {
			// The payload is built once, here, on the calling thread. The data provider lambda
			// only returns this captured map, so only the contexts are built later by LazyEvent.
			Map<String, Object> eventPayload = eventPayload(context, payload, extras);
			// The hook sees the same map the event will carry, so changes made to it show up in
			// the event data.
			onEventPayload(context, payload, extras, eventPayload);
			// contextProviders() is called once for each event created.
			return new LazyEvent.Builder<T>(eventSchema())
				.setContext(context)
				.setParameters(payload)
				.setExtras(extras)
				.setEventDataProvider((c, p, e) -> eventPayload)
				.setContextProviders(contextProviders())
				.build();
		}
		return null;
	}
}
