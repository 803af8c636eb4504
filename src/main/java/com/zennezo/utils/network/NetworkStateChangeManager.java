package com.zennezo.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

/**
 * Tells a callback when the device goes online or offline. A receiver reports the current state
 * when it is registered, then each change.
 */
public final class NetworkStateChangeManager {

    private NetworkStateChangeManager() {
    }

    public interface Callback {
        void onConnectivityChanged(boolean connected);
    }

    @NonNull
    public static Receiver newReceiver(@NonNull Callback callback) {
        return new Receiver(callback);
    }

    public static void register(@NonNull Context context, @NonNull Receiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiver.update(context);
    }

    /**
     * Unregistering a receiver that is not registered does nothing.
     */
    public static void unregister(@NonNull Context context, @NonNull Receiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // Nothing to unregister.
        }
        receiver.connected = null;
    }

    public static final class Receiver extends BroadcastReceiver {

        @NonNull
        public final Callback callback;
        /**
         * The last state reported, null before the first.
         */
        public Boolean connected;

        public Receiver(@NonNull Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }

        /**
         * Reports the current state if it differs from the last one reported.
         */
        public void update(@NonNull Context context) {
            boolean now = NetworkUtils.isOnline(context);
            if (connected == null || connected != now) {
                connected = now;
                callback.onConnectivityChanged(now);
            }
        }
    }
}
