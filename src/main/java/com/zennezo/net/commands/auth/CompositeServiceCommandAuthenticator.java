package com.zennezo.net.commands.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Several authenticators on one request, applied in order: each adds its header and may install
 * its retry on an auth challenge (the last one installed wins the client's single slot).
 */
public class CompositeServiceCommandAuthenticator extends ServiceCommandAuthenticator {

    @NonNull
    public final BaseServiceCommandAuthenticator[] authenticators;

    public CompositeServiceCommandAuthenticator(@NonNull BaseServiceCommandAuthenticator[] authenticators) {
        super();
        this.authenticators = authenticators;
    }

    @NonNull
    @Override
    public OkHttpClient onPrepareHttpClient(@NonNull Context context, @NonNull OkHttpClient client) {
        for (BaseServiceCommandAuthenticator authenticator : authenticators) {
            client = authenticator.onPrepareHttpClient(context, client);
        }
        return client;
    }

    @Override
    public void addAuthToken(@NonNull Context context, @NonNull Request.Builder builder) {
        for (BaseServiceCommandAuthenticator authenticator : authenticators) {
            authenticator.addAuthToken(context, builder);
        }
    }
}
