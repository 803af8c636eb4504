package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ZenneZoConfig;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Identifies the app to a service: the service's API key in the x-api-key header. The key comes
 * from the app's config, so there is nothing to renew on an auth challenge.
 */
public class XApiKeyCommandAuthenticator extends BaseServiceCommandAuthenticator {

    public XApiKeyCommandAuthenticator() {
        super();
    }

    @Nullable
    @Override
    public Authenticator getHttpAuthenticator(@NonNull Context context) {
        return null;
    }

    @Nullable
    @Override
    public String getAuthToken(@NonNull Context context, @Nullable String invalidTokenValue) {
        return ZenneZoConfig.Keys.getXApiKey();
    }

    @Override
    public void addAuthToken(@NonNull Request.Builder builder, @NonNull String token) {
        builder.header("x-api-key", token);
    }

    @Override
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    public String extractAuthToken(@NonNull Response response) {
        return response.request().header("x-api-key");
    }

    @Override
    public void invalidateToken(@NonNull Context context, @Nullable String token) {
    }
}
