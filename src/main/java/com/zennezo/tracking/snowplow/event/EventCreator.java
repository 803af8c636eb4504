package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.snowplowanalytics.snowplow.event.Event;

import java.util.Map;

/**
 * Creator for the Snowplow {@link Event} object.
 * @param <E> type of additional info.
 */
public interface EventCreator<E> {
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
	Event create(@NonNull Context context, @NonNull Map<String, String> payload, @Nullable E extras);
}
