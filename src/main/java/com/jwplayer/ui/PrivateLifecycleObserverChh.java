/*
 * When the lifecycle is destroyed, unsubscribes the ControlsPresenter from the events listed:
 * play, error, pause and idle player events, playlist completion, ad break start and end, and
 * cast. It then detaches the presenter as an accessibility listener from its view.
 */
package com.jwplayer.ui;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.longtailvideo.jwplayer.core.events.types.AdEvent;
import com.longtailvideo.jwplayer.core.events.types.CastEvent;
import com.longtailvideo.jwplayer.core.events.types.PlayerEvent;
import com.longtailvideo.jwplayer.core.events.types.PlaylistEvent;

public class PrivateLifecycleObserverChh implements LifecycleObserver {
    private ControlsPresenter controls;

    public PrivateLifecycleObserverChh(Lifecycle lifecycle, ControlsPresenter controls){
        this.controls = controls;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        ControlsPresenter ctx = this.controls;
        // Each call passes the presenter itself as the subscriber to remove. The player, playlist,
        // ad and cast buses are separate fields, so each event is unsubscribed on its own bus.
        ctx.eventBus.unsubscribe(PlayerEvent.PLAY, ctx);
        ctx.eventBus.unsubscribe(PlayerEvent.ERROR, ctx);
        ctx.eventBus.unsubscribe(PlayerEvent.PAUSE, ctx);
        ctx.eventBus.unsubscribe(PlayerEvent.IDLE, ctx);

        ctx.playlistEventBus.unsubscribe(PlaylistEvent.PLAYLIST_COMPLETE, ctx);
        ctx.adEventBus.unsubscribe(AdEvent.AD_BREAK_START, ctx);
        ctx.adEventBus.unsubscribe(AdEvent.AD_BREAK_END, ctx);
        ctx.castEventBus.unsubscribe(CastEvent.CAST, ctx);
        // Remove Accessibility state change listener
        ctx.view.removeAccessibilityStateChangeListener(ctx);
    }
}
