/*
 * Drives a PlayerController from the lifecycle. Resume shows or hides its view and activates it,
 * and pause deactivates it. Destroy marks it destroyed, deactivates it and marks it released.
 */
package com.longtailvideo.jwplayer.player;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jwplayer.pub.api.PlayerState;

public class PrivateLifecycleObserverEmpc implements LifecycleObserver {

    private PlayerController controller;

    public PrivateLifecycleObserverEmpc(Lifecycle lifecycle, PlayerController controller) {
        this.controller = controller;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        PlayerController ctx = this.controller;
        boolean isIdle = ctx.model.state == PlayerState.IDLE;
        // The view is VISIBLE only when the model is IDLE. For example, a PLAYING state gives
        // INVISIBLE, which hides the view but keeps its layout space.
        ctx.view.setVisibility(isIdle ? View.VISIBLE : View.INVISIBLE);
        ctx.setActive(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        PlayerController ctx = this.controller;
        ctx.setActive(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        PlayerController ctx = this.controller;
        // The destroyed flag is set before setActive(false) and setReleased(true) run, so anything
        // they do that reads it already sees true.
        ctx.destroyed = true;
        ctx.setActive(false);
        ctx.setReleased(true);
    }
}
