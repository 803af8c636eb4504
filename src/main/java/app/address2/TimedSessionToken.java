/*
 * Pairs a Places autocomplete session token with a mutable expiry time, set two minutes after
 * creation. PlacesAutocompleteSource later extends the expiry, or sets it to Long.MIN_VALUE to
 * mark the token expired. After construction, expiryMillis is read and written under lock.
 * Equality needs equal expiry and equal token strings, so equality and hash change whenever the
 * expiry changes.
 */
package app.address2;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.Objects;

public final class TimedSessionToken {
    public final AutocompleteSessionToken token;
    public final Object lock = new Object();
    public long expiryMillis;

    public TimedSessionToken(@NonNull AutocompleteSessionToken token) {
        this.token = token;
        this.expiryMillis = System.currentTimeMillis() + PlacesAutocompleteSource.SESSION_TIMEOUT_MS;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimedSessionToken s = (TimedSessionToken) o;
        long expiry1;
        synchronized (lock) {
            expiry1 = expiryMillis;
        }
        long expiry2;
        synchronized (s.lock) {
            expiry2 = s.expiryMillis;
        }
        // Tokens are compared by their string forms, not by token object equality.
        return expiry1 == expiry2 && token.toString().equals(s.token.toString());
    }

    @Override
    public int hashCode() {
        synchronized (lock) {
            return java.util.Objects.hash(token, expiryMillis);
        }
    }
}
