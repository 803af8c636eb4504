/*
 * Fetches address autocomplete predictions from the Places client, grouping requests under one
 * session token that lives two minutes from its last keep-alive use. acquireSession, run under
 * sessionLock, replaces an expired or released session with a new token. suggest extends the
 * current session before each request and drops a response if the session changed while it waited.
 * Each prediction carries its session, and release marks that session expired, so the following
 * place fetch and query start a fresh one.
 */
package app.address2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.zennezo.utils.CommonUtils;

import app.suggest.MediaSource2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class PlacesAutocompleteSource extends MediaSource2 {
    /**
     * Two minutes, i.e. 120000 ms.
     */
    public static final long SESSION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

    public final PlacesClient placesClient;
    public final Object sessionLock = new Object();
    public final String countryCodes;
    /**
     * Guarded by sessionLock; null before the first acquire and after a release or expiry.
     */
    public TimedSessionToken currentSession;

    public PlacesAutocompleteSource(
            @NonNull Context context,
            @NonNull PlacesClient placesClient,
            @Nullable String countryCodes) {
        super();
        this.placesClient = placesClient;
        this.countryCodes = TextUtils.isEmpty(countryCodes)
                ? CommonUtils.getCountryCode(context)
                : countryCodes;
    }

    @NonNull
    @Override
    public List<? extends AddressPrediction> suggest(@NonNull String query)
            throws InterruptedException, TimeoutException, ExecutionException {
        // Passing true pushes a live session's expiry to now plus 120000 ms; a newly created
        // session already has that expiry.
        TimedSessionToken session = acquireSession(true);
        FindAutocompletePredictionsRequest placesRequest = FindAutocompletePredictionsRequest.builder()
                .setCountries(countryCodes)
                .setTypesFilter(Collections.singletonList(
                        placeType == 2 ? "(regions)" :
                            placeType == 1 ? "(cities)" : "address"))
                .setSessionToken(session.token)
                .setQuery(query)
                .build();

        // Blocks for up to one minute; Tasks.await throws TimeoutException or ExecutionException
        // on timeout or failure, and refuses to run on the main thread.
        FindAutocompletePredictionsResponse response =
                Tasks.await(placesClient.findAutocompletePredictions(placesRequest), 1, TimeUnit.MINUTES);

        // Ignore results from a session that is no longer current
        if (response != null && session.equals(acquireSession(false))) {
            List<AutocompletePrediction> placesPredictions = response.getAutocompletePredictions();
            if (placesPredictions != null) {
                final List<AddressPrediction> results = new ArrayList<>(placesPredictions.size());
                for (AutocompletePrediction placesPrediction : placesPredictions) {
                    // Passing null as the style returns the primary and full texts without
                    // styling.
                    AddressPrediction prediction = new AddressPrediction(
                            placesPrediction,
                            session,
                            placesPrediction.getPrimaryText(null).toString(),
                            placesPrediction.getFullText(null).toString());
                    results.add(prediction);

                    placesPrediction.getSecondaryText(null).toString();
                }
                return results;
            }
        }
        // Reached on a null response, a null prediction list, or a session that was released or
        // expired during the wait.
        return Collections.emptyList();
    }

    @Override
    public void release(@NonNull AddressPrediction item) {
        // Takes sessionLock before the token's own lock, the same order used in acquireSession.
        synchronized (sessionLock) {
            TimedSessionToken t = item.session;
            // Equality holds by identity when the item's session is still current; otherwise only
            // the old token is marked.
            if (t.equals(currentSession)) {
                currentSession = null;
            }
            synchronized (t.lock) {
                // Long.MIN_VALUE makes any current time greater, so this token reads as expired
                // from now on.
                t.expiryMillis = Long.MIN_VALUE;
            }
        }
    }

    /**
     * keepAlive true extends a live session. keepAlive false only checks it, but still creates a
     * new session when none is live.
     */
    public TimedSessionToken acquireSession(boolean keepAlive) {
        synchronized (sessionLock) {
            if (currentSession != null) {
                boolean expired = false;
                TimedSessionToken t = currentSession;
                synchronized (t.lock) {
                    // The comparison is strict, so a session whose expiry equals the current time
                    // still counts as live.
                    if (System.currentTimeMillis() > t.expiryMillis) {
                        expired = true;
                    }
                }
                if (expired) {
                    synchronized (t.lock) {
                        // The old token is marked as well, so predictions still holding it also
                        // see it as expired.
                        t.expiryMillis = Long.MIN_VALUE;
                    }
                    currentSession = null;
                }
            }
            if (currentSession == null) {
                currentSession = new TimedSessionToken(AutocompleteSessionToken.newInstance());
            } else if (keepAlive) {
                TimedSessionToken t = currentSession;
                synchronized (t.lock) {
                    t.expiryMillis = System.currentTimeMillis() + SESSION_TIMEOUT_MS;
                }
            }
            return currentSession;
        }
    }
}
