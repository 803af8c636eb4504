/*
 * Turns player, playlist, seek, ad break, fullscreen and cast events into Boolean and String
 * LiveData that drive the playback controls. attachConfig stores the config, resets the flags and
 * registers this object for sixteen event keys on seven dispatchers; detachListeners removes the
 * same sixteen and nulls config, and release then nulls most dispatchers, so the calls must come
 * in that order. Handlers share plain fields (suppressed, pendingUpdate, adPending, resetPending,
 * isLive, isDvr, playlistSize) and the inherited controlsVisible, which carry state from one event
 * to the next. Many handlers end by calling setUiEnabled, often with shouldShowControls().
 */
package app.player.viewmodel;

import androidx.lifecycle.MutableLiveData;

import app.consent2.MultiHandler;
import app.delegate2.ViewCallbacks;
import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events2.CoordinateEvent;
import app.events2.DistanceEvent;
import app.events2.DurationEvent;
import app.events2.FlagEvent;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.LoadedFlagEvent;
import app.events2.NoteEvent;
import app.events2.ProgressEvent;
import app.events2.SelectionEvent;
import app.events2.SkipEvent;
import app.player.event.AdEvent2;
import app.player.event.AudioEventType;
import app.player.event.ControlMode;
import app.player.event.PlaybackEvent;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player.model.PlayerStateListener;
import app.player4.ExoPlaybackController;
import app.support.VisibilityTracker;
import config.AdRequestConfig;
import player2.PlayerCommandController;
import app.playlist.PlaylistItem;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.AdLoadListener;
import v4.BufferEvent;
import v4.ErrorEvent;
import v4.FlagListener;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;
import v4.PlaylistEvent;
import v4.ReadyEvent;
import v4.SeekRequestEvent;
import v4.SeekedEvent;
import v4.SetupErrorEvent;
import v4.TimeEvent;

public final class PlaybackViewModel extends BaseViewModel implements AdBreakEndEvent, AdBreakStartEvent, BufferEvent, ErrorEvent, FlagListener, AdLoadListener, PauseEvent, PlayEvent, PlaylistCompleteEvent, PlaylistItemEvent, PlaylistEvent, ReadyEvent, SeekRequestEvent, SeekedEvent, SetupErrorEvent, TimeEvent {
    public MultiHandler analytics;
    public ViewCallbacks adController;
    public final PlaybackState2 playerModel;
    public WebPlayerController playerContext;
    public final PlayerCommandController eventBus;
    public AdRequestConfig config;
    public HandlerDispatcher playlistEvents;
    public EventRouter seekEvents;
    public EventRouter stateEvents;
    public HandlerDispatcher lifecycleEvents;
    public HandlerDispatcher adBreakEvents;
    public HandlerDispatcher visibilityEvents;
    public final HandlerDispatcher captionEvents;
    /**
     * Set by onSetupError and onError and cleared only by resetState; while it is set,
     * onVisibilityChanged keeps isPrevEnabled and isNextEnabled false.
     */
    public boolean suppressed = false; // Suppression
    /**
     * One-shot marker set by resetState and onIndex; the next onSkip clears it, recomputes UI
     * enablement and calls applyPendingUpdate.
     */
    public boolean pendingUpdate = false; // Pending Update Flag
    public boolean adsEnabled;
    /**
     * Set by onLimit and cleared by onIndex; while it is set, onBuffer passes false to
     * setUiEnabled.
     */
    public boolean adPending = false; // Ad Pending Flag
    /**
     * Set by resetState and cleared by onSkip and onComplete.
     */
    public boolean resetPending = false; // Reset Pending Flag
    /**
     * onCoordinate sets isLive when offsetY is exactly -1.0 and isDvr when it is below -1.0; the
     * two cannot both end up true.
     */
    public boolean isLive = false;
    public boolean isDvr = false;
    public int itemIndex = 0;
    /**
     * Written by onPlaylist; showControls is true only when it exceeds 1.
     */
    public int playlistSize = 0;
    public final MutableLiveData isPlaying;
    public final MutableLiveData isPaused;
    public final MutableLiveData showControls;
    public final MutableLiveData isVisible;
    public final MutableLiveData isError;
    /**
     * onSkip copies this value into isCasting.
     */
    public boolean resumeOnReady;
    public final MutableLiveData isComplete;
    public final MutableLiveData isSeeking;
    public final MutableLiveData isMuted;
    public final MutableLiveData title;
    public final MutableLiveData subtitle;
    public final MutableLiveData isPrevEnabled;
    public final MutableLiveData isNextEnabled;
    public final MutableLiveData isCasting;
    public final MutableLiveData hasCaptions;
    public final MutableLiveData isAdActive;

