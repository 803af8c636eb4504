/*
 * Drives three LiveData flags for an ad overlay (active, visible, controls hidden) from playlist,
 * ad and playback events. The constructor registers for PLAYLIST_ITEM on playlistEvents, for
 * AD_BREAK_START, AD_BREAK_END and BEFORE_PLAY on adEvents, and for PLAY on playEvents, so the
 * object receives events as soon as it is built; release removes the same five. onIndex sets the
 * showing state and onLimit its exact opposite. onProgress shows the overlay together with its
 * controls, onSkip only makes it visible, and onBeforePlay only hides it.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.ProgressEvent;
import app.events2.SkipEvent;
import app.player.event.AdEvent2;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.dispatch7.PromiseBridge;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.BeforePlayEvent;
import v4.PlayEvent;
import v4.PlaylistItemEvent;

public final class AdPlaybackViewModel2
        extends ControlsEventHandler
        implements AdBreakEndEvent, AdBreakStartEvent, BeforePlayEvent, PlayEvent, PlaylistItemEvent {

    public final PromiseBridge adPlayerState;
    public final HandlerDispatcher playlistEvents;
    public final EventRouter playEvents;
    public HandlerDispatcher adEvents;

    public final MutableLiveData isAdActive;
    public final MutableLiveData isAdVisible;
    public final MutableLiveData isAdControlsHidden;


    public AdPlaybackViewModel2(HandlerDispatcher dispatcher,
                                PromiseBridge adState,
                                HandlerDispatcher playlistEvents,
                                HandlerDispatcher adEvents,
                                EventRouter playEvents)
       {
        super(dispatcher);
        this.adPlayerState = adState;
        this.playlistEvents = playlistEvents;
        this.adEvents = adEvents;
        this.playEvents = playEvents;
        // Starting state: active TRUE, visible false, controls not hidden, and the UI disabled
        // until a handler changes it.
        isAdActive = new MutableLiveData();
        isAdActive.setValue(Boolean.TRUE);
        setUiEnabled(Boolean.FALSE);

        isAdVisible = new MutableLiveData(false);
        isAdControlsHidden = new MutableLiveData();
        isAdControlsHidden.setValue(false);
        // Listeners are attached in the constructor rather than in attachConfig, so release is the
        // only place they are removed.
        this.playlistEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.adEvents.addListener(AdEvent2.AD_BREAK_START, this);
        this.adEvents.addListener(AdEvent2.AD_BREAK_END, this);
        this.adEvents.addListener(AdEvent2.BEFORE_PLAY, this);
        this.playEvents.addListener(PlaybackEvent.PLAY, this);
    }

    @Override
    public void onIndex(IndexEvent event) {
        isAdActive.setValue(Boolean.TRUE);
        isAdControlsHidden.setValue(false);
        isAdVisible.setValue(true);
    }

    @Override
    public void onSkip(SkipEvent event) {
        isAdVisible.setValue(true);
    }

    @Override
    public void onLimit(LimitEvent event) {
        // Reverses every flag that onIndex sets.
        isAdActive.setValue(Boolean.FALSE);
        isAdControlsHidden.setValue(true);
        isAdVisible.setValue(false);
    }

    @Override
    public void onProgress(ProgressEvent event) {
        isAdControlsHidden.setValue(false);
        isAdVisible.setValue(true);
    }

    @Override
    public void release() {
        super.release();
        this.playlistEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        adEvents.removeListener(AdEvent2.AD_BREAK_START, this);
        adEvents.removeListener(AdEvent2.AD_BREAK_END, this);
        adEvents.removeListener(AdEvent2.BEFORE_PLAY, this);
        playEvents.removeListener(PlaybackEvent.PLAY, this);
        // Only adEvents is cleared while the final dispatchers keep their references, so release
        // must be called only once.
        adEvents = null;
    }

    @Override
    public void onBeforePlay() {
        // Leaves isAdActive and isAdControlsHidden as they were.
        isAdVisible.setValue(false);
    }
}
