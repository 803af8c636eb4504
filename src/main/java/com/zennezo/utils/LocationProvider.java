package com.zennezo.utils;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.zennezo.ui.fragment.BaseFragment;

/**
 * Location source shared by screens. Listeners receive a location, or null when a timed request
 * runs out.
 */
public interface LocationProvider extends ILocationProvider {
    enum LocationStatus {
        REQUEST_IN_PROGRESS, ENABLED, DISABLED, UNKNOWN
    }

    /**
     * Only coarse location is requested and checked.
     */
    String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Passed to requestPermissionsCompat, so permission results must be matched against this code.
     */
    int LOCATION_PERMISSIONS_REQUEST_CODE = 0;

    /**
     * Register interest in receiving the current user device location.
     *
     * @param listener - location listener
     */
    void registerLocationProviderListener(@NonNull LocationListener listener);

    /**
     * No longer interested in receiving the current user device location.
     *
     * @param listener - location listener
     */
    void unregisterLocationProviderListener(@NonNull LocationListener listener);

    /**
     * Request current user device location.
     */
    void requestLocation();

    /**
     * Request current user device location with specified {@code timeoutInMillis} timeout.
     *
     * @param timeoutInMillis a timeout value to wait for location to be retrieved in milliseconds.
     */
    void requestLocation(long timeoutInMillis, @NonNull Object cancellationToken);

    /**
     * This method makes sure that the application has required location permissions requested and
     * granted by user.
     *
     * @return <pre>
     * false - the app doesn't have sufficient permissions to access the user device location.
     * true  - the app has all the required permissions to request user current device location.
     * </pre>
     */
    boolean isAccessLocationPermissionGranted();

    /**
     * Requests access location permission for a fragment.
     *
     * @param fragment fragment to request location permission from.
     */
    void requestLocationPermission(@NonNull BaseFragment fragment);

    /**
     * Retrieves device's location settings.
     *
     * @param listener Callback to be executed when settings is retrieved.
     */
    void checkLocationSettings(@NonNull OnCompleteListener<LocationSettingsResponse> listener);

    /**
     * A timeout arrives as onLocation(null) only for listeners whose token equals the one passed
     * to requestLocation(long, Object). The token here is a String, so the request must pass a
     * String of equal value to reach a listener.
     */
    interface LocationListener {

        /**
         * Callback method , called when user location is received by {@link LocationProvider} or
         * request timeout.
         *
         * @param location device current location.
         */
        void onLocation(@Nullable Location location);

        /**
         * @return cancellation token associated with {@link #onLocation(Location)} callback.
         */
        String getCancellationToken();
    }
}
