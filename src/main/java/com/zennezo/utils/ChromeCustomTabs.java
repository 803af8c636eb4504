/*
 * Opens links in custom tabs and, as a lifecycle observer, keeps a service binding to one browser
 * package between onStart and onStop. It must be added to a lifecycle with addObserver for those
 * callbacks to run. onStart binds only while client is null, records the result in bound, and
 * drops the connection when binding fails. onStop unbinds when bound and clears connection and
 * client. launchUri never touches the binding, so it works whether or not the service is
 * connected.
 */
package com.zennezo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class ChromeCustomTabs implements DefaultLifecycleObserver {
    public final Context context;
    public CustomTabsClient client;
    public boolean bound;
    public ChromeTabsConnection connection;

    public ChromeCustomTabs(@NonNull Context context) {
        this.context = context;
    }

    /**
     * What a screen that owns a ChromeCustomTabs hands to its fragments.
     */
    public interface ChromeCustomTabsProvider {
        ChromeCustomTabs getCustomTabs();
    }

    /**
     * Opens the page in a custom tab; false when no browser can show it, so the caller can open
     * it another way.
     */
    public final boolean launchUri(@NonNull Uri uri) {
        try {
            new CustomTabsIntent.Builder().build().launchUrl(context, uri);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void onStart(@SuppressWarnings("unused") @NonNull LifecycleOwner owner) {
        if (this.client == null) {
            this.connection =
                    new ChromeTabsConnection(this);
            // bindCustomTabsService returns false when the package's service can't be bound, for
            // instance when that browser is not installed.
            if (!(this.bound = CustomTabsClient.bindCustomTabsService(
                    this.context,
                    "com.android.chrome",
                    this.connection))) {
                this.connection = null;
            }
        }
    }

    @Override
    public final void onStop(@SuppressWarnings("unused") @NonNull LifecycleOwner owner) {
        if (this.bound) {
            ChromeTabsConnection connection = this.connection;
            if (connection != null) {
                this.context.unbindService(connection);
            }
        }
        this.connection = null;
        this.client = null;
    }
}
