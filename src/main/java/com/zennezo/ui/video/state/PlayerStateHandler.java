/*
 * Base lifecycle observer for a player host whose start, resume, pause and stop hooks do nothing,
 * so subclasses override only the pair that drives playback.
 */
package com.zennezo.ui.video.state;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.core.ui.video.state.PlayerStateHost;

public abstract class PlayerStateHandler implements LifecycleObserver {

    /**
     * Subclasses cast this to VideoPresenter.
     */
    public final PlayerStateHost host;

    public PlayerStateHandler(PlayerStateHost host) {
        this.host = host;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {}

}
