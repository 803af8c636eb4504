package com.zennezo.utils;

import android.content.ComponentName;
import android.os.RemoteException;

import java.lang.ref.WeakReference;

/**
 * Holds the observer weakly so the bound connection does not keep it alive.
 */
public final class CustomTabsConnection extends r.l_2 {

    public final WeakReference hostRef;

    public CustomTabsConnection(CustomTabsLifecycleObserver host) {
        this.hostRef = new WeakReference<>(host);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, r.g_2 client) {
        CustomTabsLifecycleObserver host = (CustomTabsLifecycleObserver) hostRef.get();
        // The observer may be gone when the service connects; the callback is then ignored.
        if (host != null) {
            host.customTabsClient = (r.k) client;
            // A RemoteException here is swallowed, and the client stays stored.
            try {
                b.b_2 wrapped = (b.b_2) client.a;
                wrapped.N();
            } catch (RemoteException ignored) {

            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the client lets the next onStart bind again.
        CustomTabsLifecycleObserver host = (CustomTabsLifecycleObserver) hostRef.get();
        if (host != null) {
            host.customTabsClient = null;
        }
    }
}
