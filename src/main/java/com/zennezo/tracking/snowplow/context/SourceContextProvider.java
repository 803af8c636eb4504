/*
 * Builds a new, uncached source context on every call, merging the wrapped provider's data with
 * fixed platform fields from constants and the primary locale, under the context-source schema.
 */
package com.zennezo.tracking.snowplow.context;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snowplowanalytics.snowplow.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.payload.TrackerPayload;
import com.zennezo.tracking.snowplow.event.TrackingDataProvider;
import com.zennezo.utils.LocationUtils;

import java.util.Locale;
import java.util.Map;

public class SourceContextProvider<T> implements ContextProvider<T> {
    /**
     * Formatted once at class initialisation as "7.32 (273)".
     */
    public static final String platformVersion = String.format("%1$s (%2$s)", "7.32", Integer.valueOf(273));

    @NonNull
    public final TrackingDataProvider<T> dataProvider;

    public SourceContextProvider(@NonNull TrackingDataProvider<T> dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Nullable
    @Override
    public SelfDescribingJson createContext(@NonNull Context context,
                                            @NonNull Map<String, String> parameters,
                                            @Nullable T extras) {
        TrackerPayload payload = new TrackerPayload();

        Map<String, Object> trackerPayload = dataProvider.createData(context, parameters, extras);
        // Null provider data still yields a context holding only the platform fields.
        if (trackerPayload != null) {
            payload.addMap(trackerPayload);
        }

        Locale locale = LocationUtils.getPrimaryLocale(context);

        payload.add("platform_ver", platformVersion);
        // Locale.getCountry gives an empty string for a locale without a region; platform_hub
        // takes the full form such as en_US.
        payload.add("platform_country_id", locale.getCountry());
        payload.add("platform_hub", locale.toString());
        payload.add("internal_source", "android");

        SelfDescribingJson source = new SelfDescribingJson("iglu:com.ehg-pp/context-source/jsonschema/1-0-0");
        source.setData(payload);
        return source;
    }

}
