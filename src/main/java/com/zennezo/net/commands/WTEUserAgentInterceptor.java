/*
 * An OkHttp interceptor that rewrites every outgoing request's User-Agent by appending a fixed
 * suffix to the existing value before passing the request on.
 */
package com.zennezo.net.commands;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WTEUserAgentInterceptor implements Interceptor {

    public WTEUserAgentInterceptor() {
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String oldUserAgent = request.header("User-Agent");
        if (TextUtils.isEmpty(oldUserAgent)) {
            // Requests without a User-Agent still get a non-empty base for the suffix.
            oldUserAgent = "okhttp";
        }
        String newUserAgent = buildUserAgent(oldUserAgent);

        request = request.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", newUserAgent)
                .build();

        return chain.proceed(request);
    }

    public static String buildUserAgent(@NonNull String value) {
        // For example, "okhttp" becomes "okhttp_wte_a_7.32".
        return String.format(Locale.US, "%s_wte_a_%s", value, "7.32");
    }
}
