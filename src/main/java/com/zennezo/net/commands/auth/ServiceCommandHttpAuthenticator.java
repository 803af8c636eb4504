/*
 * Retries a request once after an auth challenge. The wrapped command authenticator supplies three
 * things: the header value that was rejected, the replacement token, and the header the new token
 * goes in.
 */
package com.zennezo.net.commands.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.commons.net.TokenException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 once: the rejected token is replaced by a fresh one from the command
 * authenticator and the request is sent again. No new token, or a second 401, gives up.
 */
public class ServiceCommandHttpAuthenticator implements Authenticator {

    @NonNull
    public final Context context;
    @NonNull
    public final BaseServiceCommandAuthenticator commandAuthenticator;

    public ServiceCommandHttpAuthenticator(@NonNull Context context,
                                           @NonNull BaseServiceCommandAuthenticator commandAuthenticator) {
        this.context = context;
        this.commandAuthenticator = commandAuthenticator;
    }

    @Nullable
    @Override
    public Request authenticate(@Nullable Route route, @NonNull Response response) {
        // OkHttp sets a prior response after a retry or a redirect, so this 401 follows one of
        // them. Returning null hands the 401 to the caller instead of looping.
        if (response.priorResponse() != null) {
            return null;
        }
        // Read from the request that was actually sent, so getAuthToken can invalidate that exact
        // token before it fetches a new one.
        String rejected = commandAuthenticator.extractAuthToken(response);
        String token;
        try {
            token = commandAuthenticator.getAuthToken(context, rejected);
        } catch (TokenException e) {
            return null;
        }
        // Sending the same token again would only draw another 401.
        if (TextUtils.isEmpty(token) || token.equals(rejected)) {
            return null;
        }
        Request.Builder builder = response.request().newBuilder();
        commandAuthenticator.addAuthToken(builder, token);
        return builder.build();
    }
}
