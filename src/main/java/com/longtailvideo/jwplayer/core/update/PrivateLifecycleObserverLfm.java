package com.longtailvideo.jwplayer.core.update;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * A {@link LifecycleObserver} that handles lifecycle events for {@link Updater}
 * @see LifecycleObserver
 */
public class PrivateLifecycleObserverLfm implements LifecycleObserver {

    private Updater updater;

    public PrivateLifecycleObserverLfm(Lifecycle lifecycle, Updater updater) {
        this.updater = updater;
        lifecycle.addObserver(this);
    }

    /**
     * On destroy, the static field stops pointing at an Updater tied to this lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        // Clear the static instance
        Updater.instance = null;
    }
}