    public PlaybackViewModel(
            PlayerStateListener playerModel,
            WebPlayerController playerContext,
            PlayerCommandController eventBus,
            MultiHandler analytics,
            HandlerDispatcher lifecycleEventBus,
            HandlerDispatcher stateEventBus,
            EventRouter playerEventBus,
            HandlerDispatcher playlistEventBus,
            EventRouter seekEventBus,
            HandlerDispatcher adBreakEventBus,
            HandlerDispatcher visibilityEventBus,
            HandlerDispatcher captionEventBus,
            VisibilityTracker errorChannel,
            VisibilityTracker dispatchChannel,
            PlaybackState2 playerState,
            ViewCallbacks adController) {
        super(stateEventBus, dispatchChannel, playerModel, errorChannel, playerState);
        this.isPlaying = new MutableLiveData();
        this.isPaused = new MutableLiveData();
        this.showControls = new MutableLiveData();
        this.isVisible = new MutableLiveData();
        this.isError = new MutableLiveData();
        this.isComplete = new MutableLiveData();
        this.isSeeking = new MutableLiveData();
        this.isMuted = new MutableLiveData();
        this.title = new MutableLiveData();
        this.subtitle = new MutableLiveData();
        this.isPrevEnabled = new MutableLiveData();
        this.isNextEnabled = new MutableLiveData();
        this.isCasting = new MutableLiveData();
        this.hasCaptions = new MutableLiveData();
        this.isAdActive = new MutableLiveData();
        this.playerModel = playerState;
        this.adController = adController;
        this.playerContext = playerContext;
        this.eventBus = eventBus;
        this.analytics = analytics;
        this.stateEvents = playerEventBus;
        this.playlistEvents = playlistEventBus;
        this.seekEvents = seekEventBus;
        this.lifecycleEvents = lifecycleEventBus;
        this.adBreakEvents = adBreakEventBus;
        this.visibilityEvents = visibilityEventBus;
        this.captionEvents = captionEventBus;
    }

    /**
     * True when state is 2, 4, 5 or 6, or playerModel is muted, and also the player is not
     * interrupted and the controls are not already visible. Example: state 2 with controlsVisible
     * true gives false.
     */
    public final boolean shouldShowControls() {
        int state = playerModel.state;
        return ((state == 2 ||
                state == 6 ||
                playerModel.muted ||
                state == 4 ||
                state == 5) && !playerModel.interrupted && !controlsVisible);
    }

    /**
     * Used after setup and playback errors: recomputes UI enablement, then clears nine flags,
     * leaving isMuted, hasCaptions, title, subtitle and the prev/next flags as they were.
     */
    public final void refreshUi() {
        setUiEnabled(shouldShowControls());
        showControls.setValue(false);
        isVisible.setValue(false);
        isError.setValue(false);
        isComplete.setValue(false);
        isSeeking.setValue(false);
        isPlaying.setValue(false);
        isPaused.setValue(false);
        isCasting.setValue(false);
        isAdActive.setValue(false);
    }

    /**
     * Runs on onReady. It clears suppressed and controlsVisible, arms resetPending and
     * pendingUpdate for the next onSkip, and sets isPlaying and isAdActive TRUE. It enables the UI
     * outright instead of going through shouldShowControls.
     */
    public final void resetState() {
        suppressed = false;
        controlsVisible = false;
        resetPending = true;
        pendingUpdate = true;
        isPlaying.setValue(Boolean.TRUE);
        isPaused.setValue(Boolean.FALSE);
        isComplete.setValue(Boolean.FALSE);
        isSeeking.setValue(Boolean.FALSE);
        showControls.setValue(Boolean.FALSE);
        isVisible.setValue(Boolean.FALSE);
        isError.setValue(Boolean.FALSE);
        isAdActive.setValue(Boolean.TRUE);
        isPrevEnabled.setValue(Boolean.FALSE);
        isNextEnabled.setValue(Boolean.FALSE);
        isCasting.setValue(Boolean.FALSE);
        setUiEnabled(Boolean.TRUE);
    }

    @Override
    public final void onReady() {
        resetState();
    }

