package com.zennezo.net.commands;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.net.DefaultErrorHandler;
import com.zennezo.net.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Service command that makes one HTTP request: the base URL comes from a string resource, the
 * subclass builds the request and reads the response into the result bundle.
 */
public abstract class HttpServiceCommand extends ServiceCommand {

    public static final long DEFAULT_TIMEOUT_MS = 30000L;

    /**
     * One client for all commands, so they share its connection pool and dispatcher.
     */
    public static OkHttpClient httpClient;

    /**
     * Returns the shared client, or a client derived from it when other timeouts are asked for.
     */
    @NonNull
    public static synchronized OkHttpClient getHttpClient(@NonNull Context context,
                                                          long connectTimeoutMs,
                                                          long readTimeoutMs) {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
        if (connectTimeoutMs == DEFAULT_TIMEOUT_MS && readTimeoutMs == DEFAULT_TIMEOUT_MS) {
            return httpClient;
        }
        return httpClient.newBuilder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Closes the body, if any.
     */
    public static void cleanup(@Nullable ResponseBody body) {
        if (body != null) {
            body.close();
        }
    }

    /**
     * String resource id of the base URL the request is built on.
     */
    public abstract int getURLBaseId();

    /**
     * Sets the URL, method, headers and body of the request. The uriBuilder holds the base URL.
     */
    public abstract void buildHttpRequest(@NonNull Uri.Builder uriBuilder,
                                          @NonNull Request.Builder requestBuilder);

    /**
     * Reads a 2xx response into the result bundle, with its status.
     */
    public abstract void processHttpResponse(int responseCode,
                                             @NonNull Response response,
                                             @NonNull ResponseBody responseBody,
                                             @NonNull Bundle bundle) throws IOException;

    /**
     * Reads any other response into the result bundle: ERROR with the HTTP status.
     */
    public void processHttpError(int responseCode,
                                 @NonNull Response response,
                                 @NonNull ResponseBody responseBody,
                                 @NonNull Bundle bundle) throws IOException {
        DefaultErrorHandler.processHttpError(getContext(), responseCode, response, responseBody, bundle);
    }

    /**
     * Content type of the request body.
     */
    @NonNull
    public String getRequestContentType() {
        return "text/plain; charset=utf-8";
    }

    /**
     * Lets a command adjust the client it runs on (interceptors, cookies, timeouts).
     */
    public OkHttpClient onPrepareHttpClient(@NonNull OkHttpClient httpClient) {
        return httpClient;
    }

    /**
     * Whether the request can be made at all; without a network the command ends in ERROR with no
     * HTTP status (0).
     */
    public boolean isOnline(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @NonNull
    @Override
    public Bundle run() {
        Context context = getContext();
        Bundle result = new Bundle();
        if (!isOnline(context)) {
            Status.ERROR.setStatus(result, 0);
            return result;
        }
        ResponseBody body = null;
        try {
            Uri.Builder uriBuilder = Uri.parse(context.getString(getURLBaseId())).buildUpon();
            Request.Builder requestBuilder = new Request.Builder();
            buildHttpRequest(uriBuilder, requestBuilder);
            OkHttpClient client = onPrepareHttpClient(
                    getHttpClient(context, DEFAULT_TIMEOUT_MS, DEFAULT_TIMEOUT_MS));
            Response response = client.newCall(requestBuilder.build()).execute();
            body = response.body();
            if (body == null) {
                body = ResponseBody.create(new byte[0], null);
            }
            int code = response.code();
            if (response.isSuccessful()) {
                processHttpResponse(code, response, body, result);
            } else {
                processHttpError(code, response, body, result);
            }
        } catch (IOException e) {
            // No response: ERROR without an HTTP status.
            logException("Request failed", e);
            Status.ERROR.setStatus(result, 0);
        } catch (RequestInterruptedException e) {
            // The command found nothing to send (no pending row, no server record): a skipped run,
            // which callers such as the account sync don't count as a failed request.
            Status.ERROR.setStatus(result, Status.SC_ALREADY_RUNNING);
        } finally {
            cleanup(body);
        }
        return result;
    }
}
