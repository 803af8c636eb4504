/*
 * Registers itself on the given Lifecycle and, when the lifecycle reaches ON_DESTROY, calls
 * release() on the Ads object it was built with; no other lifecycle event is handled.
 */
package com.jwplayer.ima;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class PrivateLifecycleObserverIc implements LifecycleObserver {
    private Ads ads;

    public PrivateLifecycleObserverIc(Lifecycle lifecycle, Ads ads) {
        this.ads = ads;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        this.ads.release();
    }
}
