package com.zennezo.ui;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Notified once the shared element preparation has finished.
 */

public interface SharedElementPreparedListener {

    /**
     * Called with the shared element view once it is ready for the transition.
     *
     * @param sharedElement The shared element View to transition.
     */
    void onSharedElement(@NonNull View sharedElement);

    /**
     * Called when the shared element transition is disabled.
     */
    void onDisabledSharedElementTransition();

    /**
     * Called when no shared element was provided.
     */
    void onNoSharedElementProvided();
}
