package com.zennezo.utils;

import android.content.ComponentName;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Connection to the custom tabs service: hands the connected client to its ChromeCustomTabs and
 * takes it back when the service goes away.
 */
public final class ChromeTabsConnection extends CustomTabsServiceConnection {
    public final ChromeCustomTabs tabs;

    public ChromeTabsConnection(@NonNull ChromeCustomTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient client) {
        tabs.client = client;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        tabs.client = null;
    }
}
