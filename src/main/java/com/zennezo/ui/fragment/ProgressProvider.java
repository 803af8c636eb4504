/*
 * Exposes a callback for checking and toggling a progress indicator.
 */
package com.zennezo.ui.fragment;

public interface ProgressProvider {
    interface ProgressCallback {
        boolean inProgress();
        void showProgress(boolean show);
    }
    ProgressCallback getProgressCallback();
}
