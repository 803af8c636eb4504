/*
 * Unsubscribes the AdHandler from PLAYLIST_ITEM events on its event bus when the lifecycle is
 * destroyed.
 */
package com.longtailvideo.jwplayer.ima;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.longtailvideo.jwplayer.core.events.types.PlaylistEvent;

public class PrivateLifecycleObserverAwti implements LifecycleObserver {

    private AdHandler adHandler;

    public PrivateLifecycleObserverAwti(Lifecycle lifecycle, AdHandler adHandler) {
        this.adHandler = adHandler;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        AdHandler ctx = this.adHandler;
        // The handler itself is passed as the subscriber, so only its own subscription for this
        // one event type is removed.
        ctx.eventBus.unsubscribe(PlaylistEvent.PLAYLIST_ITEM, ctx);
    }
}
