/*
 * On destroy, calls destroy() on the Provider; on pause, only clears its active flag.
 */
package com.longtailvideo.jwplayer.core.providers;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverEpp implements LifecycleObserver {

    private Provider provider;

    public PrivateLifecycleObserverEpp(Lifecycle lifecycle, Provider provider) {
        this.provider = provider;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        Provider ctx = this.provider;
        ctx.destroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        Provider ctx = this.provider;
        // No handler here sets active back to true, because ON_RESUME is not observed.
        ctx.active = false;
    }
}
