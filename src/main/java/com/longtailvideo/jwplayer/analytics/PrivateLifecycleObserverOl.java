/*
 * When the lifecycle is destroyed, disables the Reporter's tracker; pause and resume do not touch
 * it.
 */
package com.longtailvideo.jwplayer.analytics;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverOl implements LifecycleObserver {

    private Reporter reporter;

    public PrivateLifecycleObserverOl(Lifecycle lifecycle, Reporter reporter) {
        this.reporter = reporter;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        Reporter ctx = this.reporter;
        // Only the tracker is disabled, and nothing in this class enables it again.
        ctx.tracker.disable();
    }

}
