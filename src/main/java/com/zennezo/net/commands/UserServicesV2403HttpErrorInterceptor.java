/*
 * OkHttp interceptor that passes each request on unchanged and rewrites a 403 response to status
 * 401, keeping the headers and body. UserServiceV2EntryBaseCommand installs it as a network
 * interceptor, so it runs on every network attempt, including redirects and retries.
 */
package com.zennezo.net.commands;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserServicesV2403HttpErrorInterceptor implements Interceptor {

    public final String logTag;

    public UserServicesV2403HttpErrorInterceptor(@NonNull String logTag) {
        // The tag gets a fixed suffix, so its messages can be told apart from those of the owning
        // command.
        this.logTag = logTag + "_Authorize403HttpErrorInterceptor";
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String requestUrl = request.url().toString();
        Response response = chain.proceed(request);
        if (response.code() == 403) {
            new StringBuilder().append("Intercept 403 Forbidden: ").append(requestUrl);
            // Report 403 as 401 so callers treat it as an authorization failure
            response = response.newBuilder().code(401).build();
        }
        return response;
    }
}
