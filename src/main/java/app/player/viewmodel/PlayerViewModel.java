/*
 * Turns events from many player dispatchers into the LiveData that the playback controls observe:
 * time and stream type, mute, playlist navigation, captions, chapters and ad state. The
 * constructor only stores collaborators and creates empty LiveData. attachConfig registers the
 * listeners and seeds values from the config, detachListeners removes them, and release nulls the
 * dispatchers, so the calls must come in that order. A pendingAutoPlay flag links several
 * handlers: onBuffer and onLimit set it, onPause keeps the UI disabled while it is set, and onSkip
 * clears it and decides the UI state. updateTimeState derives live, DVR or VOD and seek bar
 * visibility from a position and a duration.
 */
package app.player.viewmodel;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.jwplayer.a.g_2;
import com.zennezo.ui.fragment.FragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

import app.analytics.events.DelegatingHandler;
import captions.CaptionTrack;
import config.AdRequestConfig;
import app.consent2.ArgsBuilder;
import player2.PlayerCommandController;
import player2.SubtitlesController;
import controls.ContextListener;
import controls.ControlsGroup;
import app.error.RequestContext;
import app.delegate2.Delegate;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import engine.PlaybackController;
import app.events2.CoordinateEvent;
import app.events2.CountEvent;
import app.events2.DistanceEvent;
import app.events2.DurationEvent;
import app.events2.IndexEvent;
import app.events2.ItemsCountEvent;
import app.events2.LimitEvent;
import app.events2.LoadedFlagEvent;
import app.events2.NoteEvent;
import app.events2.ProgressEvent;
import app.events2.ScaleEvent;
import app.events2.SelectionEvent;
import app.events2.ToggleEvent;
import app.events2.TransformEvent;
import app.events2.SkipEvent;
import app.player.event.AdEvent2;
import app.player.event.BufferEventType;
import app.player.event.CaptionsEvent;
import app.player.event.ControlMode;
import app.player.event.PlaybackEvent;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player.event.VolumeEvent;
import feed.PlaylistInfo;
import helpers.IntValueHelper;
import app.player.model.PlayerStateListener;
import app.player.model.StreamType;
import playback.PlayerEvent;
import app.playback2.SeekRangeListener;
import app.playlist.PlaylistItem;
import related.RelatedListener;
import related.RelatedPlaylist;
import app.seek.SeekRange;
import source.PlaybackSource;
import app.support.ControlsRegistry;
import app.support.VisibilityTracker;
import app.dispatch.DispatchTask;
import app.thumbnails.ThumbnailTrack;
import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.AdCompleteListener;
import v4.AdLoadListener;
import v4.BufferEvent;
import v4.CaptionsChangedEvent;
import v4.CaptionsListEvent;
import v4.ErrorEvent;
import v4.FirstFrameEvent;
import v4.PauseEvent;
import v4.PlayEvent;
import v4.PlaybackRateChangedEvent;
import v4.PlaylistCompleteEvent;
import v4.PlaylistItemEvent;
import v4.PlaylistEvent;
import v4.ReadyEvent;
import v4.SeekRequestEvent;
import v4.SeekedEvent;
import v4.SetupErrorEvent;
import v4.TimeEvent;
import v4.TransformListener;
import v4.VisibilityListener;
import viewstate.ViewStateListener;
import app.dispatch7.PlaybackState2;
import app.dispatch7.PromiseBridge;
import app.dispatch7.WebPlayerController;

