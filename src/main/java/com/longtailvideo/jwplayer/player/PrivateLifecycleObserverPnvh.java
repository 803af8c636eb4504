/*
 * Schedules and cancels deferred resume work on the PlayerCore's handler. On destroy it also
 * unsubscribes the core from ad-play and setup-ready events.
 */
package com.longtailvideo.jwplayer.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.longtailvideo.jwplayer.core.events.types.SetupEvent;

public class PrivateLifecycleObserverPnvh implements LifecycleObserver {

    private PlayerCore handler;

    public PrivateLifecycleObserverPnvh(Lifecycle lifecycle, PlayerCore handler) {
        this.handler = handler;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        PlayerCore ctx = this.handler;
        // The ResumeRunnable runs only after a delay of 500; if ON_PAUSE arrives before then, the
        // pause handler below cancels it and it never runs.
        ctx.handler.postDelayed(new PlayerCore.ResumeRunnable(ctx), 500);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        PlayerCore ctx = this.handler;
        // Passing null clears every pending callback and message on this handler, not only a
        // ResumeRunnable.
        ctx.handler.removeCallbacksAndMessages(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        PlayerCore ctx = this.handler;
        // Pending work is cleared first, so nothing posted earlier runs after the subscriptions
        // are dropped.
        ctx.handler.removeCallbacksAndMessages(null);
        ctx.adEvents.unsubscribe(com.longtailvideo.jwplayer.core.events.types.AdEvent.AD_PLAY, ctx);
        ctx.setupEvents.unsubscribe(SetupEvent.READY, ctx);
    }
}