    @Override
    public final void onFlag(FlagEvent event) {
        // isComplete is read before it is overwritten below; null counts as false.
        Boolean bool = (Boolean) this.isComplete.getValue();
        boolean complete = bool != null ? bool : false;
        this.showControls.setValue(playlistSize > 1);
        // isVisible and isError are shown only when the previous state was not complete.
        this.isVisible.setValue(!complete);
        this.isError.setValue(!complete);
        this.isComplete.setValue(Boolean.FALSE);
        this.isPlaying.setValue(Boolean.FALSE);
        this.isPaused.setValue(Boolean.FALSE);
        this.isSeeking.setValue(Boolean.TRUE);
        // The seeking defaults above are overridden when the event is not enabled. Example:
        // complete true and enabled false give isVisible false, isPlaying true, isSeeking false.
        if (!event.enabled) {
            this.isPlaying.setValue(true);
            this.isPaused.setValue(false);
            this.isSeeking.setValue(false);
        }
        setUiEnabled(shouldShowControls());
    }

    @Override
    public final void onLimit(LimitEvent event) {
        // adPending keeps onBuffer from enabling the UI until onAdResume clears it.
        adPending = true;
        this.isAdActive.setValue(Boolean.FALSE);
        setUiEnabled(Boolean.FALSE);
    }

    @Override
    public final void onDuration(DurationEvent event) {
        // The UI is disabled unless castManager is set and its check returns true; in that case
        // nothing changes.
        com.jwplayer.a.g_2 castManager = playerContext.castManager;
        if (castManager != null && castManager.a()) {
        } else {
            setUiEnabled(Boolean.FALSE);
        }
    }

    @Override
    public final void onIndex(IndexEvent event) {
        // Clearing adPending lets onBuffer enable the UI again, and the armed pendingUpdate is
        // consumed by the next onSkip.
        adPending = false;
        pendingUpdate = true;
    }

    @Override
    public final void onDistance(DistanceEvent event) {
        // Mirror of onDuration: it enables the UI unless castManager is set and its check returns
        // true.
        com.jwplayer.a.g_2 castManager = playerContext.castManager;
        if (castManager != null && castManager.a()) {
        } else {
            setUiEnabled(Boolean.TRUE);
        }
    }

    @Override
    public final void onPause() {
        // The UI stays off while the player is interrupted or the controls are visible.
        boolean disabled = playerModel.interrupted || controlsVisible;
        setUiEnabled(!disabled);

        isPlaying.setValue(Boolean.TRUE);
        isPaused.setValue(Boolean.FALSE);
        isSeeking.setValue(Boolean.FALSE);
        isComplete.setValue(Boolean.FALSE);
        showControls.setValue(playlistSize > 1);

        // For live streams isVisible and isError keep the false values that onCoordinate gave
        // them.
        if (!isLive) {
            isVisible.setValue(Boolean.TRUE);
            isError.setValue(Boolean.TRUE);
        }
    }

    @Override
    public final void onProgress(ProgressEvent event) {
        PlaylistItem list = event.stepInfo;

        // Null title or subtitle becomes an empty string, so observers never receive null.
        String titleString = list.title == null ? "" : list.title;
        String subtitleString = list.subtitle == null ? "" : list.subtitle;
        title.setValue(titleString);
        subtitle.setValue(subtitleString);
        itemIndex = event.progress;
        // controlsVisible is cleared directly, without a setUiEnabled call, so UI enablement is
        // not recomputed here.
        controlsVisible = false;
    }

    @Override
    public final void onVisibilityChanged(LoadedFlagEvent event) {
        hasCaptions.setValue(event.flag);
        // The same flag goes to both hasCaptions and isMuted.
        isMuted.setValue(event.flag);
        // config must be non-null, which holds from attachConfig until detachListeners. A null
        // config flag means enabled, but suppressed forces false. Example: previousEnabled null
        // with suppressed true gives false.
        boolean prev = config.previousEnabled != null ? config.previousEnabled: true;
        isPrevEnabled.setValue(prev && !suppressed);
        boolean next = config.nextEnabled != null ? config.nextEnabled : true;
        isNextEnabled.setValue(next && !suppressed);
    }

    @Override
    public final void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        // config is stored before the listeners are added, because the handlers that read config
        // can run once they are registered.
        this.config = config;

