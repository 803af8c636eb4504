/*
 * Builds the player's control view models and keeps them in controlsByType, keyed by PlayerEvent.
 * Each is wired to shared event bindings from the PlaybackConfig and to the player services passed
 * to the constructor. Construction on the main looper builds them at once; from any other thread a
 * task is posted to mainHandler instead. Several controls are built from earlier ones: the
 * settings coordinator takes the four submenus, the control bar takes that coordinator, and the
 * playlist and casting controls take lists holding the control bar and center controls.
 * dispatchState later hands an AdRequestConfig to every registered, non-excluded control.
 */
package app.support;

import app.analytics.events.DelegatingHandler;
import app.consent2.ArgsBuilder;
import app.consent2.MultiHandler;
import app.core.PlaybackConfig;
import app.delegate2.Delegate;
import app.delegate2.ViewCallbacks;
import app.dispatch7.PromiseBridge;
import app.dispatch7.WebPlayerController;
import app.dispatch8.HandlerDispatcher;
import app.error.PlayerEvent;
import app.feeding.tooltip.TaskRunnable;
import app.player.chapters.ChapterController;
import app.player.metrics.PlayerBridge;
import app.player.model.PlayerStateListener;
import app.player.viewmodel.AdAvailabilityViewModel;
import app.player.viewmodel.AdMetaEvent;
import app.player.viewmodel.AdPlaybackViewModel;
import app.player.viewmodel.AdPlaybackViewModel2;
import app.player.viewmodel.AudioTracksSubmenu;
import app.player.viewmodel.CaptionsSubmenu;
import app.player.viewmodel.CastingMenu;
import app.player.viewmodel.ControlsEventHandler;
import app.player.viewmodel.ControlsPresenter;
import app.player.viewmodel.CountdownPresenter;
import app.player.viewmodel.NextUpPresenter;
import app.player.viewmodel.PlaybackCoordinator;
import app.player.viewmodel.PlaybackRateSubmenu;
import app.player.viewmodel.PlaybackViewModel;
import app.player.viewmodel.PlayerViewModel;
import app.player.viewmodel.PlaylistItemViewModel;
import app.player.viewmodel.QualitySubmenu;
import app.player.viewmodel.RefreshPresenter;
import app.thumbnails.ThumbnailTrack;
import controls.ControlsExclusions;
import player2.AdStateTracker;
import player2.PlayerCommandController;
import player2.PlayerContext;
import player2.RelatedPluginTrigger;
import player2.SubtitlesController;
import config.AdRequestConfig;
import related.RelatedPlaylist;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class ControlsRegistry {
    /**
     * Receives the posted TaskRunnable when the registry is constructed off the main thread, and
     * is also passed to PlaybackCoordinator and PlayerViewModel.
     */
    public final Handler mainHandler;
    public final PlayerStateListener config;
    /**
     * Its playbackState goes to the logo, center controls, settings menu, control bar, playlist
     * and casting menu.
     */
    public final WebPlayerController playerConfig;
    /**
     * Passed to most controls, and twice each to AdAvailabilityViewModel, PlaybackViewModel and
     * PlayerViewModel.
     */
    public final VisibilityTracker listener;
    /**
     * Caller-owned list; buildControls appends the control bar view model to it, the only control
     * added here.
     */
    public final ArrayList subComponents;
    public final MediaRouter mediaRouter;
    public final SessionManager sessionManager;
    public final HandlerDispatcher labelStyle;
    public final ChapterController trackProvider;
    public final MultiHandler analytics;
    public final PlayerBridge qualityProvider;
    public final PlayerContext audioSource;
    public final SubtitlesController clock;
    /**
     * Read for the ads control's initial status string, and passed to the quality submenu,
     * playlist presenter and ads control.
     */
    public final com.lansano.otpublishers.headless.Internal.Helper.d_2 contextHolder;
    /**
     * Filled by buildControls and read by dispatchState; a later put under the same PlayerEvent
     * would replace the earlier control.
     */
    public final HashMap controlsByType;
    public final PlaybackConfig styles;
    public final PlayerCommandController dispatcher;
    public final PromiseBridge stringsProvider;
    public final RelatedPlaylist timer;
    public final RelatedPluginTrigger themeProvider;
    public final AdStateTracker fontProvider;
    public final com.longtailvideo.jwplayer.f.b_2 playerApi;
    public final ThumbnailTrack playerState;

    public ControlsRegistry(com.lansano.otpublishers.headless.Internal.Helper.d_2 contextHolder,
                            PlayerStateListener config,
                            PlaybackConfig styles,
                            WebPlayerController playerConfig,
                            PlayerCommandController dispatcher,
                            Handler mainHandler,
                            VisibilityTracker listener,
                            ArrayList subComponents,
                            ThumbnailTrack playerState,
                            MediaRouter mediaRouter,
                            SessionManager sessionManager,
                            HandlerDispatcher labelStyle,
                            ChapterController trackProvider,
                            MultiHandler analytics,
                            PlayerBridge qualityProvider,
                            PlayerContext audioSource,
                            PromiseBridge stringsProvider,
                            SubtitlesController clock,
                            RelatedPlaylist timer,
                            RelatedPluginTrigger themeProvider,
                            AdStateTracker fontProvider,
                            com.longtailvideo.jwplayer.f.b_2 playerApi) {

        // The map is created before anything else because buildControls may run synchronously at
        // the end of this constructor.
        controlsByType = new HashMap<>();
        this.contextHolder = contextHolder;
        this.config = config;
        this.styles = styles;
        this.playerConfig = playerConfig;
        this.dispatcher = dispatcher;
        this.analytics = analytics;
        this.mainHandler = mainHandler;
        this.listener = listener;
        this.subComponents = subComponents;
        this.sessionManager = sessionManager;
        this.labelStyle = labelStyle;
        this.trackProvider = trackProvider;
        this.qualityProvider = qualityProvider;
        this.audioSource = audioSource;
        this.clock = clock;
        this.playerState = playerState;
        this.mediaRouter = mediaRouter;
        this.timer = timer;
        this.stringsProvider = stringsProvider;
        this.themeProvider = themeProvider;
        this.fontProvider = fontProvider;
        this.playerApi = playerApi;

        // buildControls reads the fields assigned above, so this call must stay after them. Off
        // the main looper nothing is built here and a TaskRunnable is posted instead.
        // controlsByType can then still be empty when the constructor returns, and dispatchState
        // would reach no controls.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildControls();
        } else {
            mainHandler.post(new TaskRunnable(this, 5));
        }
    }

    /**
     * Creates every control and registers it under its PlayerEvent; every control receives
     * styles.captionsBinding. Order matters wherever one control is passed into a later one.
     */
    public final void buildControls() {
        AdPlaybackViewModel2 container = new AdPlaybackViewModel2(
                styles.captionsBinding,
                stringsProvider,
                styles.titleBinding,
                styles.contentBinding,
                styles.progressTracker);
        controlsByType.put(PlayerEvent.PLAYER_CONTROLS_CONTAINER, container);

        // NextUpPresenter gets only captionsBinding through its constructor. Its state and
        // dependencies are assigned field by field, with both offsets starting at -1.0 and neither
        // shown nor dismissed; nextUp is reused later in the playlist presenter's group.
        NextUpPresenter nextUp = new NextUpPresenter(styles.captionsBinding);
        nextUp.listeners = new ArrayList<>();
        nextUp.startOffset = -1.0;
        nextUp.endOffset = -1.0;
        nextUp.shown = false;
        nextUp.dismissed = false;
        nextUp.titleBinding = styles.titleBinding;
        nextUp.levelTracker = styles.levelTracker;
        nextUp.viewState = styles.viewState;
        nextUp.contentBinding = styles.contentBinding;
        nextUp.analytics = analytics;
        nextUp.timer = timer;
        nextUp.dispatcher = dispatcher;
        nextUp.nextTitle = new MutableLiveData<>();
        nextUp.nextImage = new MutableLiveData<>();
        nextUp.nextVisible = new MutableLiveData<>();
        nextUp.progressTracker = styles.progressTracker;
        controlsByType.put(PlayerEvent.NEXT_UP, nextUp);

        RefreshPresenter sideSeek = new RefreshPresenter(
                dispatcher,
                listener,
                styles.captionsBinding);
        controlsByType.put(PlayerEvent.SIDE_SEEK, sideSeek);

        // listener fills two parameters, and visible starts FALSE rather than unset.
        AdAvailabilityViewModel logo = new AdAvailabilityViewModel(
                styles.captionsBinding,
                listener,
                config,
                listener,
                playerConfig.playbackState);
        logo.contentBinding = styles.contentBinding;
        logo.visible = new MutableLiveData<>(Boolean.FALSE);
        controlsByType.put(PlayerEvent.LOGO_VIEW, logo);

        // This PlaylistItemViewModel is the control registered for ERROR, fed by errorBinding.
        PlaylistItemViewModel title = new PlaylistItemViewModel(styles.captionsBinding);
        title.progressTracker = styles.progressTracker;
        title.titleBinding = styles.titleBinding;
        title.errorBinding = styles.errorBinding;
        title.errorText = new MutableLiveData<>();
        title.errorCode = new MutableLiveData<>();
        controlsByType.put(PlayerEvent.ERROR, title);

        // The overlay presenter starts inactive, with empty LiveData for text, image, playing
        // state and visibility.
        ControlsPresenter controls = new ControlsPresenter(styles.captionsBinding);
        controls.active = false;
        controls.titleText = new MutableLiveData<>();
        controls.descriptionText = new MutableLiveData<>();
        controls.imageUrl = new MutableLiveData<>();
        controls.playing = new MutableLiveData<>();
        controls.visible = new MutableLiveData<>();
        controls.progressTracker = styles.progressTracker;
        controls.titleBinding = styles.titleBinding;
        controls.contentBinding = styles.contentBinding;
        controls.errorBinding = styles.errorBinding;
        controls.castBinding = styles.castBinding;
        controls.shareBinding = styles.shareBinding;
        controls.playerConfig = playerConfig;
        controlsByType.put(PlayerEvent.OVERLAY, controls);

        // playback is kept in a local because the settings coordinator's list, the playlist group
        // and the casting group all take it.
        PlaybackViewModel playback = new PlaybackViewModel(
                config,
                playerConfig,
                dispatcher,
                analytics,
                styles.errorBinding,
                styles.captionsBinding,
                styles.progressTracker,
                styles.titleBinding,
                styles.levelTracker,
                styles.contentBinding,
                styles.castBinding,
                styles.shareBinding,
                listener,
                listener,
                playerConfig.playbackState,
                new ViewCallbacks(this, 8));
        controlsByType.put(PlayerEvent.CENTER_CONTROLS, playback);

        ArrayList nextUpListeners = new ArrayList<>();
        nextUpListeners.add(nextUp);

        // The four settings submenus are built before PlaybackCoordinator, which takes them as
        // arguments, and each also gets its own PlayerEvent key.
        CaptionsSubmenu captionsSubmenu = new CaptionsSubmenu(
                styles.captionsBinding,
                PlayerEvent.SETTINGS_CAPTIONS_SUBMENU,
                listener);
        captionsSubmenu.fullscreenBinding = styles.fullscreenBinding;
        captionsSubmenu.titleBinding = styles.titleBinding;
        // The captions submenu and the control bar are the two controls given clock.
        captionsSubmenu.clock = clock;
        controlsByType.put(PlayerEvent.SETTINGS_CAPTIONS_SUBMENU, captionsSubmenu);

        Object defaultEntry = QualitySubmenu.DEFAULT_ENTRY;
        QualitySubmenu qualitySubmenu = new QualitySubmenu(
                styles.captionsBinding,
                PlayerEvent.SETTINGS_QUALITY_SUBMENU,
                listener);
        // The automatic quality entry uses this fixed label literal rather than a resource.
        qualitySubmenu.autoLabel = "Auto";
        qualitySubmenu.contextHolder = contextHolder;
        qualitySubmenu.bufferBinding = styles.bufferBinding;
        qualitySubmenu.titleBinding = styles.titleBinding;
        qualitySubmenu.qualityProvider = qualityProvider;
        qualitySubmenu.levels = new MutableLiveData<>();
        controlsByType.put(PlayerEvent.SETTINGS_QUALITY_SUBMENU, qualitySubmenu);

        AudioTracksSubmenu audioSubmenu = new AudioTracksSubmenu(
                styles.captionsBinding,
                PlayerEvent.SETTINGS_AUDIOTRACKS_SUBMENU,
                listener);
        audioSubmenu.tracks = new MutableLiveData<>();
        audioSubmenu.volumeBinding = styles.volumeBinding;
        audioSubmenu.titleBinding = styles.titleBinding;
        audioSubmenu.audioSource = audioSource;
        controlsByType.put(PlayerEvent.SETTINGS_AUDIOTRACKS_SUBMENU, audioSubmenu);

        PlaybackRateSubmenu playbackRateSubmenu = new PlaybackRateSubmenu(
                playerConfig,
                dispatcher,
                styles.progressTracker,
                styles.titleBinding,
                styles.levelTracker,
                styles.captionsBinding,
                listener);
        controlsByType.put(PlayerEvent.SETTINGS_PLAYBACK_SUBMENU, playbackRateSubmenu);

        // Holds only the center controls and is given to the settings coordinator.
        ArrayList adManagers = new ArrayList<>();
        adManagers.add(playback);

        PlaybackCoordinator settings = new PlaybackCoordinator(
                styles.captionsBinding,
                styles.titleBinding,
                styles.castBinding,
                qualitySubmenu,
                captionsSubmenu,
                audioSubmenu,
                playbackRateSubmenu,
                mainHandler,
                dispatcher,
                playerConfig.playbackState,
                adManagers,
                listener);
        // settings must exist before PlayerViewModel below, which takes it.
        controlsByType.put(PlayerEvent.SETTINGS_MENU, settings);

        HandlerDispatcher errBinding = styles.errorBinding;
        HandlerDispatcher captBinding = styles.captionsBinding;
        // These three helpers, together with adsControl below, are each built from this registry
        // and a number, and all go to the control bar view model.
        Delegate delegate = new Delegate(this, 8);
        DelegatingHandler delegatingHandler = new DelegatingHandler(this, 9);

        // Registered under CHAPTERS; it draws on trackProvider and the thumbnail track held in
        // playerState.
        AdPlaybackViewModel captions = new AdPlaybackViewModel(
                styles.captionsBinding,
                styles.castBinding,
                trackProvider,
                playerState,
                dispatcher);
        ArgsBuilder adsControl = new ArgsBuilder(this, 6);
        controlsByType.put(PlayerEvent.CHAPTERS, captions);

        PlayerViewModel controlsVm = new PlayerViewModel(
                mainHandler,
                config,
                playerConfig,
                dispatcher,
                timer,
                errBinding,
                styles.progressTracker,
                styles.titleBinding,
                styles.stateBinding,
                styles.castBinding,
                styles.levelTracker,
                styles.fullscreenBinding,
                styles.muteBinding,
                captBinding,
                stringsProvider,
                styles.contentBinding,
                delegatingHandler,
                delegate,
                settings,
                listener,
                listener,
                playerState,
                labelStyle,
                playerConfig.playbackState,
                adsControl,
                clock);
        // The control bar is the one control also appended to the caller's subComponents list.
        subComponents.add(controlsVm);
        controlsByType.put(PlayerEvent.CONTROLBAR, controlsVm);

        // Handed to the playlist presenter in this order: control bar, center controls, next up.
        ArrayList nextUpGroup = new ArrayList<>();
        nextUpGroup.add(controlsVm);
        nextUpGroup.add(playback);
        nextUpGroup.add(nextUp);

        CountdownPresenter adInteractionPresenter = new CountdownPresenter(
                this.contextHolder,
                styles.captionsBinding,
                styles.titleBinding,
                styles.viewState,
                styles.progressTracker,
                styles.castBinding,
                playerConfig,
                this.analytics,
                playerConfig.playbackState,
                nextUpGroup,
                timer,
                this.dispatcher);
        // The playlist presenter also takes contextHolder, analytics, timer and dispatcher
        // directly from this registry.
        controlsByType.put(PlayerEvent.PLAYLIST, adInteractionPresenter);

        // The casting menu gets the control bar and center controls, but not next up.
        ArrayList playerGroup = new ArrayList<>();
        playerGroup.add(controlsVm);
        playerGroup.add(playback);

        CastingMenu castingMenu = new CastingMenu(
                styles.captionsBinding,
                this.dispatcher,
                playerConfig.playbackState,
                playerGroup,
                this.listener,
                this.mediaRouter,
                this.sessionManager,
                styles.progressTracker,
                this.playerApi);
        // The casting menu is the only control given mediaRouter, sessionManager and playerApi.
        controlsByType.put(PlayerEvent.CASTING_MENU, castingMenu);

        AdMetaEvent adsControlViewModel = new AdMetaEvent(styles.captionsBinding);
        adsControlViewModel.webPlayer = playerConfig;
        adsControlViewModel.listener = listener;
        adsControlViewModel.position = new MutableLiveData<>();
        adsControlViewModel.subtitle = new MutableLiveData<>("");
        // statusText is the only seed read from resources, and position starts with no value. Text
        // fields start empty, numbers at zero and flags false, except controlsVisible, which
        // starts true.
        adsControlViewModel.statusText = new MutableLiveData<>(contextHolder.a.getString(2132018370));
        adsControlViewModel.hint = new MutableLiveData<>("");
        adsControlViewModel.imageUrl = new MutableLiveData<>("");
        adsControlViewModel.duration = new MutableLiveData<>(0.0);
        adsControlViewModel.currentTime = new MutableLiveData<>(0.0);
        adsControlViewModel.isError = new MutableLiveData<>(false);
        adsControlViewModel.isComplete = new MutableLiveData<>(false);
        adsControlViewModel.isSeeking = new MutableLiveData<>(false);
        adsControlViewModel.bufferPercent = new MutableLiveData<>(0);
        adsControlViewModel.errorMessage = new MutableLiveData<>("");
        adsControlViewModel.captionsText = new MutableLiveData<>("");
        adsControlViewModel.thumbnailUrl = new MutableLiveData<>("");
        adsControlViewModel.controlsVisible = new MutableLiveData<>(true);
        adsControlViewModel.isCasting = new MutableLiveData<>(false);
        adsControlViewModel.chapterTitle = new MutableLiveData<>("");
        adsControlViewModel.seekOffset = new MutableLiveData<>(0.0);
        adsControlViewModel.remainingTime = new MutableLiveData<>(0.0);
        adsControlViewModel.contextHolder = this.contextHolder;
        adsControlViewModel.contentEvents = styles.contentBinding;
        adsControlViewModel.castEvents = styles.castBinding;
        adsControlViewModel.captionsEvents = styles.captionsBinding;
        adsControlViewModel.themeProvider = this.themeProvider;
        adsControlViewModel.fontProvider = this.fontProvider;
        controlsByType.put(PlayerEvent.ADS_CONTROL, adsControlViewModel);
    }

    /**
     * Hands config to each registered control in PlayerEvent declaration order, not insertion
     * order. Events in ControlsExclusions.excludedEvents and events without a control are skipped,
     * so a call made before buildControls has run does nothing.
     */
    public final void dispatchState(AdRequestConfig config) {
        for (PlayerEvent key : PlayerEvent.values()) {
            if (!ControlsExclusions.excludedEvents.contains(key)) {
                // Each non-excluded registered control must implement ControlsEventHandler, or
                // this cast throws.
                ControlsEventHandler vm = (ControlsEventHandler) controlsByType.get(key);
                if (vm != null) {
                    vm.attachConfig(config);
                }
            }
        }
    }
}
