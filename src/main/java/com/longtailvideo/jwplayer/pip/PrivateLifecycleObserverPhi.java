/*
 * Keeps PipState.inBackground in step with the lifecycle: it is true after ON_PAUSE and false
 * after ON_RESUME.
 */
package com.longtailvideo.jwplayer.pip;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverPhi implements LifecycleObserver {
    private PipState state;

    /**
     * If the lifecycle is already resumed when addObserver runs, ON_RESUME is delivered at once
     * and inBackground becomes false during construction.
     */
    public PrivateLifecycleObserverPhi(Lifecycle lifecycle, PipState state) {
        this.state = state;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        PipState ctx = this.state;
        ctx.inBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        PipState ctx = this.state;
        ctx.inBackground = true;
    }
}
