/*
 * Chooses the places backend from a remote config flag, and returns a fallback provider when the
 * flag is off or anything fails.
 */
package com.zennezo.address;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.utils.log.Log;

public final class PlacesProviderFactory {

    /**
     * Returns the places provider selected by the A/B test, or the fallback provider.
     */
    public static PlacesProvider getInstance(@NonNull Context context) {
        try {
            if (RemoteConfigReader.getProvider(context).isRegPostalAddressAutocompleteSuggestionsEnabled()) {
                PlacesProvider placesProvider = new PostalAddressPlacesProvider();
                // Initialization runs inside the try, so a provider that fails to initialize is
                // logged and replaced by the fallback.
                placesProvider.initialize(context);
                return placesProvider;
            }
        }
        catch (Exception ex) {
            Log.crashlytics("PlacesProviderFactory", "Unable to instantiate places provider", ex);
        }
        return new FallbackPlacesProvider();
    }
}