public final class PlayerViewModel extends BaseViewModel
        implements SeekRangeListener, ContextListener, AdBreakEndEvent, AdBreakStartEvent, VisibilityListener,
        BufferEvent, CaptionsChangedEvent, CaptionsListEvent, ErrorEvent, FirstFrameEvent,
        AdLoadListener, AdCompleteListener, PauseEvent, PlayEvent,
        PlaybackRateChangedEvent, PlaylistCompleteEvent, PlaylistItemEvent,
        PlaylistEvent, ReadyEvent, SeekRequestEvent,
        SeekedEvent, SetupErrorEvent, TimeEvent, TransformListener, ViewStateListener, RelatedListener {
    public final ThumbnailTrack thumbnailTrack;
    /**
     * Position and duration hold Double seconds; both are reset to 0 on attach and whenever
     * onProgress reports a different playlist index.
     */
    public final MutableLiveData positionSeconds;
    public final MutableLiveData durationSeconds; // time duration for Seekbar
    public final MutableLiveData isMutedState;
    /**
     * Set TRUE by onItemsCount when at least two items arrive, and FALSE for fewer items, on
     * attach and on every onProgress.
     */
    public final MutableLiveData isPlaying;
    public final MutableLiveData hasPrevious;
    public final MutableLiveData hasNextItem;
    public final MutableLiveData isLive; //live stream
    public final MutableLiveData isDvr; //dvr stream
    public final MutableLiveData streamType;
    public final MutableLiveData showSeekBar;
    public final MutableLiveData hasMultipleItems;
    public final MutableLiveData isNextEnabled;
    public final MutableLiveData isPrevEnabled;
    public final MutableLiveData isCastEnabled;
    /**
     * Set FALSE on attach, then derived only in updatePrevNextEnabled from isAdPlaying and whether
     * a next item exists.
     */
    public final MutableLiveData canSeek;
    /**
     * Mirrors the flag of the latest onVisibilityChanged event; FALSE after attach.
     */
    public final MutableLiveData isAdPlaying;
    /**
     * Always a non-negative whole number of seconds; see onTransform.
     */
    public final MutableLiveData seekOffset;
    public final MutableLiveData captionsList;
    public final MutableLiveData captionsStatus;
    public final MutableLiveData thumbnail;
    public final MutableLiveData playlistItems;
    public final MutableLiveData nextTitle;
    public final MutableLiveData chapters;
    /**
     * TRUE after resumeAfterAd, and FALSE again on each onProgress.
     */
    public final MutableLiveData adBreakActive;

    public final MutableLiveData chapterEnabled;
    public final MutableLiveData chapterTitle;
    public final MutableLiveData chapterSubtitle;
    public final HandlerDispatcher controlModeDispatcher;
    public final PlayerCommandController playerCommands;
    /**
     * Used only to post the coordinator observer registration when attachConfig runs off the main
     * thread.
     */
    public final Handler handler;
    public final Delegate delegate;
    public final DelegatingHandler delegatingHandler;
    public final PlaybackCoordinator coordinator;
    public final PlaybackState2 playbackState;
    public final PromiseBridge promiseBridge;
    public final ArgsBuilder argsBuilder;
    /**
     * These dispatchers and collaborators are not final because release sets them to null.
     */
    public HandlerDispatcher playlistDispatcher;
    public HandlerDispatcher volumeDispatcher;
    public HandlerDispatcher setupDispatcher;
    public EventRouter playbackRouter;
    public HandlerDispatcher captionsDispatcher;
    public HandlerDispatcher bufferDispatcher;
    public EventRouter seekRouter;
    public HandlerDispatcher seekRangeDispatcher;
    public HandlerDispatcher adBreakDispatcher;
    public WebPlayerController webPlayer;
    /**
     * Set by onBuffer and onLimit, and cleared only in onSkip.
     */
    public boolean pendingAutoPlay = false;
    /**
     * Last index from onProgress; updatePrevNextEnabled compares it with playlistSize.
     */
    public int currentPlaylistIndex = 0;
    public boolean isFullscreenEnabled;
    public boolean isPipEnabled;
    public int playlistSize = 0;
    /**
     * Count taken from onCount or onItemsCount, and reset to 0 on every attach.
     */
    public int currentAdBreakIndex = 0;
    public RelatedPlaylist relatedPlaylist;
    public SubtitlesController subtitlesController;

    public PlayerViewModel(Handler handler, PlayerStateListener playerStateListener,
                           WebPlayerController webPlayer,
                           PlayerCommandController controller,
                           RelatedPlaylist relatedPlaylist,
                           HandlerDispatcher setupDispatcher,
                           EventRouter playbackRouter,
                           HandlerDispatcher playlistDispatcher,
                           HandlerDispatcher volumeDispatcher,
                           HandlerDispatcher controlModeDispatcher,
                           EventRouter seekRouter,
                           HandlerDispatcher captionsDispatcher,
                           HandlerDispatcher bufferDispatcher,
                           HandlerDispatcher dispatcher,
                           PromiseBridge promiseBridge,
                           HandlerDispatcher adBreakDispatcher,
                           DelegatingHandler delegatingHandler,
                           Delegate delegate,
                           PlaybackCoordinator coordinator,
                           VisibilityTracker playerConfig,
                           VisibilityTracker styleConfig,
                           ThumbnailTrack thumbnailTrack,
                           HandlerDispatcher seekRangeDispatcher,
                           PlaybackState2 playbackState2,
                           ArgsBuilder argsBuilder,
                           SubtitlesController subtitlesController) {
        // The base class receives dispatcher, styleConfig, playerStateListener, playerConfig and
        // playbackState2; this class keeps none of them itself.
        super(dispatcher, styleConfig, playerStateListener, playerConfig, playbackState2);

        this.playbackRouter = playbackRouter;
        this.playlistDispatcher = playlistDispatcher;
        this.volumeDispatcher = volumeDispatcher;
        this.controlModeDispatcher = controlModeDispatcher;
        this.seekRouter = seekRouter;
        this.captionsDispatcher = captionsDispatcher;
        this.bufferDispatcher = bufferDispatcher;
        this.setupDispatcher = setupDispatcher;
        this.promiseBridge = promiseBridge;
        this.adBreakDispatcher = adBreakDispatcher;
        this.webPlayer = webPlayer;
        // Taken from webPlayer rather than from the playbackState2 argument, which goes only to
        // the base class.
        this.playbackState = webPlayer.playbackState;
        this.playerCommands = controller;
        this.relatedPlaylist = relatedPlaylist;
        this.delegatingHandler = delegatingHandler;
        this.delegate = delegate;
        this.coordinator = coordinator;
        this.handler = handler;
        this.thumbnailTrack = thumbnailTrack;
        this.seekRangeDispatcher = seekRangeDispatcher;
        this.argsBuilder = argsBuilder;
        this.subtitlesController = subtitlesController;

        // All LiveData start without a value, so observers see null until attachConfig seeds them.
        this.positionSeconds = new MutableLiveData();
        this.durationSeconds = new MutableLiveData();
        this.isMutedState = new MutableLiveData();
        this.isPlaying = new MutableLiveData();
        this.hasPrevious = new MutableLiveData();
        this.hasNextItem = new MutableLiveData();
        this.isLive = new MutableLiveData();
        this.isDvr = new MutableLiveData();
        this.streamType = new MutableLiveData();
        this.showSeekBar = new MutableLiveData();
        this.hasMultipleItems = new MutableLiveData();
        this.isNextEnabled = new MutableLiveData();
        this.isPrevEnabled = new MutableLiveData();
        this.isCastEnabled = new MutableLiveData();
        this.canSeek = new MutableLiveData();
        this.isAdPlaying = new MutableLiveData();
        this.seekOffset = new MutableLiveData();
        this.captionsList = new MutableLiveData();
        this.captionsStatus = new MutableLiveData();
        this.thumbnail = new MutableLiveData();
        this.playlistItems = new MutableLiveData();
        this.nextTitle = new MutableLiveData();
        this.chapters = new MutableLiveData();
        this.adBreakActive = new MutableLiveData();

        this.chapterEnabled = new MutableLiveData();
        this.chapterTitle = new MutableLiveData();
        this.chapterSubtitle = new MutableLiveData();
    }

    @Override
    public void onSetupError(NoteEvent e) {
        resumeAfterAd();
    }

    @Override
    public void onVisibilityChanged(LoadedFlagEvent e) {
        // canSeek depends on isAdPlaying, so it is recomputed right after.
        isAdPlaying.setValue(e.flag);
        updatePrevNextEnabled();
    }

    @Override
    public void attachConfig(AdRequestConfig config) {
        super.attachConfig(config);
        chapterTitle.setValue("");
        chapterSubtitle.setValue("");

        // Every registration below is mirrored in detachListeners; the related playlist and the
        // web player hub use plain listener collections instead of a dispatcher.
        relatedPlaylist.listeners.add(this);

        setupDispatcher.addListener(SetupEvent.SETUP_ERROR, this);
        setupDispatcher.addListener(SetupEvent.READY, this);

        playbackRouter.addListener(PlaybackEvent.FIRST_FRAME, this);
        playbackRouter.addListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, this);
        playbackRouter.addListener(PlaybackEvent.PLAY, this);
        playbackRouter.addListener(PlaybackEvent.BUFFER, this);
        playbackRouter.addListener(PlaybackEvent.PAUSE, this);
        playbackRouter.addListener(PlaybackEvent.ERROR, this);

        // Written out in full because the imported v4.PlaylistEvent listener interface shares the
        // simple name.
        playlistDispatcher.addListener(app.player.event.PlaylistEvent.PLAYLIST_ITEM, this);
        playlistDispatcher.addListener(app.player.event.PlaylistEvent.PLAYLIST, this);
        playlistDispatcher.addListener(app.player.event.PlaylistEvent.PLAYLIST_COMPLETE, this);

        volumeDispatcher.addListener(VolumeEvent.MUTE, this);

        controlModeDispatcher.addListener(ControlMode.FULLSCREEN, this);

        seekRouter.addListener(SeekEvent.SEEKED, this);
        seekRouter.addListener(SeekEvent.SEEK, this);
        seekRouter.addListener(SeekEvent.TIME, this);

        captionsDispatcher.addListener(CaptionsEvent.CAPTIONS_LIST, this);
        captionsDispatcher.addListener(CaptionsEvent.CAPTIONS_CHANGED, this);

        bufferDispatcher.addListener(BufferEventType.BUFFER_CHANGE, this);

        adBreakDispatcher.addListener(AdEvent2.AD_BREAK_START, this);
        adBreakDispatcher.addListener(AdEvent2.AD_BREAK_END, this);

        seekRangeDispatcher.addListener(PlayerEvent.SEEK_RANGE, this);
        this.durationSeconds.setValue(0d);
        this.positionSeconds.setValue(0d);
        // A null startMuted counts as not muted.
        this.isMutedState.setValue(config.startMuted != null ? config.startMuted : false);
        this.isPlaying.setValue(Boolean.FALSE);
        this.hasPrevious.setValue(Boolean.FALSE);
        this.hasNextItem.setValue(Boolean.FALSE);
        this.isAdPlaying.setValue(Boolean.FALSE);
        this.isLive.setValue(Boolean.FALSE);
        this.isDvr.setValue(Boolean.FALSE);
        // A null playlist gives FALSE; a playlist of 1 gives FALSE and one of 3 gives TRUE.
        this.hasMultipleItems.setValue(null == config.playlist ? Boolean.FALSE : config.playlist.size() >
                1);
        this.isNextEnabled.setValue(Boolean.FALSE);
        this.isPrevEnabled.setValue(Boolean.FALSE);

        // config.renderSettings is dereferenced without a check, so it must be set; only the cast
        // flag is published as LiveData.
        this.isFullscreenEnabled = config.renderSettings.fullscreen;
        this.isPipEnabled = config.renderSettings.pictureInPicture;
        this.isCastEnabled.setValue(config.renderSettings.cast);

        this.canSeek.setValue(Boolean.FALSE);
        // LiveData.observeForever must be called on the main thread, so from any other thread the
        // registration is posted to handler as a DispatchTask carrying this view model and the
        // coordinator.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            coordinator.anyActive.observeForever(new PlayerViewModelObserver(this, 0));
        } else handler.post(new DispatchTask(23, this, coordinator));

        this.streamType.setValue(StreamType.UNKNOWN);
        webPlayer.eventHub.listeners.add(this);

        // Reset so that a repeated attach does not show values from the previous config.
        this.playlistItems.setValue(null);
        this.nextTitle.setValue(null);
        this.currentAdBreakIndex = 0;
    }

    @Override
    public void onAdComplete(ToggleEvent toggleEvent) {
        boolean mute = toggleEvent.checked;

        this.isMutedState.setValue(mute);
    }

    /** Buffering: the UI waits for the next play (onSkip) to come back. */
    @Override
    public void onBuffer() {
        // This also keeps onPause from enabling the UI until onSkip clears the flag.
        pendingAutoPlay = true;
        setUiEnabled(false);
    }

    @Override
    public void onCount(CountEvent event) {
        currentAdBreakIndex = event.count;

        // A count of 0 gives hasPrevious FALSE; a count of 2 gives TRUE.
        hasPrevious.setValue(event.count > 0);
    }

    @Override
    public void detachListeners() {
        super.detachListeners();

        // Removes everything that attachConfig added; this must run before release, since release
        // nulls these dispatchers and dereferencing them afterwards throws NullPointerException.
        setupDispatcher.removeListener(SetupEvent.SETUP_ERROR, this);
        setupDispatcher.removeListener(SetupEvent.READY, this);

        playbackRouter.removeListener(PlaybackEvent.FIRST_FRAME, this);
        playbackRouter.removeListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, this);
        playbackRouter.removeListener(PlaybackEvent.PLAY, this);
        playbackRouter.removeListener(PlaybackEvent.BUFFER, this);
        playbackRouter.removeListener(PlaybackEvent.PAUSE, this);
        playbackRouter.removeListener(PlaybackEvent.ERROR, this);

        playlistDispatcher.removeListener(app.player.event.PlaylistEvent.PLAYLIST, this);
        playlistDispatcher.removeListener(app.player.event.PlaylistEvent.PLAYLIST_ITEM, this);
        playlistDispatcher.removeListener(app.player.event.PlaylistEvent.PLAYLIST_COMPLETE, this);

        volumeDispatcher.removeListener(VolumeEvent.MUTE, this);

        controlModeDispatcher.removeListener(ControlMode.FULLSCREEN, this);

        seekRouter.removeListener(SeekEvent.SEEK, this);
        seekRouter.removeListener(SeekEvent.SEEKED, this);
        seekRouter.removeListener(SeekEvent.TIME, this);

        captionsDispatcher.removeListener(CaptionsEvent.CAPTIONS_LIST, this);
        captionsDispatcher.removeListener(CaptionsEvent.CAPTIONS_CHANGED, this);

        bufferDispatcher.removeListener(BufferEventType.BUFFER_CHANGE, this);

        adBreakDispatcher.removeListener(AdEvent2.AD_BREAK_START, this);
        adBreakDispatcher.removeListener(AdEvent2.AD_BREAK_END, this);

        seekRangeDispatcher.removeListener(PlayerEvent.SEEK_RANGE, this);

        webPlayer.eventHub.listeners.remove(this);
        relatedPlaylist.listeners.remove(this);
    }

    @Override
    public void onTransform(TransformEvent event) {
        // A scaleY of -1 leaves seekOffset unchanged. Otherwise rotation 50 with scaleY 300 gives
        // 150 / 100 = 1.5, truncated to 1; rotation -50 gives -1.5, truncated to -1 and stored as
        // 1.
        if (event.scaleY != -1) {
            int offsetSeconds = (int) ((event.rotation * event.scaleY) / 100.0);

            seekOffset.setValue(Math.abs(offsetSeconds));
        }
    }

    @Override
    public void onSkip(SkipEvent event) {
        // The controller is cast to PlaybackController, and here the poster's visibility follows
        // whether the content lacks video tracks.
        poster.setVisible(((PlaybackController) webPlayer.playerHolder.controller).hasNoVideoTracks());
        updatePrevNextEnabled();
        if (pendingAutoPlay) {
            pendingAutoPlay = false;

            // The UI comes back only if playback is not interrupted and the controls are not
            // visible.
            setUiEnabled(!(playbackState.interrupted || controlsVisible));

        }
    }

    @Override
    public void onDuration(DurationEvent e) {
        g_2 castManager = webPlayer.castManager;
        // When castManager exists and its a() returns true, the handler returns before touching
        // chapterEnabled.
        boolean isCasting = castManager != null && castManager.a();
        if (isCasting) return;

        chapterEnabled.setValue(true);
    }

    @Override
    public void release() {
        super.release();
        // Final fields such as handler, coordinator and the LiveData are kept; only the non-final
        // collaborators are dropped.
        this.playbackRouter = null;
        this.playlistDispatcher = null;
        this.volumeDispatcher = null;
        this.seekRouter = null;
        this.captionsDispatcher = null;
        this.bufferDispatcher = null;
        this.setupDispatcher = null;
        this.adBreakDispatcher = null;
        this.seekRangeDispatcher = null;
        // Handlers that use webPlayer or the dispatchers throw NullPointerException if events
        // still arrive after this.
        this.webPlayer = null;
        this.subtitlesController = null;
        this.relatedPlaylist = null;
    }

    @Override
    public void onCoordinate(CoordinateEvent e) {
        // offsetX is passed as the position and offsetY as the duration.
        updateTimeState(e.offsetX, e.offsetY);
    }

    @Override
    public void onPlaylist(SelectionEvent e) {
        // canSeek is not recomputed here; the new size takes effect at the next
        // updatePrevNextEnabled call.
        playlistSize = e.selection.size();

        if (e.selection.size() > 1) {
            hasMultipleItems.setValue(Boolean.TRUE);
        } else {
            hasMultipleItems.setValue(Boolean.FALSE);
        }
    }

    /** Paused: the UI comes back unless an update is still awaited after buffering. */
    @Override
    public void onPause() {
        // Example: after onBuffer has set pendingAutoPlay, a pause keeps the UI disabled; with no
        // pending flag, a pause enables it.
        boolean newPlayingState = !pendingAutoPlay;
        setUiEnabled(newPlayingState);
    }

    @Override
    public void onItemsCount(ItemsCountEvent e) {
        // The item list must not be null. Three items with count 0 give isPlaying TRUE and
        // hasPrevious FALSE; a single item gives isPlaying FALSE and leaves hasPrevious as it was.
        ArrayList list = e.items;
        this.playlistItems.setValue(list);
        currentAdBreakIndex = e.count;

        if (list.size() >= 2) {
            isPlaying.setValue(Boolean.TRUE);
            hasPrevious.setValue(currentAdBreakIndex > 0);
        } else isPlaying.setValue(Boolean.FALSE);
    }

    @Override
    public void onDistance(DistanceEvent e) {
        // The duration is read back from the last stored value, and a null falls back to 0, which
        // updateTimeState treats as VOD.
        Double duration = (Double) this.durationSeconds.getValue();
        updateTimeState(e.distance, null == duration ? 0.f : duration);

        g_2 castManager = webPlayer.castManager;
        boolean isCasting = castManager != null && castManager.a();
        if (!isCasting) {
            chapterEnabled.setValue(Boolean.FALSE);
        }
        // Runs whether or not the a() check skipped chapterEnabled.
        setUiEnabled(true);
    }

    public void updateTimeState(double position, double duration) {
        // A duration of -1 marks a live stream, anything below it a DVR stream
        if (duration == -1) {
            this.isLive.setValue(Boolean.TRUE);
            this.isDvr.setValue(Boolean.FALSE);
            this.streamType.setValue(StreamType.LIVE);
        } else if (duration < -1) {
            this.isDvr.setValue(Boolean.TRUE);
            this.isLive.setValue(Boolean.FALSE);
            this.streamType.setValue(StreamType.DVR);
        } else {
            this.streamType.setValue(StreamType.VOD);
            this.isLive.setValue(Boolean.FALSE);
            this.isDvr.setValue(Boolean.FALSE);
        }
        // The raw duration is stored, including the negative markers for live and DVR.
        this.durationSeconds.setValue(duration);
        final SeekRange seekBounds = (SeekRange) this.chapters.getValue();
        // With no SeekRange in chapters the threshold is 30, so a VOD position of 10 hides the
        // seek bar and 45 shows it; with one, the bar shows from the range's start on.
        long intraVodThreshold = (null == seekBounds) ? 30 : seekBounds.start;

        // Negative positions count back from the end of the window: position -20 with duration
        // -120 gives 100, which passes a threshold of 30.
        double currentPosition = (position < 0) ? position + Math.abs(duration) : position;
        this.positionSeconds.setValue(currentPosition);

        boolean showSeekBar =
                (duration == -1) || (currentPosition >= intraVodThreshold);
        this.showSeekBar.setValue(showSeekBar);
    }

    @Override
    public void setControlsVisible(final boolean visible) {
        // Repeating the current value changes nothing, including the UI state.
        if (this.controlsVisible == visible) return;
        this.controlsVisible = visible;

        PlaybackState2 state = playbackState;
        int currentState = state.state;
        // After the assignment above, controlsVisible equals visible, so show can be true only
        // when the controls are being hidden; making them visible always disables the UI. A muted
        // state also qualifies alongside the listed states.
        boolean show = false;
        // Controls come back for content without video tracks or in states 2, 4, 5 and 6,
        // unless playback is interrupted or suspended
        if ((((PlaybackController) webPlayer.playerHolder.controller).hasNoVideoTracks() || currentState == 6
                || state.state == 4 || state.state == 2 || state.muted || currentState == 5)
                && (!state.interrupted && !this.controlsVisible)) {
            show = true;
        }
        setUiEnabled(show);
    }

    public void updatePrevNextEnabled() {
        // Example: index 0 of 3 items has a next item and index 2 of 3 does not; canSeek is TRUE
        // only if isAdPlaying is also TRUE, and a null isAdPlaying counts as false.
        boolean isNextEnabled = currentPlaylistIndex < playlistSize - 1;
        boolean isPrevEnabled = Boolean.TRUE.equals(isAdPlaying.getValue());

        canSeek.setValue(isPrevEnabled && isNextEnabled);
    }

    public void resumeAfterAd() {
        // Shared by onSetupError and onError: the UI follows the same interrupted and controls
        // rule, the poster is forced visible and adBreakActive becomes TRUE.
        this.setUiEnabled((!playbackState.interrupted && !(controlsVisible)));
        poster.setVisible(true);
        this.adBreakActive.setValue(Boolean.TRUE);
    }

    @Override
    public void onContext(RequestContext requestContext) {
    }

    /** The current item's seek range; updateTimeState reads it for the seek bar. */
    @Override
    public void onSeekRange(SeekRange range) {
        chapters.setValue(range);
    }

    public LiveData getChapters() {
        ControlsGroup key = ControlsGroup.CHAPTERS;
        // Assumes the ArgsBuilder owner is a ControlsRegistry and the CHAPTERS handler is an
        // AdPlaybackViewModel; if not, either cast throws ClassCastException.
        ControlsRegistry registry = (ControlsRegistry) this.argsBuilder.owner;
        ControlsEventHandler eventHandler = null;
        if (registry.handlers.containsKey(key))
            eventHandler = registry.handlers.get(key);
        // Without a registered handler, each call returns a new LiveData that nothing ever
        // updates, so callers should fetch it after the handler is registered.
        return eventHandler == null
                ? new MutableLiveData()
                : ((AdPlaybackViewModel) eventHandler).
                settingsStore.chapters;
    }

    public LiveData getChapterTitle() {
        ControlsGroup key = ControlsGroup.CHAPTERS;
        ControlsRegistry registry = (ControlsRegistry) this.argsBuilder.owner;
        ControlsEventHandler eventHandler = null;
        if (registry.handlers.containsKey(key))
            eventHandler = registry.handlers.get(key);
        return eventHandler == null
                ? new MutableLiveData("")
                : ((AdPlaybackViewModel) eventHandler).
                settingsStore.currentTitle;
    }

    public LiveData getChapterEnabled() {
        ControlsGroup key = ControlsGroup.CHAPTERS;
        ControlsRegistry registry = (ControlsRegistry) this.argsBuilder.owner;
        ControlsEventHandler eventHandler = null;
        if (registry.handlers.containsKey(key))
            eventHandler = registry.handlers.get(key);
        // The unregistered fallback starts as false.
        return eventHandler == null ? new MutableLiveData(false) : ((AdPlaybackViewModel) eventHandler).
                settingsStore.hasChapters;
    }

    /** First frame of an item: its cues are asked from the page. */
    @Override
    public void onFirstFrame() {
        webPlayer.scriptRunner.runScript("WebResultHandler.getCues(JSON.stringify(playerInstance.getCues()));", true);
    }

    @Override
    public void onNextItem(FragmentCallbacks e) {
        // Only ever sets TRUE; a null target leaves the flag unchanged.
        if (null != e.target) this.hasMultipleItems.setValue(Boolean.TRUE);
    }

    /** Ready: UI and previous/next buttons as the playback state allows. */
    @Override
    public void onReady() {
        setUiEnabled(!playbackState.interrupted && !controlsVisible);
        updatePrevNextEnabled();
    }

    @Override
    public void onScale(ScaleEvent e) {
        // For each new item, onProgress overwrites this with the source's upNext value.
        this.nextTitle.setValue(e.scale);
    }

    @Override
    public void onIndex(IndexEvent event) {
        // Same UI rule as onReady and onComplete, but without refreshing canSeek.
        setUiEnabled(!(playbackState.interrupted || controlsVisible));

    }

    @Override
    public void onPlaylistReady(PlaylistInfo info) {
        // Like onNextItem, this can only turn hasMultipleItems on.
        if (null != info.playlist) hasMultipleItems.setValue(Boolean.TRUE);
    }

    @Override
    public void onComplete() {
        // Completion enables the UI under the same rule, whatever pendingAutoPlay holds.
        setUiEnabled(!(playbackState.interrupted || controlsVisible));
    }

    @Override
    public void onError(app.events2.ErrorEvent event) {
        // Playback errors take the same path as setup errors.
        resumeAfterAd();
    }

    @Override
    public void onProgress(ProgressEvent event) {
        // Each new item starts with an empty captions list.
        captionsList.setValue(new ArrayList<>());
        // Example: moving from index 1 to 2 resets position and duration to 0, while a repeated
        // event for index 2 keeps them.
        if (currentPlaylistIndex != event.progress) {
            this.durationSeconds.setValue(0d);
            this.positionSeconds.setValue(0d);

        }
        // Stored after the comparison, so the next event is compared with this index.
        currentPlaylistIndex = event.progress;
        // 101 until the item turns out to carry a caption track of kind 3, then 103
        captionsStatus.setValue(101);

        // stepInfo must not be null. Its caption tracks are scanned twice, first with the flag
        // test and then with an exact kind match, and either scan can raise the status.
        PlaylistItem playlistItem = event.stepInfo;
        for (CaptionTrack captionTrack : (List<CaptionTrack>) playlistItem.getCaptionTracks()) {
            if (IntValueHelper.hasFlag(captionTrack.getKind(), 3)) {
                captionsStatus.setValue(103);
            }
        }

        // Per-item state from earlier items is cleared before the new labels are set.
        playlistItems.setValue(null);
        isPlaying.setValue(Boolean.FALSE);
        hasNextItem.setValue(Boolean.FALSE);
        adBreakActive.setValue(Boolean.FALSE);
        // The source is cast to PlaybackSource to read the up-next value.
        nextTitle.setValue(((PlaybackSource) event.source).playlistModel.upNext);

        for (CaptionTrack captionTrack : (List<CaptionTrack>) playlistItem.getCaptionTracks()) {
            if (captionTrack.getKind() == 3) {
                captionsStatus.setValue(103);
            }
        }
        // A null title or subtitle shows as an empty string.
        String title = playlistItem.title != null ? playlistItem.title : "";
        String subtitle = playlistItem.subtitle != null ? playlistItem.subtitle : "";
        chapterTitle.setValue(title);
        chapterSubtitle.setValue(subtitle);
    }

    @Override
    public void onLimit(LimitEvent event) {
        // The flag is consumed by the next play (onSkip), which re-enables the UI.
        pendingAutoPlay = true;
    }

}
