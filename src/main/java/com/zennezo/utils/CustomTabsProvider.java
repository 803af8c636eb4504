/*
 * Gives access to the host's Custom Tabs observer, from which a connected client can be read.
 */
package com.zennezo.utils;

public interface CustomTabsProvider {
    CustomTabsLifecycleObserver getCustomTabsConnector();
}
