package com.zennezo.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

/**
 * Connectivity checks, and which request failures a working connection may cure.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isOnline(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isConnected(@NonNull Context context) {
        return isOnline(context);
    }

    /**
     * A command's status code that a retry may fix once the network works: no response at all (0,
     * which commands set when offline or when the request failed), or a timeout.
     */
    public static boolean isNetworkRecoverableError(int statusCode) {
        return statusCode == 0
                || statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                || statusCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
    }
}
