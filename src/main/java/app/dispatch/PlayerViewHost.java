/*
 * Keeps the player's viewability in sync with native routers and the JavaScript player. It
 * observes resume, pause and destroy lifecycle events, AD_PLAY ad events and the READY setup
 * event. A TaskDispatcher is posted 500 ms after construction and again after each resume, while
 * pause or destroy cancel everything pending on the handler. notifyViewable pushes a flag to every
 * ToggleEventRouter in viewableTargets and runs a trigger script on the bridge; onReady and ad
 * plays re-send the last known value.
 */
package app.dispatch;

import android.os.Handler;

import app.bridge.PlayerBridge;
import app.dispatch8.HandlerDispatcher;
import app.dispatch8.ToggleEventRouter;
import app.events2.LevelEvent;
import app.player.event.AdEvent2;
import app.player.event.SetupEvent;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.DestroyListener;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;

import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;

import java.util.Iterator;
import v4.AdClickListener;
import v4.ReadyEvent;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerViewHost implements DestroyListener, PauseListener, ResumeListener, AdClickListener, ReadyEvent {
    public final PlayerBridge jsBridge;
    public final JWPlayerView playerView;
    public final HandlerDispatcher playerEvents;
    public final CopyOnWriteArraySet viewableTargets = new CopyOnWriteArraySet();
    public final HandlerDispatcher adEvents;
    /**
     * Null means viewability is not known yet; onReady and onAdClick skip notifying until it is
     * set.
     */
    public Boolean viewable = null;
    public Handler handler = null;

    public PlayerViewHost(LifecycleEventDispatcher dispatcher, JWPlayerView view, PlayerBridge jsBridge, HandlerDispatcher playerEvents, HandlerDispatcher adEvents) {
        this.playerView = view;
        this.jsBridge = jsBridge;
        this.playerEvents = playerEvents;
        this.adEvents = adEvents;
        // new Handler() binds to the constructing thread's Looper, so the host must be built on a
        // thread that has one.
        this.handler = new Handler();
        dispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        dispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        dispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        this.adEvents.addListener(AdEvent2.AD_PLAY, this);
        this.playerEvents.addListener(SetupEvent.READY, this);
        this.handler.postDelayed(new TaskDispatcher(this, 0), 500L);
    }

    @Override
    public final void onReady() {
        Boolean visible = this.viewable;
        if (visible != null) {
            this.notifyViewable(visible);
        }
    }

    @Override
    public final void onResume() {
        this.handler.postDelayed(new TaskDispatcher(this, 0), 500L);
    }

    @Override
    public final void onPause() {
        // A null token removes every pending callback and message, including the delayed
        // TaskDispatcher; onResume schedules it again.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void notifyViewable(boolean visible) {
        Iterator iterator = this.viewableTargets.iterator();
        while (iterator.hasNext()) {
            ((ToggleEventRouter) iterator.next()).matchValue = visible;
        }
        // The flag is passed as 1 or 0, and the resulting script is run prefixed with
        // playerInstance.
        String script = android.support.v4.media.c_2.n("trigger('viewable', ",
                android.support.v4.media.c_2.i(visible ? 1 : 0, "{ \"viewable\": ", " }"), ");");
        this.jsBridge.scriptRunner.runScript("playerInstance.".concat(String.valueOf(script)), true);
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        this.adEvents.removeListener(AdEvent2.AD_PLAY, this);
        this.playerEvents.removeListener(SetupEvent.READY, this);
    }

    @Override
    public final void onAdClick(LevelEvent visibilityEvent) {
        Boolean visible = this.viewable;
        if (visible != null) {
            this.notifyViewable(visible);
        }
    }
}