        isPlaying.setValue(false);
        isPaused.setValue(false);
        isVisible.setValue(false);
        isError.setValue(false);
        isComplete.setValue(false);
        isSeeking.setValue(false);
        isMuted.setValue(false);
        hasCaptions.setValue(false);
        showControls.setValue(false);
        // After setup every flag is false except isAdActive, which starts true.
        isAdActive.setValue(true);

        // Each addListener below has a matching removeListener in detachListeners; a key added
        // here without one would keep this object registered after detach.
        lifecycleEvents.addListener(SetupEvent.READY, this);
        lifecycleEvents.addListener(SetupEvent.SETUP_ERROR, this);
        stateEvents.addListener(PlaybackEvent.ERROR, this);
        stateEvents.addListener(PlaybackEvent.PLAY, this);
        stateEvents.addListener(PlaybackEvent.PAUSE, this);
        stateEvents.addListener(PlaybackEvent.BUFFER, this);
        playlistEvents.addListener(app.player.event.PlaylistEvent.PLAYLIST_COMPLETE, this);
        playlistEvents.addListener(app.player.event.PlaylistEvent.PLAYLIST_ITEM, this);
        playlistEvents.addListener(app.player.event.PlaylistEvent.PLAYLIST, this);
        seekEvents.addListener(SeekEvent.SEEKED, this);
        seekEvents.addListener(SeekEvent.SEEK, this);
        seekEvents.addListener(SeekEvent.TIME, this);
        adBreakEvents.addListener(AdEvent2.AD_BREAK_START, this);
        adBreakEvents.addListener(AdEvent2.AD_BREAK_END, this);
        visibilityEvents.addListener(ControlMode.FULLSCREEN, this);
        captionEvents.addListener(AudioEventType.CAST, this);

