/*
 * Keeps a set of networks that currently report internet capability and collapses it into one
 * connected flag, telling the listener only when that flag flips. Capability updates add or remove
 * a network, a loss removes it, and an unavailable callback clears the set. After each change the
 * flag is recomputed as "set not empty" and compared with the last value.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashSet;

/**
 * Tracks networks with internet capability and reports availability changes
 * to the listener.
 */
public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkAvailabilityListener listener;
    /**
     * Networks last seen with NET_CAPABILITY_INTERNET; after each callback the connected flag is
     * true exactly when this set is non-empty.
     */
    public final HashSet<Network> activeNetworks;
    /**
     * Starts false, so the first network gaining internet triggers onAvailabilityChanged(true),
     * while a loss when nothing was connected stays silent.
     */
    public boolean isConnected;

    public NetworkAvailabilityCallback(NetworkAvailabilityListener listener) {
        this.listener = listener;
        this.activeNetworks = new HashSet<>();
    }

    @Override
    public final void onAvailable(Network network) {

    }

    @Override
    public final void onLost(Network network) {
        activeNetworks.remove(network);
        boolean state = !activeNetworks.isEmpty();
        if (isConnected != state) {
            isConnected = state;
            listener.onAvailabilityChanged(state);
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // A null capabilities object counts as no internet and removes the network from the set.
        boolean active = networkCapabilities != null
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (active) {
            activeNetworks.add(network);
        } else {
            activeNetworks.remove(network);
        }
        boolean state = !activeNetworks.isEmpty();
        if (isConnected != state) {
            isConnected = state;
            listener.onAvailabilityChanged(isConnected);
        }
    }

    @Override
    public final void onUnavailable() {
        activeNetworks.clear();
        // Notifies only if it was connected, so repeated unavailable callbacks produce no extra
        // events.
        if (isConnected) {
            isConnected = false;
            listener.onAvailabilityChanged(false);
        }
    }

}
