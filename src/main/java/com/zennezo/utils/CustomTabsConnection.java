/*
 * Relays Custom Tabs service connection events to a CustomTabsLifecycleObserver, holding it only
 * weakly so the connection does not keep the observer alive. On connect it stores the client on
 * the observer and asks for a warm-up; on disconnect it clears the stored client. Both events are
 * dropped once the observer has been collected.
 */
package com.zennezo.utils;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public final class CustomTabsConnection extends CustomTabsServiceConnection {

    public final WeakReference hostRef;

    public CustomTabsConnection(CustomTabsLifecycleObserver host) {
        this.hostRef = new WeakReference<>(host);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        CustomTabsLifecycleObserver host = (CustomTabsLifecycleObserver) hostRef.get();
        if (host != null) {
            host.customTabsClient = client;
            // A failed warm-up is ignored (the client swallows the RemoteException), and the
            // client stays stored.
            client.warmup(0L);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CustomTabsLifecycleObserver host = (CustomTabsLifecycleObserver) hostRef.get();
        if (host != null) {
            host.customTabsClient = null;
        }
    }
}
