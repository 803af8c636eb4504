package com.zennezo.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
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

    /**
     * Only 408, 503 and 504 count as retryable. Other server errors such as 500 or 502 return
     * false.
     */
    public static boolean isRetryableStatus(int statusCode) {
        return statusCode == 408 || statusCode == 504 || statusCode == 503;
    }

    /**
     * Returns true as soon as any known network reports capability 12. A missing
     * ConnectivityManager, or no network with that capability, gives false.
     */
    public static boolean hasInternetCapability(@NonNull Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
                    return true;
                }
            }
        }
        return false;
    }
}
