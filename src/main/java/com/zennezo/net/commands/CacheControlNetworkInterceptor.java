package com.zennezo.net.commands;

import android.content.Context;

import com.zennezo.utils.network.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP cache control interceptor for Android network layer
 */
public class CacheControlNetworkInterceptor implements Interceptor {

    public static final int CACHE_TIME_SECONDS = 5 * 60; // 5 minutes
    public static final int STALE_TIME_SECONDS = 7 * 24 * 60 * 60; // 7 days

    /**
     * Held weakly so the interceptor does not keep a Context alive; once it is collected,
     * responses are returned untouched.
     */
    public final WeakReference<Context> contextRef;

    public CacheControlNetworkInterceptor(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is always sent first; only the headers of the response that comes back are
        // changed.
        Response originalResponse = chain.proceed(request);
        Context context = contextRef.get();
        if (context == null) {
            return originalResponse;
        }

        if (NetworkUtils.isOnline(context)) {
            if (originalResponse.isSuccessful() || originalResponse.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                new StringBuilder()
                        .append("Cache response for url: ")
                        .append(request.url());
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + CACHE_TIME_SECONDS + ", max-stale=" + STALE_TIME_SECONDS)
                        .removeHeader("Pragma")
                        .removeHeader("Expires")
                        .build();
            }
        } else {
            new StringBuilder()
                    .append("Offline. Try to restore cached response for url: ")
                    .append(request.url());
            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + STALE_TIME_SECONDS)
                    .build();
        }
        return originalResponse;
    }
}
