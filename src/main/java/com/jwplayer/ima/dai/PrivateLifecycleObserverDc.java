/*
 * Forwards the lifecycle's ON_PAUSE and ON_RESUME to pause() and resume() on the DaiController;
 * destroy is not handled here.
 */
package com.jwplayer.ima.dai;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * A {@link LifecycleObserver} that handles lifecycle events for {@link DaiController}
 * @see LifecycleObserver
 */
public class PrivateLifecycleObserverDc implements LifecycleObserver {

    private DaiController controller;

    /**
     * The controller is assigned before addObserver, since registering on an already resumed
     * lifecycle delivers ON_RESUME immediately and resume() would otherwise be called on a null
     * field.
     */
    public PrivateLifecycleObserverDc(Lifecycle lifecycle, DaiController controller) {
        this.controller = controller;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        DaiController ctx = this.controller;
        ctx.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        DaiController ctx = this.controller;
        ctx.resume();
    }
}
