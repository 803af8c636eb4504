package com.zennezo.ui;

import androidx.annotation.NonNull;

/**
 * Host that forwards back presses to registered listeners. Unregister with the same instance that
 * was registered.
 */
public interface BackButtonProvider {
    void registerBackButtonListener(@NonNull OnBackButtonListener listener);
    void unregisterBackButtonListener(@NonNull OnBackButtonListener listener);

    interface OnBackButtonListener {
        /**
         * Callback for the back button click. Return true if click has been handled.
         * @return true if click has been handled
         */
        boolean onBackPressed();
    }
}
