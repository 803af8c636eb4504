/*
 * Ties a PlayerImpl to an androidx Lifecycle. On resume it adds the player's component and state
 * listeners to the core's event handlers and resumes each analytics component. On pause it pauses
 * analytics, but only when picture-in-picture is not active. Destroy undoes all of this: it
 * unregisters the activity for PiP, drops the updater's weak references to this player, removes
 * the listeners, destroys and clears the UI components, and detaches the ExoPlayer event binder.
 */
package com.jwplayer.api;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.jwplayer.view.HostView;
import com.jwplayer.ui.UiControls;
import com.jwplayer.ui.components.UiComponent;
import com.longtailvideo.jwplayer.analytics.Analytics;
import com.longtailvideo.jwplayer.analytics.AnalyticsComponent;
import com.longtailvideo.jwplayer.core.events.player.PlayerListener;
import com.longtailvideo.jwplayer.core.providers.ExoPlayerProvider;
import com.longtailvideo.jwplayer.core.update.Updater;
import com.longtailvideo.jwplayer.media.exo.PlayerEventBinder;

import java.lang.ref.WeakReference;

public class PrivateLifecycleObserverPi implements LifecycleObserver {

    private PlayerImpl player;

    /**
     * The player is stored before addObserver because androidx brings a newly added observer up to
     * the lifecycle's current state at once, so the handlers below can run inside this constructor
     * and read the field.
     */
    public PrivateLifecycleObserverPi(Lifecycle lifecycle, PlayerImpl player) {
        this.player = player;
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void handleLifecyclePause() {
        PlayerImpl ctx = this.player;
        // While isInPip() reports true, analytics components get no onPause call, while onResume
        // below is not gated this way.
        if (!ctx.pip.isInPip()) {
            for (AnalyticsComponent component : ctx.analyticsComponents) {
                component.onPause();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void handleLifecycleResume() {
        PlayerImpl ctx = this.player;
        ctx.core.eventHandlers.add(ctx.componentListener);
        ctx.core.eventHandlers.add(ctx.stateListener);
        for (AnalyticsComponent component : ctx.analyticsComponents) {
            component.onResume();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void handleLifecycleDestroy() {
        PlayerImpl ctx = this.player;

        ctx.deregisterActivityForPip();

        // Drop this player's weak references from the updater
        Updater updater = ctx.updater;
        HostView hostView = ctx.hostView;
        PlayerListener listener = ctx.listener;
        Analytics analytics = ctx.analytics;
        WeakReference<?> hostViewRef = null;
        // The loop does not stop at a match, so the last reference whose referent is identical
        // (==) to hostView wins; with refs to views A and B and hostView B, only B's ref is
        // removed.
        for (WeakReference<?> ref : updater.hostViewRefs) {
            if (ref.get() == hostView) {
                hostViewRef = ref;
            }
        }
        // Removal happens after the loop, since removing from a collection while a for-each loop
        // walks it can throw ConcurrentModificationException.
        if (hostViewRef != null) {
            updater.hostViewRefs.remove(hostViewRef);
        }
        WeakReference<?> listenerRef = null;
        for (WeakReference<?> ref : updater.listenerRefs) {
            if (ref.get() == listener) {
                listenerRef = ref;
            }
        }
        updater.listenerRefs.remove(listenerRef);
        WeakReference<?> analyticsRef = null;
        for (WeakReference<?> ref : updater.analyticsRefs) {
            if (ref.get() == analytics) {
                analyticsRef = ref;
            }
        }
        updater.analyticsRefs.remove(analyticsRef);

        // These removals undo the additions made in the resume handler.
        ctx.core.eventHandlers.remove(ctx.componentListener);
        ctx.core.eventHandlers.remove(ctx.stateListener);

        UiControls controls = ctx.ui.controls;
        for (UiComponent component : controls.components.values()) {
            component.destroy();
        }
        controls.components.clear();

        PlayerEventBinder binder = ctx.binder;
        ExoPlayerProvider provider = binder.provider;
        if (provider != null) {
            // The cast picks the AnalyticsListener overload of setAnalyticsListener for the null
            // argument.
            provider.getExoPlayer().setAnalyticsListener((AnalyticsListener) null);
        }
        // The binder is removed from its event source before that field is nulled, because
        // removeListener is reached through it.
        binder.eventSource.removeListener(binder);
        binder.eventSource = null;
        binder.provider = null;
        binder.listener = null;
    }
}
