/*
 * Wraps an IndexListener together with an optional view, which is hidden on every call and shown
 * only for position 3. Positions 1 and 2 are forwarded as they are. Position 3 never reaches the
 * delegate. 0 and any other value reach it as 0, so 7 gives delegate 0 and a hidden view.
 */
package com.zennezo.ui.fragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An adapter for the {@link IndexListener}
 */
public final class ViewStateListener implements IndexListener {
    public final IndexListener delegate;
    public final View view;

    public ViewStateListener(@NonNull IndexListener viewState, @Nullable View view) {
        this.delegate = viewState;
        this.view = view;
    }

    @Override
    public final void setPosition(final int position) {
        final View view = this.view;
        if (view != null) {
            // Hidden first, so any position other than 3 leaves the view invisible.
            view.setVisibility(View.INVISIBLE);
        }
        final IndexListener delegate = this.delegate;
        switch (position) {
            case 1:
                delegate.setPosition(1);
                break;
            case 2:
                delegate.setPosition(2);
                break;
            case 3:
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            default:
                delegate.setPosition(0);
                break;
        }
    }
}
