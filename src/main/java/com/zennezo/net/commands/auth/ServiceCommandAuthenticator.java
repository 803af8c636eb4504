/*
 * Declares the two hooks a command uses to authenticate: adjusting the HTTP client once, and
 * adding credentials to each request builder.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class ServiceCommandAuthenticator {
    public ServiceCommandAuthenticator() {
    }

    @NonNull
    public abstract OkHttpClient onPrepareHttpClient(@NonNull Context context, @NonNull OkHttpClient client);
    public abstract void addAuthToken(@NonNull Context context, @NonNull Request.Builder builder);
}
