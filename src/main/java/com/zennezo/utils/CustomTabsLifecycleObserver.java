/*
 * Binds to the Chrome Custom Tabs service while a lifecycle owner is started and unbinds on stop.
 * customTabsClient is therefore set, by CustomTabsConnection, only between those two events.
 */
package com.zennezo.utils;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class CustomTabsLifecycleObserver implements DefaultLifecycleObserver {

    public final Context context;
    public CustomTabsConnection connection;

    public boolean bound;
    public CustomTabsClient customTabsClient;

    public CustomTabsLifecycleObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        // Binding is skipped while a client is already held. The connection is kept only when the
        // bind succeeded, so onStop never unbinds a connection that was not bound.
        if (this.customTabsClient == null) {
            CustomTabsConnection connection = new CustomTabsConnection(this);
            this.bound = CustomTabsClient.bindCustomTabsService(this.context, "com.android.chrome", connection);
            if (!this.bound) {
                connection = null;
            }
            this.connection = connection;
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        if (this.bound) {
            CustomTabsConnection connection = this.connection;
            if (connection != null) {
                this.context.unbindService(connection);
            }
        }
        // Both fields are cleared even when nothing was bound, so the next onStart binds afresh.
        this.connection = null;
        this.customTabsClient = null;
    }
}
