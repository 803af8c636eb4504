/*
 * Adapts another ServiceCommandAuthenticator for the week summary commands by forwarding both
 * hooks to it unchanged, so the client setup and the auth token come entirely from the wrapped
 * instance.
 */
package com.zennezo.net.commands;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zennezo.net.commands.auth.ServiceCommandAuthenticator;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The week summary commands' authenticator: wraps the article command's own authenticator and
 * hands both hooks to it.
 */
public class ChildWeekAuthenticator extends ServiceCommandAuthenticator {

    @NonNull
    public final ServiceCommandAuthenticator delegate;

    public ChildWeekAuthenticator(@NonNull ServiceCommandAuthenticator delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull Context context, @NonNull OkHttpClient client) {
        // The client the delegate returns is used as is; nothing is added here.
        return delegate.onPrepareHttpClient(context, client);
    }

    @Override
    public void addAuthToken(@NonNull Context context, @NonNull Request.Builder builder) {
        delegate.addAuthToken(context, builder);
    }
}
