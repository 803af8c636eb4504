/*
 * Supplies the device location through a fragment without UI that an activity's FragmentManager
 * holds under PROVIDER_TAG, so callers in that activity share one instance and its last accepted
 * location. obtainProvider finds or adds that fragment, or returns a do-nothing provider once the
 * manager's state is saved. The fragment builds the fused location client in onCreate, requests
 * updates while resumed, keeps a new location only when none is kept yet or 30 minutes have
 * passed, and broadcasts it to registered listeners. requestLocation with a timeout also posts a
 * delayed message that, unless a location is accepted first, sends null to listeners holding the
 * matching cancellation token.
 */
package com.zennezo.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.zennezo.ui.fragment.BaseFragment;

public class LocationProviderFragment extends Fragment
        implements LocationProvider, Handler.Callback {
    public static final String PROVIDER_TAG = FragmentUtils.getTag(LocationProviderFragment.class, ".PROVIDER");

    public static final String CALLER_NAME_KEY = PROVIDER_TAG.concat(".CALLER_NAME");

    /**
     * One shared instance; all its calls do nothing, and it reports no location and no permission.
     */
    public static final LocationProvider NO_OP_PROVIDER = new NoOpLocationProvider();

    private static final int MSG_LOCATION_TIMEOUT = 0;

    /**
     * Serves both as the update interval of the request and as the minimum age before a new
     * location replaces the kept one.
     */
    private static final long MIN_LOCATION_UPDATE_TIME = 30 * 60 * 1000L; // 30 minutes.

    /**
     * Passed to setSmallestDisplacement, which takes meters, so updates are asked for only after a
     * move of 5,000 m or more.
     */
    private static final int MIN_SIGNIFICANT_LOCATION_CHANGE = 5_000;

    @NonNull
    public final LocationListenerObserver listenerObserver = new LocationListenerObserver();

    /**
     * Last accepted location, restored from saved state in onCreate; lastLocationTime is not
     * saved, so it starts at 0 after recreation.
     */
    public Location location;

    public long lastLocationTime;

    public Handler handler;

    public LocationRequest locationRequest;

    public FusedLocationProviderClient fusedClient;

    /**
     * Set when checkLocationSettings runs before onCreate has created fusedClient; only the latest
     * listener is kept, and onCreate replays it.
     */
    public boolean settingsPending;

    public OnCompleteListener<LocationSettingsResponse> pendingSettingsListener;

    public final LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            // Only the newest location of a batch is considered; a null one is rejected by
            // isLocationStale.
            onLocationChanged(location);
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // Availability changes are not acted upon.
        }
    };

    public LocationProviderFragment() {
        // Required empty public constructor
    }

    @NonNull
    public static LocationProvider obtainProvider(@NonNull String callerName, @NonNull FragmentManager fm) {
        // The cast assumes whatever is stored under PROVIDER_TAG implements LocationProvider.
        LocationProvider locationProvider = (LocationProvider) fm.findFragmentByTag(PROVIDER_TAG);
        if (locationProvider == null) {
            // Committing a transaction after state is saved throws IllegalStateException, so
            // nothing is added and the no-op provider is returned instead.
            if (fm.isStateSaved()) {
                // Fire and forget.
                locationProvider = NO_OP_PROVIDER;
            } else {
                LocationProviderFragment fragment = new LocationProviderFragment();
                locationProvider = fragment;
                Bundle arguments = new Bundle(1);
                arguments.putString(CALLER_NAME_KEY, callerName);
                fragment.setArguments(arguments);
                // commit runs asynchronously, so the returned fragment has not run onCreate yet:
                // fusedClient is still null, requestLocation does nothing and
                // checkLocationSettings queues its listener.
                fm.beginTransaction()
                        .add(fragment, PROVIDER_TAG)
                        .commit();
            }
        }
        return locationProvider;
    }

    @NonNull
    public static LocationProvider get(@NonNull Fragment fragment) {
        // Uses the hosting activity's manager and class, so all fragments of one activity share
        // the same provider and caller name.
        FragmentActivity activity = fragment.requireActivity();
        return obtainProvider(FragmentUtils.getTag(activity.getClass()), activity.getSupportFragmentManager());
    }

    @NonNull
    public static LocationProvider get(@NonNull AppCompatActivity activity) {
        return obtainProvider(FragmentUtils.getTag(activity.getClass()), activity.getSupportFragmentManager());
    }

    /**
     * Only coarse location is checked; a fragment with no context, such as a detached one, reports
     * false.
     */
    public final boolean hasLocationPermission() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    /**
     * Returns true when the given location should replace the kept one: never for null, always
     * when none is kept, otherwise once 30 minutes have passed since the last accepted time.
     * Example: with a location accepted at time 0, one arriving at 29 minutes is ignored and one
     * at 1,800,000 ms is taken; after recreation lastLocationTime is 0, so the first new location
     * replaces the restored one.
     */
    public final boolean isLocationStale(@Nullable Location location, long currentTime) {
        if (location == null) {
            // Location is not available, no need to check.
            return false;
        }
        if (this.location == null) {
            // First time retrieved location is considered as a significant change.
            return true;
        }

        // Last accepted location is at least 30 minutes old.
        if ((currentTime - lastLocationTime) >= MIN_LOCATION_UPDATE_TIME) {
            return true;
        }

        return false;
    }

    @Override
    public void checkLocationSettings(@NonNull OnCompleteListener<LocationSettingsResponse> listener) {
        // Before onCreate the listener is parked; with a client but no context the listener is
        // neither queued nor called.
        if (fusedClient == null) {
            this.settingsPending = true;
            this.pendingSettingsListener = listener;
        } else if (getContext() != null) {
            SettingsClient client = LocationServices.getSettingsClient(getContext());
            // Checks the settings against the same cached request that is used for updates.
            LocationRequest locationRequest = createLocationRequest();
            LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .build();
            client.checkLocationSettings(settingsRequest)
                    .addOnCompleteListener(listener);
        }
    }

    @Override
    public void registerLocationProviderListener(@NonNull LocationListener listener) {
        listenerObserver.addObserver(listener);
    }

    @Override
    public void unregisterLocationProviderListener(@NonNull LocationListener listener) {
        listenerObserver.deleteObserver(listener);
        if (handler != null) {
            // Removes the pending timeout messages whose object is this listener's token; other
            // listeners' timeouts stay queued.
            handler.removeMessages(MSG_LOCATION_TIMEOUT, listener.getCancellationToken());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void requestLocation() {
        // Without a client or coarse permission nothing is requested and no location follows; a
        // caller that set a timeout still receives null when it fires.
        if (fusedClient != null && hasLocationPermission()) {
            LocationRequest request = createLocationRequest();
            fusedClient.requestLocationUpdates(request,
                    locationCallback,
                    null /* Looper */);
            // Asks the client to deliver any batched locations now instead of waiting for the
            // 30-minute interval.
            fusedClient.flushLocations();
        }
    }

    @Override
    public void requestLocation(long timeoutInMillis, @NonNull Object cancellationToken) {
        requestLocation();
        // Normally created in onCreate; made here on the main looper if this runs first.
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper(), this);
        }
        Handler handler = this.handler;
        // The token travels as the message object so handleMessage can pass it on; after
        // timeoutInMillis, listeners whose token equals it receive onLocation(null), unless an
        // accepted location has cleared every queued message before that.
        Message msg = handler.obtainMessage(MSG_LOCATION_TIMEOUT, cancellationToken);
        handler.sendMessageDelayed(msg, timeoutInMillis);
    }

    @NonNull
    public final LocationRequest createLocationRequest() {
        // Built once and cached, so updates and settings checks always use the same low-power,
        // 30-minute, 5,000 m request.
        LocationRequest locationRequest = this.locationRequest;
        if (locationRequest == null) {
            locationRequest = LocationRequest.create();
            locationRequest.setWaitForAccurateLocation(false);
            locationRequest.setInterval(MIN_LOCATION_UPDATE_TIME);
            locationRequest.setFastestInterval(MIN_LOCATION_UPDATE_TIME);
            locationRequest.setSmallestDisplacement(MIN_SIGNIFICANT_LOCATION_CHANGE);
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            this.locationRequest = locationRequest;
        }
        return locationRequest;
    }

    @Nullable
    @Override
    public Location getLocation() {
        return this.location;
    }

    @Override
    public boolean isAccessLocationPermissionGranted() {
        return hasLocationPermission();
    }

    @Override
    public void requestLocationPermission(@NonNull BaseFragment fragment) {
        fragment.requestPermissions(new String[]{LOCATION_PERMISSION},
                LOCATION_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false for any other code lets the Handler fall back to its own handleMessage.
        if (msg.what == MSG_LOCATION_TIMEOUT) {
            notifyLocationTimeout(msg.obj);
            return true;
        }
        return false;
    }

    /**
     * Forwards a notification about location request timeout.
     *
     * @param cancellationToken location request cancellation token object.
     */
    public void notifyLocationTimeout(Object cancellationToken) {
        LocationListenerObserver.forwardTimeout(listenerObserver, cancellationToken);
    }

    /**
     * Forwards location change notification same as it's defined in {@link LocationCallback}
     *
     * @param location current user location or {@code null}
     */
    public void notifyLocationChanged(Location location) {
        LocationListenerObserver.forwardLocation(listenerObserver, location);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the location written by onSaveInstanceState; both must use the same key.
        location = savedInstanceState != null
                ? (Location) savedInstanceState.getParcelable("last_location")
                : null;
        if (this.handler == null) {
            // new Handler(this) binds to the current thread's looper, which is the main thread
            // during onCreate.
            this.handler = new Handler(this);
        }
        Bundle arguments = getArguments();
        String callerName = arguments != null
                ? arguments.getString(CALLER_NAME_KEY, "<none>")
                : "<none>";
        this.fusedClient = LocationServices.getFusedLocationProviderClient(
                DataAccessAuditHelper.createAttributionContext("LocationProviderFragment_" + callerName, requireContext()));
        // Replays a settings check that arrived before the client existed; the flag is cleared
        // first, and with fusedClient now set the call runs at once.
        if (settingsPending && pendingSettingsListener != null) {
            settingsPending = false;
            checkLocationSettings(pendingSettingsListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued timeout so no listener gets a timeout after destroy.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void onLocationChanged(@Nullable Location currentLocation) {
        long currentLocationTime = System.currentTimeMillis();
        boolean locationStale = isLocationStale(currentLocation, currentLocationTime);
        if (locationStale) {
            // Clears every pending timeout, not just one listener's, because every listener
            // receives this new location.
            handler.removeCallbacksAndMessages(null);
            lastLocationTime = currentLocationTime;
            location = currentLocation;
            notifyLocationChanged(location);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fusedClient != null) {
            // Updates run only between onResume and onPause; queued timeout messages keep running
            // while paused.
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestLocation();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Location currentLocation = location;
        // Nothing is written when no location was kept, so onCreate then restores null.
        if (currentLocation != null) {
            outState.putParcelable("last_location", currentLocation);
        }
    }

    /**
     * {@link LocationProvider} NO OP implementation prevents interactions with
     * {@link LocationListener} listeners. This implementation is returned by {@link #obtainProvider(String, FragmentManager)}
     * when no {@link LocationProviderFragment} is attached to the
     * {@link FragmentManager} with {@link LocationProviderFragment#PROVIDER_TAG} tag
     * and the manager's state is already saved.
     */
    public static class NoOpLocationProvider implements LocationProvider {

        @Override
        public void registerLocationProviderListener(@NonNull LocationListener listener) {
        }

        @Override
        public void unregisterLocationProviderListener(@NonNull LocationListener listener) {
        }

        @Override
        public void requestLocation() {
        }

        @Override
        public void requestLocation(long timeoutInMillis, @NonNull Object cancellationToken) {
        }

        @Nullable
        @Override
        public Location getLocation() {
            return null;
        }

        @Override
        public boolean isAccessLocationPermissionGranted() {
            return false;
        }

        @Override
        public void requestLocationPermission(@NonNull BaseFragment fragment) {
        }

        @Override
        public void checkLocationSettings(@NonNull OnCompleteListener<LocationSettingsResponse> listener) {
        }
    }

    public static class LocationListenerObserver extends Observer<LocationListener> {

        /**
         * Delivers the location to every registered listener, whatever its token.
         */
        public static final Operation<LocationListener, Location> LOCATION_OPERATION = LocationListener::onLocation;

        public static final Operation<LocationListener, Object> CANCELLATION_OPERATION = LocationListenerObserver::notifyCancellation;

        public LocationListenerObserver() {
            super(LocationListener.class);
        }

        /**
         * Only a listener whose token equals the timed-out one gets null; the null-aware equals
         * makes an equal String token match even when it is a different instance.
         */
        public static void notifyCancellation(LocationListener listener, Object cancellationToken) {
            if (ObjectsCompat.equals(listener.getCancellationToken(), cancellationToken)) {
                listener.onLocation(null /* Location */);
            }
        }

        public static void forwardLocation(LocationListenerObserver self, Location location) {
            self.broadcastLocation(location);
        }

        public static void forwardTimeout(LocationListenerObserver self, Object cancellationToken) {
            self.broadcastCancellation(cancellationToken);
        }

        public final void broadcastCancellation(@NonNull Object cancellationToken) {
            notifyObservers(CANCELLATION_OPERATION, cancellationToken);
        }

        public final void broadcastLocation(Location location) {
            notifyObservers(LOCATION_OPERATION, location);
        }
    }

}
