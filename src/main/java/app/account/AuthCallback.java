package app.account;

import state.StateStore;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.feed.model.AccountSettings;

/**
 * Receives account changes and auth-request outcomes from AuthFlow. Each pending request ends with
 * exactly one of onAuthResultReceived or onAuthError.
 */
public interface AuthCallback {
    /**
     * Called when the current account changes and passes the {@link #getAuthFeature()} filter.
     *
     * @param token account token instance
     */
    void onAccountReady(@NonNull AccountProfile token);


    void onAccountValidated(@NonNull AccountProfile token, @NonNull AccountSettings pair);


    /**
     * Called when a pending auth request has completed.
     *
     * @param requestCode the pending request code
     * @param extras      the extras passed with the request
     */
    void onAuthResultReceived(int requestCode, Bundle extras);


    /**
     * Called when a pending auth request was cancelled or replaced by another request.
     *
     * @param errorCode the pending request code
     */
    void onAuthError(int errorCode);


    /**
     * Optional filter for accounts passed to {@link AuthCallback#onAccountReady}.
     */
    @Nullable
    default StateStore getAuthFeature() {
        // The default null means no filter, so every account change is reported.
        return null;
    }

    void onRetryScheduled(long nextAt, boolean force);
}
