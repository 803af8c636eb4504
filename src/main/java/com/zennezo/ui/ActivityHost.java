package com.zennezo.ui;

/**
 * An activity that may offer in-app navigation to the fragments it hosts.
 */
public interface ActivityHost {

    /**
     * Whether the host's navigation (drawer or bottom bar) takes the fragment's up action. None
     * does by default.
     */
    default boolean isNavigationEnabled() {
        return false;
    }
}
