/*
 * Turns player lifecycle events into control-bar visibility and into the title, subtitle and
 * poster strings that the view observes. attachConfig seeds the LiveData from config defaults and
 * registers this object on five dispatchers; detachListeners removes the same nine registrations,
 * and release then nulls the dispatchers and the model. Every visibility change goes through the
 * inherited setUiEnabled. Several callbacks share one rule: controls are enabled when the player
 * has no video tracks or when wasPlaying is set, and onFlag is the only place that updates
 * wasPlaying. The LiveData fields and dispatchers are not assigned in this class, so they must be
 * set before attachConfig runs.
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.dispatch7.WebPlayerController;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events2.FlagEvent;
import app.events2.LoadedFlagEvent;
import app.events2.NoteEvent;
import app.events2.ProgressEvent;
import app.events2.SkipEvent;
import app.player.event.AdEvent2;
import app.player.event.AudioEventType;
import app.player.event.ControlMode;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SetupEvent;
import app.player4.ExoPlaybackController;
import app.playlist.PlaylistItem;
import config.AdRequestConfig;

import v4.FlagListener;
import v4.AdLoadListener;
import v4.BeforePlayEvent;
import v4.BufferEvent;
import v4.PlayEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;
import v4.ReadyEvent;
import v4.SetupErrorEvent;
import v4.StopEvent;

public final class ControlsPresenter extends ControlsEventHandler implements BeforePlayEvent,
        StopEvent, BufferEvent, FlagListener, AdLoadListener, PlayEvent, PlaylistCompleteEvent,
        PlaylistItemEvent, ReadyEvent, SetupErrorEvent {

    /**
     * None of these LiveData objects is created here, and attachConfig writes to all five, so each
     * must be assigned beforehand.
     */
    public MutableLiveData<String> imageUrl;
    public MutableLiveData<String> title;
    public MutableLiveData<String> subtitle;
    public MutableLiveData<Boolean> nextEnabled;
    public MutableLiveData<Boolean> previousEnabled;

    public WebPlayerController playerModel;
    /**
     * Copied from the config in attachConfig, defaulting to false; while it is true, onBeforePlay
     * hides the controls.
     */
    public boolean hideControls;
    /**
     * Holds the enabled value of the last onFlag event; onSkip, onReady and onBuffer read it in
     * the shared enablement rule.
     */
    public boolean wasPlaying;
    public EventRouter playEvents;
    public HandlerDispatcher playlistItemEvents;
    public HandlerDispatcher readyEvents;
    public HandlerDispatcher beforePlayEvents;
    public HandlerDispatcher playlistEvents;
    public HandlerDispatcher pageEvents;

    @Override
    public void onSetupError(NoteEvent note) {
        // A setup error always hides the controls, whatever the track or flag state.
        this.setUiEnabled(false);
    }

    @Override
    public void onFlag(FlagEvent flag) {
        // Special case: when a flag turns off after having been on while the playback state equals
        // 4, the controls are shown instead of being re-evaluated. wasPlaying still becomes false
        // before the early return.
        if (this.wasPlaying && !flag.enabled && playerModel.playbackState.state == 4) {
            setUiEnabled(true);
            wasPlaying = flag.enabled;
            return;
        }

        wasPlaying = flag.enabled;
        // The cast assumes the ad manager's player is an ExoPlaybackController; any other type
        // throws ClassCastException. For example, an audio-only item with no video tracks keeps
        // the controls visible even when the flag is false.
        this.setUiEnabled(((ExoPlaybackController) playerModel.adManager.player).hasNoVideoTracks() || wasPlaying);
    }

    @Override
    public void onVisibilityChanged(LoadedFlagEvent flag) {
        // Both navigation buttons are enabled exactly when the flag is false, which overrides the
        // nextEnabled and previousEnabled values taken from the config.
        this.nextEnabled.setValue(!flag.flag);
        this.previousEnabled.setValue(!flag.flag);
    }

    @Override
    public void onBeforePlay() {
        this.setUiEnabled(!this.hideControls);
    }

    @Override
    public void onSkip(SkipEvent skipEvent) {
        // Same rule as the general branch of onFlag, but wasPlaying is left unchanged.
        this.setUiEnabled(((ExoPlaybackController) playerModel.adManager.player).hasNoVideoTracks() || this.wasPlaying);
    }

    @Override
    public void onReady() {
        this.setUiEnabled(((ExoPlaybackController) playerModel.adManager.player).hasNoVideoTracks() || this.wasPlaying);
    }

    @Override
    public void onBuffer() {
        this.setUiEnabled(((ExoPlaybackController) playerModel.adManager.player).hasNoVideoTracks() || this.wasPlaying);
    }

    @Override
    public void onPlayerStopped() {
        // Stopping always hides the controls.
        this.setUiEnabled(false);
    }

    @Override
    public void onProgress(ProgressEvent ev) {
        // stepInfo must be non-null. Each of its three strings is turned into "" when null, so
        // observers never receive null from this method.
        PlaylistItem media = ev.stepInfo;

        String title = media.title;
        if (title == null) {
            title = "";
        }

        String subTitle = media.subtitle;
        if (subTitle == null) {
            subTitle = "";
        }

        String posterImage = media.imageUrl;
        if (posterImage == null) {
            posterImage = "";
        }
        if (posterImage.startsWith("//")) {
            posterImage = "https:" + posterImage;
        }
        this.title.setValue(title);
        this.subtitle.setValue(subTitle);
        this.imageUrl.setValue(posterImage);
    }

    public ControlsPresenter(HandlerDispatcher eventDispatcher) {
        super(eventDispatcher);
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        Boolean hideControls = config.hideControls;
        // A missing config value means the controls are not suppressed before play.
        this.hideControls = hideControls != null ? hideControls : false;
        // The text fields are cleared so metadata from an earlier config does not show until the
        // next onProgress.
        this.title.setValue("");
        this.subtitle.setValue("");
        this.imageUrl.setValue("");
        // When the config leaves a navigation flag unset, that button starts enabled.
        boolean nextEnabled = config.nextEnabled != null ? config.nextEnabled : true;
        this.nextEnabled.setValue(nextEnabled);
        boolean prevEnabled = config.previousEnabled != null ? config.previousEnabled : true;
        this.previousEnabled.setValue(prevEnabled);
        // Each registration here has a matching removal in detachListeners; adding or dropping one
        // requires the same change there.
        this.playlistItemEvents.addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.playlistItemEvents.addListener(PlaylistEvent.PLAYLIST_COMPLETE, this);
        this.playEvents.addListener(PlaybackEvent.PLAY, this);
        this.playEvents.addListener(PlaybackEvent.BUFFER, this);
        this.readyEvents.addListener(SetupEvent.READY, this);
        this.readyEvents.addListener(SetupEvent.SETUP_ERROR, this);
        this.beforePlayEvents.addListener(AdEvent2.BEFORE_PLAY, this);
        this.playlistEvents.addListener(ControlMode.FULLSCREEN, this);
        this.pageEvents.addListener(AudioEventType.CAST, this);
    }

    @Override
    public void detachListeners() {
        // The superclass detaches first, and the dispatchers must still be non-null here, so
        // detachListeners has to run before release.
        super.detachListeners();
        this.playEvents.removeListener(PlaybackEvent.PLAY, this);
        this.playlistItemEvents.removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        this.playlistItemEvents.removeListener(PlaylistEvent.PLAYLIST_COMPLETE, this);
        this.readyEvents.removeListener(SetupEvent.READY, this);
        this.readyEvents.removeListener(SetupEvent.SETUP_ERROR, this);
        this.beforePlayEvents.removeListener(AdEvent2.BEFORE_PLAY, this);
        this.playEvents.removeListener(PlaybackEvent.BUFFER, this);
        this.playlistEvents.removeListener(ControlMode.FULLSCREEN, this);
        this.pageEvents.removeListener(AudioEventType.CAST, this);
    }

    @Override
    public void release() {
        super.release();
        // After release, attachConfig, detachListeners and the player callbacks would dereference these nulls.
        this.playEvents = null;
        this.playlistItemEvents = null;
        this.beforePlayEvents = null;
        this.readyEvents = null;
        this.playlistEvents = null;
        this.pageEvents = null;
        this.playerModel = null;
    }
}
