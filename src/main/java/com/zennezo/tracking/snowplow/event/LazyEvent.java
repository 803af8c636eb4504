/*
 * Snowplow self-describing event whose data and context entities are produced on demand from
 * providers instead of being fixed when it is built. A Builder collects the schema, Android
 * context, parameter map, optional extras, data provider and optional context providers, and the
 * constructor checks the required ones. When the tracker asks for the payload or the contexts, the
 * overrides call the providers with the same context, parameters and extras.
 */
package com.zennezo.tracking.snowplow.event;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snowplowanalytics.snowplow.event.SelfDescribing;
import com.snowplowanalytics.snowplow.internal.tracker.Tracker;
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.payload.TrackerPayload;
import com.zennezo.tracking.snowplow.context.ContextProvider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The self-describing {@link com.snowplowanalytics.snowplow.event.Event} which builds its data and context lazily.
 * @param <T> type of additional data.
 */
public class LazyEvent<T> extends SelfDescribing {

	public final TrackingDataProvider<T> dataProvider;
	@Nullable
	public final List<ContextProvider<T>> contextProviders;
	public final Context context;
	@Nullable
	public final T extras;
	public final Map<String, String> parameters;

	/**
	 * Builder of the {@link LazyEvent} object.
	 * @param <T> type of additional info.
	 */
	public static class Builder<T> {
		@NonNull
		public final String eventSchema;
		public Context context;
		public Map<String, String> parameters;
		public T extras;
		public TrackingDataProvider<T> dataProvider;
		@Nullable
		public List<ContextProvider<T>> contextProviders;

		public Builder(@NonNull String eventSchema) {
			this.eventSchema = eventSchema;
		}

		/**
		 * Setters reject null at once, so a missing value fails where it is set; the constructor
		 * checks again for values that were never set.
		 */
		public Builder<T> setContext(Context context) {
			this.context = Objects.requireNonNull(context);
			return this;
		}

		public Builder<T> setParameters(Map<String, String> parameters) {
			this.parameters = Objects.requireNonNull(parameters);
			return this;
		}

		public Builder<T> setExtras(T extras) {
			this.extras = extras;
			return this;
		}

		public Builder<T> setEventDataProvider(TrackingDataProvider<T> dataProvider) {
			this.dataProvider = Objects.requireNonNull(dataProvider);
			return this;
		}

		public Builder<T> setContextProviders(@Nullable List<ContextProvider<T>> contextProviders) {
			this.contextProviders = contextProviders;
			return this;
		}

		public LazyEvent<T> build() {
			return new LazyEvent<>(this);
		}
	}

	public LazyEvent(Builder<T> builder) {
		// The schema is wrapped with no data of its own; the event data comes from getDataPayload
		// below.
		super(new SelfDescribingJson(builder.eventSchema));
		this.context = Objects.requireNonNull(builder.context);
		this.parameters = Objects.requireNonNull(builder.parameters);
		this.extras = builder.extras;
		this.dataProvider = Objects.requireNonNull(builder.dataProvider);
		this.contextProviders = builder.contextProviders;
	}

	@Override
	@NonNull
	public List<SelfDescribingJson> getContexts() {
		// Copies the superclass contexts and appends one entity per provider in list order,
		// skipping providers that return null; providers run again on every call.
		List<SelfDescribingJson> defaultContexts = super.getContexts();
		List<SelfDescribingJson> result = new LinkedList<>(defaultContexts);
		if (contextProviders != null) {
			for (ContextProvider<T> provider : contextProviders) {
				SelfDescribingJson json = provider.createContext(context, parameters, extras);
				if (json != null) {
					result.add(json);
				}
			}
		}
		return result;
	}

	@Override
	@NonNull
	public Map<String, Object> getDataPayload() {
		Map<String, Object> data = dataProvider.createData(context, parameters, extras);
		// A provider that returns null yields an empty payload rather than null, keeping the
		// @NonNull contract.
		if (data == null) {
			return Collections.emptyMap();
		}
		// Non-null data is passed through a TrackerPayload, and that payload's map is returned.
		TrackerPayload payload = new TrackerPayload();
		payload.addMap(data);
		return payload.getMap();
	}

	@Override
	public void beginProcessing(@NonNull Tracker client) {
		super.beginProcessing(client);
	}
}
