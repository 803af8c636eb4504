package com.zennezo.ui.fragment;

/**
 * Callback notified when the user leaves a screen.
 */

public interface LeaveCallback {

    /**
     * Called when user leaves current screen.
     */
    void onLeave();
}
