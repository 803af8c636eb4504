/*
 * When run, sets a view's minimum height to zero. The view is held weakly, so a view that has been
 * collected is skipped.
 */
package com.zennezo.ui;

import android.view.View;

import java.lang.ref.WeakReference;

public final class MinHeightResetRunnable implements Runnable {
    public final WeakReference<View> viewRef;

    public MinHeightResetRunnable(View topBarView) {
        viewRef = new WeakReference<>(topBarView);
    }

    @Override
    public void run() {
        View view = viewRef.get();
        if (view != null) {
            view.setMinimumHeight(0);
        }
    }
}
