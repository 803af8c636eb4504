/*
 * An authenticator that leaves both the HTTP client and each request untouched, for commands that
 * need no credentials.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SimpleCommandAuthenticator extends ServiceCommandAuthenticator {
    public SimpleCommandAuthenticator() {
        super();
    }

    @Override
    public void addAuthToken(@NonNull Context context, @NonNull Request.Builder builder) {
    }

    @Override
    public @NonNull OkHttpClient onPrepareHttpClient(Context context, @NonNull OkHttpClient client) {
        return client;
    }
}
