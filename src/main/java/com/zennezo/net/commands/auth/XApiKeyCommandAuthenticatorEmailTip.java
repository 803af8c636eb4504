/*
 * Authenticates requests with a static API key from app config, sent as an x-api-key header, and
 * attaches no OkHttp authenticator.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;

public class XApiKeyCommandAuthenticatorEmailTip extends BaseServiceCommandAuthenticator {
    public XApiKeyCommandAuthenticatorEmailTip() {
        super();
    }

    @Nullable
    @Override
    public Authenticator getHttpAuthenticator(@NonNull Context context) {
        // With null here, onPrepareHttpClient returns the client unchanged, so no authenticator is
        // attached to handle rejected responses.
        return null;
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        // The key ignores both arguments. If config returns an empty key, the base addAuthToken
        // throws TokenException.
        return ZenneZoConfig.Keys.getXApiKeyEmailTip();
    }

    @Override
    public void addAuthToken(@NonNull Request.Builder builder, @NonNull String token) {
        // addHeader appends rather than replaces, so an x-api-key already on the builder stays
        // alongside this one.
        builder.addHeader("x-api-key", token);
    }

    @Override
    public String getLogTag() {
        return "XApiKeyCommandAuthenticatorEmailTip";
    }

    @Override
    public String extractAuthToken(@NonNull Response response) {
        return response.header("x-api-key");
    }

    @Override
    public void invalidateToken(@NonNull Context context, @Nullable String value) {
    }
}
