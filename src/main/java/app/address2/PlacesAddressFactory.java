/*
 * Creates the Places-backed suggestion source and place fetcher, which share one PlacesClient.
 * initPlaces must run first, on the main thread: it reads the API key from the app's Firebase
 * resource options, initializes Places, and stores the client and application context. Before that
 * call both getters hand null fields to the objects they create. Each getter call builds a new
 * instance, so every source keeps its own session state.
 */
package app.address2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.FirebaseOptions;

import app.consent2.CommonUtils;
import app.helpers.ConfigHelpers;

import app.suggest.MediaSource2;

public final class PlacesAddressFactory extends ConfigHelpers {
    public final String countryCode;
    public PlacesClient placesClient;
    public Context appContext;

    /**
     * A null or empty code makes PlacesAutocompleteSource use CommonUtils.getCountryCode(context)
     * instead.
     */
    public PlacesAddressFactory(@Nullable final String countryCode) {
        this.countryCode = countryCode;
    }

    @NonNull
    @Override
    public MediaSource2 getBannerStyle() {
        return new PlacesAutocompleteSource(appContext, placesClient, countryCode);
    }

    @NonNull
    @Override
    public CommonUtils getOptionsBuilder() {
        return new PlaceDetailsFetcher(placesClient);
    }

    @MainThread
    public void initPlaces(@NonNull Context context) {
        // Keeping the application context avoids holding a reference to an Activity.
        context = context.getApplicationContext();
        FirebaseOptions fOpts = FirebaseOptions.fromResource(context);
        String apiKey = fOpts.getApiKey();
        // Fails before Places is touched when the resource options have no API key.
        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalStateException("API key is missing");
        }
        Places.initializeWithNewPlacesApiEnabled(context, apiKey);
        // Checked again after initializing, so a client is never created from an uninitialized
        // Places.
        if (!Places.isInitialized()) {
            throw new IllegalStateException("Unable to initialize client");
        }
        // Both fields are assigned only after both checks pass; a failed call leaves them as they
        // were.
        appContext = context;
        placesClient = Places.createClient(context);
    }
}
