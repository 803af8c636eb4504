package app.community;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import app.bridge.status.ResultStatus;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base for commands that make one HTTP request: the base URL comes from the string resource
 * getUrlResId names, the subclass builds the request and reads the response into the result bundle.
 */
public abstract class RemoteCommand extends JobSchedulingCommand {
    public static final long TIMEOUT_MS = 30000L;

    /**
     * Guards the shared client; reading it also initializes this class.
     */
    public static final Object lock = new Object();

    /**
     * One client for all commands, so they share its connection pool and dispatcher.
     */
    public static OkHttpClient client;

    /**
     * The shared client, made on first use. Commands and image loaders derive their own clients from
     * it with newBuilder().
     */
    public static OkHttpClient from(Context context) {
        synchronized (lock) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .addInterceptor(new UserAgentInterceptor())
                        .build();
            }
            return client;
        }
    }

    /**
     * String resource id of the base URL the request is built on.
     */
    public abstract int getUrlResId();

    /**
     * Sets the URL, method, headers and body of the request. The builder holds the base URL.
     */
    public abstract void configureRequest(Uri.Builder builder, Request.Builder request);

    /**
     * Reads a 2xx response into the results, with its status.
     */
    public abstract void handleSuccess(int statusCode, Response response, ResponseBody body,
                                       Bundle results) throws IOException;

    /**
     * Reads any other response into the results: ERROR with the HTTP status.
     */
    public void handleError(int statusCode, Response response, ResponseBody body, Bundle results)
            throws IOException {
        ResultStatus.ERROR.writeToBundle(statusCode, results);
    }

    /**
     * Content type of what the command sends.
     */
    public String getContentType() {
        return "text/plain; charset=utf-8";
    }

    /**
     * Lets a command adjust the client it runs on (interceptors, cookies, timeouts).
     */
    public OkHttpClient configureClient(OkHttpClient client) {
        return client;
    }

    /**
     * Without a network the command ends in ERROR with no HTTP status (0).
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    public Bundle buildResult() {
        Bundle results = new Bundle();
        if (!isOnline(context)) {
            ResultStatus.ERROR.writeToBundle(0, results);
            return results;
        }
        ResponseBody body = null;
        try {
            Uri.Builder builder = Uri.parse(context.getString(getUrlResId())).buildUpon();
            Request.Builder request = new Request.Builder();
            configureRequest(builder, request);
            Response response = configureClient(from(context)).newCall(request.build()).execute();
            body = response.body();
            if (body == null) {
                body = ResponseBody.create(new byte[0], null);
            }
            int code = response.code();
            if (response.isSuccessful()) {
                handleSuccess(code, response, body, results);
            } else {
                handleError(code, response, body, results);
            }
        } catch (IOException e) {
            // No response: ERROR without an HTTP status.
            logFailure("Request failed", e);
            ResultStatus.ERROR.writeToBundle(0, results);
        } finally {
            if (body != null) {
                body.close();
            }
        }
        return results;
    }
}
