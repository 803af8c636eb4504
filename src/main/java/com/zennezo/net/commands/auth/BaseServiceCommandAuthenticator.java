/*
 * A template for token-based authenticators. The final addAuthToken fetches a token from the
 * subclass and hands it back to the subclass to place on the request, failing when none is
 * available. The final onPrepareHttpClient attaches an optional OkHttp Authenticator from
 * getHttpAuthenticator to a copy of the client. Subclasses supply the token source, header
 * placement, extraction, invalidation and a log tag.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.TokenException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseServiceCommandAuthenticator extends ServiceCommandAuthenticator {
    public BaseServiceCommandAuthenticator() {
        super();
    }

    @Override
    public final @NonNull OkHttpClient onPrepareHttpClient(@NonNull Context context, @NonNull OkHttpClient client) {
        OkHttpClient httpClient;
        Authenticator authenticator = getHttpAuthenticator(context);
        if (authenticator != null) {
            // newBuilder copies the client, so the caller's client is left unmodified.
            httpClient = client.newBuilder().authenticator(authenticator).build();
        } else {
            httpClient = client;
        }
        return httpClient;
    }

    @Override
    public final void addAuthToken(@NonNull Context context, @NonNull Request.Builder builder) {
        // Passing null as the invalid-token value means no earlier token is reported as rejected.
        String token = getAuthToken(context, null);
        if (!TextUtils.isEmpty(token)) {
            addAuthToken(builder, token);
        } else {
            // A null or empty token fails the request before it is sent rather than sending it
            // unauthenticated.
            throw new TokenException("Token is missing");
        }
    }

    @Nullable
    public abstract String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue);
    public abstract void addAuthToken(@NonNull Request.Builder builder, @NonNull String token);
    public abstract String getLogTag();
    public abstract String extractAuthToken(@NonNull Response response);
    public abstract void invalidateToken(@NonNull Context context, @Nullable String token);

    /**
     * Subclasses may return null to skip attaching an authenticator, in which case
     * onPrepareHttpClient returns the client unchanged.
     */
    @Nullable
    public Authenticator getHttpAuthenticator(@NonNull Context context) {
        return new ServiceCommandHttpAuthenticator(context, this);
    }
}
