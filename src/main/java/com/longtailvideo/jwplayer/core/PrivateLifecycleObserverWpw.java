/*
 * Maps the lifecycle onto a Component: ON_PAUSE and ON_STOP both call pause(), ON_RESUME calls
 * resume(), and ON_DESTROY calls destroy().
 */
package com.longtailvideo.jwplayer.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * A {@link LifecycleObserver} that handles lifecycle events for {@link Component}
 * @see LifecycleObserver
 */
public class PrivateLifecycleObserverWpw implements LifecycleObserver {

    private Component component;

    public PrivateLifecycleObserverWpw(Lifecycle lifecycle, Component component) {
        this.component = component;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        Component ctx = this.component;
        ctx.pause();
    }

    /**
     * Since androidx dispatches ON_PAUSE before ON_STOP, going to the background runs pause()
     * twice in a row, and destroy() is reached only after both; pause() has to cope with a
     * repeated call.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void handleLifecycleStop() {
        Component ctx = this.component;
        ctx.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        Component ctx = this.component;
        ctx.resume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        Component ctx = this.component;
        ctx.destroy();
    }
}
