package com.zennezo.ui;

import preview.MessageListener;

/**
 * A callback that forwards calls to a delegate, if one is set.
 */
public final class DelegatingCallback implements MessageListener {

    /**
     * A callback to forward calls to.
     */
    public WeakUrlCallback delegate;

    @Override
    public void onMessage(String url) {
        // Read once into a local, so the null check and the call use the same reference.
        WeakUrlCallback delegate = this.delegate;
        if (delegate != null) {
            delegate.onUrlResolved(url);
        }
    }
}
