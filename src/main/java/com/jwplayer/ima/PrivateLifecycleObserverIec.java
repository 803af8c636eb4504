/*
 * Clears the static ImaManager.instance when the lifecycle is destroyed.
 */
package com.jwplayer.ima;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverIec implements LifecycleObserver {

    private ImaManager manager;

    public PrivateLifecycleObserverIec(Lifecycle lifecycle, ImaManager manager) {
        this.manager = manager;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        // The identity check clears the static slot only if it still points at this observer's
        // manager, so a different manager stored there later is left in place.
        if (ImaManager.instance == manager) {
            ImaManager.instance = null;
        }
    }
}