        title.setValue("");
        subtitle.setValue("");
        isPrevEnabled.setValue(config.previousEnabled != null ? config.previousEnabled: true);
        isNextEnabled.setValue(config.nextEnabled != null ? config.nextEnabled : true);
        // Ads count as enabled whenever the config carries any advertising value.
        adsEnabled = config.advertising != null;
    }

    @Override
    public final void onSkip(SkipEvent event) {
        // Moves the UI into the paused state and ends the ad state.
        resetPending = false;
        isAdActive.setValue(Boolean.FALSE);
        isPlaying.setValue(Boolean.FALSE);
        isPaused.setValue(Boolean.TRUE);

        if (!isLive) {
            isVisible.setValue(Boolean.TRUE);
            isError.setValue(Boolean.TRUE);
        }

        isSeeking.setValue(Boolean.FALSE);
        isComplete.setValue(Boolean.FALSE);

        boolean showControls = playlistSize > 1;
        this.showControls.setValue(showControls);

        boolean prev = config.previousEnabled != null ? config.previousEnabled : true;
        // Prev and next also require that the player reports video tracks. The player is cast to
        // ExoPlaybackController, so a player of any other type throws ClassCastException.
        isPrevEnabled.setValue(prev && !((ExoPlaybackController) playerContext.adManager.player).hasNoVideoTracks());

        boolean next = config.nextEnabled != null ? config.nextEnabled : true;
        isNextEnabled.setValue(next && !((ExoPlaybackController) playerContext.adManager.player).hasNoVideoTracks());

        isCasting.setValue(resumeOnReady);
        // pendingUpdate is cleared before applyPendingUpdate runs, so only the first onSkip after
        // resetState or onIndex recomputes the UI and applies the update.
        if (pendingUpdate) {
            pendingUpdate = false;

            boolean disabled = playerModel.interrupted || controlsVisible;
            setUiEnabled(!disabled);

            applyPendingUpdate();
        }
    }

    @Override
    public final void onComplete() {
        resetPending = false;
        // The UI stays on unless the player is interrupted or the controls are visible.
        boolean disabled = playerModel.interrupted || controlsVisible;
        setUiEnabled(!disabled);

        isComplete.setValue(Boolean.TRUE);

        isPlaying.setValue(Boolean.FALSE);
        isPaused.setValue(Boolean.FALSE);
        showControls.setValue(Boolean.FALSE);
        isVisible.setValue(Boolean.FALSE);
        isError.setValue(Boolean.FALSE);
        isSeeking.setValue(Boolean.FALSE);

        // Unlike onVisibilityChanged, prev and next here depend only on config and ignore
        // suppressed.
        boolean prev = config.previousEnabled != null ? config.previousEnabled : true;
        isPrevEnabled.setValue(prev);

        boolean next = config.nextEnabled != null ? config.nextEnabled : true;
        isNextEnabled.setValue(next);
        isAdActive.setValue(Boolean.FALSE);
    }

    @Override
    public final void onBuffer() {
        // UI enablement needs three things: the player is not interrupted, the controls are
        // hidden, and no ad is pending.
        setUiEnabled(!playerModel.interrupted && !controlsVisible && !adPending);
        isPlaying.setValue(Boolean.FALSE);
        isPaused.setValue(Boolean.FALSE);
        isComplete.setValue(Boolean.FALSE);
        isSeeking.setValue(Boolean.TRUE);
    }

    @Override
    public final void detachListeners() {
        super.detachListeners();
        lifecycleEvents.removeListener(SetupEvent.SETUP_ERROR, this);
        lifecycleEvents.removeListener(SetupEvent.READY, this);
        stateEvents.removeListener(PlaybackEvent.PLAY, this);
        stateEvents.removeListener(PlaybackEvent.PAUSE, this);
        stateEvents.removeListener(PlaybackEvent.ERROR, this);
        stateEvents.removeListener(PlaybackEvent.BUFFER, this);
        playlistEvents.removeListener(app.player.event.PlaylistEvent.PLAYLIST_COMPLETE, this);
        playlistEvents.removeListener(app.player.event.PlaylistEvent.PLAYLIST_ITEM, this);
        playlistEvents.removeListener(app.player.event.PlaylistEvent.PLAYLIST, this);
        seekEvents.removeListener(SeekEvent.SEEK, this);
        seekEvents.removeListener(SeekEvent.SEEKED, this);
        seekEvents.removeListener(SeekEvent.TIME, this);
        adBreakEvents.removeListener(AdEvent2.AD_BREAK_START, this);
        adBreakEvents.removeListener(AdEvent2.AD_BREAK_END, this);
        visibilityEvents.removeListener(ControlMode.FULLSCREEN, this);
        captionEvents.removeListener(AudioEventType.CAST, this);
        // config is nulled last; any later event that reaches onVisibilityChanged, onSkip or
        // onComplete would dereference it.
        this.config = null;
    }

    @Override
    public final void onSetupError(NoteEvent event) {
        // Marking suppression first means that later visibility events keep prev/next off until
        // resetState runs.
        suppressed = true;
        refreshUi();
    }

    @Override
    public final void onError(app.events2.ErrorEvent event) {
        suppressed = true;
        refreshUi();
    }

    @Override
    public final void onCoordinate(CoordinateEvent timeEvent) {
        // offsetY exactly -1.0 marks live and below -1.0 marks DVR. A repeat of the mode already
        // recorded returns early, so only changes update the flags.
        double position = timeEvent.offsetY;
        boolean skip = false;
        if (position == -1.0 && isLive) {
            skip = true;
        } else if (position < -1.0 && isDvr) {
            skip = true;
        }

        if (skip) return;

        // Example: offsetY -5.0 with isDvr false sets isDvr, shows isVisible and isError, then
        // clears isLive. A second -5.0 returns early. An offsetY of 10 clears both flags and
        // leaves visibility untouched.
        if (position < -1.0) {
            isDvr = true;
            isVisible.setValue(Boolean.TRUE);
            isError.setValue(Boolean.TRUE);
        } else {
            isDvr = false;
        }

        if (timeEvent.offsetY == -1.0) {
            isLive = true;
            isVisible.setValue(Boolean.FALSE);
            isError.setValue(Boolean.FALSE);
        } else {
            isLive = false;
        }

    }

    @Override
    public final void onPlaylist(SelectionEvent passEvent) {
        // Only the size is kept; it decides showControls in onFlag, onPause and onSkip.
        playlistSize = passEvent.selection.size();

    }

    @Override
    public final void release() {
        // captionEvents and eventBus are final and stay set. The other dispatchers become null, so
        // detachListeners must already have run.
        super.release();
        this.playerContext = null;
        this.analytics = null;
        this.stateEvents = null;
        this.playlistEvents = null;
        this.seekEvents = null;
        this.lifecycleEvents = null;
        this.adBreakEvents = null;
        this.visibilityEvents = null;
        this.adController = null;
    }

    @Override
    public final void setControlsVisible(boolean visible) {
        // Returns early when the value is unchanged, so a repeated call does not call setUiEnabled
        // again.
        if (controlsVisible == visible) {
            return;
        }
        controlsVisible = visible;
        setUiEnabled(shouldShowControls());
    }
}
