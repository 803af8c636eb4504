/*
 * On every ON_RESUME, starts the AdProvider if its enabled flag is set; other lifecycle events are
 * ignored.
 */
package com.jwplayer.ima;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverIvp implements LifecycleObserver {
    private AdProvider provider;

    public PrivateLifecycleObserverIvp(Lifecycle lifecycle, AdProvider provider) {
        this.provider = provider;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        AdProvider ctx = this.provider;
        // If the lifecycle is already resumed when the constructor registers, this runs during
        // construction.
        if (ctx.enabled) {
            ctx.start();
        }
    }
}
