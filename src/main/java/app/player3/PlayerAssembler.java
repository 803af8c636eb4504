/*
 * Builds one complete player that runs inside a web view, wires it up on the main thread, and
 * returns the PlayerEventHub that fronts it. For each event category it creates a JavaScript event
 * bridge with its own parser and a pair of dispatchers or routers. The first of each pair goes
 * into a primary PlayerConfig used by internal components, and the second goes into a secondary
 * PlayerConfig that is handed to the hub. Internal state holders such as PlayerModel and the
 * session, timeout and state trackers listen on the primary registries. Web-view setup runs as
 * tasks posted to one shared Handler, and the cast and IMA parts are added only when their module
 * checks pass. Every ready listener gathered along the way is told the player is ready at the end,
 * either at once on the main looper or from a posted task.
 */
package app.player3;

import ads2.AdPlatform;
import ads2.ModuleBinder;
import ads2.TextFormatter;

import app.analytics.AnalyticsObserver;
import app.analytics.AnalyticsSession;

import app.api.PlayerReadyListener;
import app.api.PlayerStateValue;
import app.api.UiGroup;

import app.binding.ContextBinding;

import app.events.ErrorEventBridge;
import app.bridge.EventBridge;
import app.events.JsEventBridge;
import app.bridge.MetadataEventBridge;
import app.events.PlaylistEventBridge;
import app.events.RelatedEventBridge;

import app.callbacks.CallbackStub;
import app.callbacks.DefaultCallback;
import app.callbacks.EmptyCallback;
import app.callbacks.FullscreenHandlerFactory;
import app.ad.webbridge.MediaSupport;
import app.callbacks.NoopCallback;

import app.cancel.PcUiParser;

import app.consent2.ArgsBuilder;
import app.consent2.MultiHandler;
import app.consent2.SdkListHelper;
import app.consent2.SharedSettings;

import app.controls.ControlsTimeoutController;
import app.controls.PlayerApiImpl;
import app.controls.UiGroupMap;
import app.controls.UiGroupSwitchMap;

import app.core.PlaybackActionHandler;
import app.core.PlayerConfig;
import app.core.PlayerEventParser;

import app.dispatch7.JsCommandSender;
import app.dispatch7.PlaybackContextListener;
import app.dispatch7.PlayerController;
import app.dispatch7.PlayerModel;
import app.dispatch7.PromiseBridge;
import app.dispatch7.WebPlayerScriptRunner;

import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.dispatch8.ToggleEventRouter;

import app.display.FullscreenHolder;

import app.events.ListenerRegistry;

import app.facade.PlaybackFacade;
import app.facade.PlayerActions;
import app.facade.PlayerStateQuery;
import app.facade.ProviderSelector;
import player2.RelatedPluginTrigger;

import app.factory.PlayerInstanceFactory;

import app.fullscreen.ActivityFullscreenDelegate;

import app.ima.AdContainerInfo;
import app.ima.ImaAdManager;

import app.instance.PlayerInstance;
import app.instance.PlayerSlotBinder;
import app.instance.SetupEventHolder;

import app.instream.InstreamAdManager;

import app.lifecycle.LifecycleEvent;

import hls.playlist.ListenerHolder;
import app.provider.ProviderListener;

import app.metrics.DeviceInfo;
import app.metrics.MetricsReporter;
import app.metrics.PlayerCommandSender;
import app.player.metrics.PlayerMetricsTracker;

import app.monitor.PlaybackMonitor;

import app.overlay.OverlayController;

import app.pairs.ValuePair;

import app.player.PlayerEventHub;

import app.player.event.AdEvent2;
import app.player.event.AudioEvent;
import app.player.event.BufferEventType;
import app.player.event.CaptionsEvent;
import app.player.event.AudioEventType;
import app.player.event.ControlsEvent;
import app.player.event.LevelsEvent;
import app.player.event.MetaEvent;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.RepeatMode;
import app.player.event.ControlMode;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player.event.VolumeEvent;

import app.playlist.PlaylistWatcher;

import app.providers.ProviderCache;
import app.providers.ProviderPool;

import related.RelatedPlaylist;

import app.script.ScriptEvaluator;

import app.session.PlaybackSessionTracker;

import app.setup.PlayerSetupConfig;

import app.state.PlayerStateObserver;

import app.storage.SharedStore;

import app.tasks.ContextTask;

import app.text.StringHelper;

import app.ui.PlayerUiBridge;

import app.util2.AppUtils;

import app.view.PlayerViewBinder;
import app.view.ViewabilityTracker;

import app.viewfactory.GroupViewFactory;

import app.web.AssetLoader;
import app.web.PathHandler;
import app.web.TaskQueue;

import app.webview.JsInterfaceRegistry;
import app.webview.WebViewConfigurator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Rational;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.mediarouter.media.MediaRouter;
import androidx.webkit.internal.i_2;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.jwplayer.a.f_2;
import com.jwplayer.api.b.a.h_2;
import com.jwplayer.api.b.a.t_2;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.ui.views.ControlsContainerView;
import com.longtailvideo.jwplayer.player.ExoPlayerSettingImpl;
import com.zennezo.ad.AdScriptTask;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.FragmentCallbackHolder;
import com.zennezo.ui.fragment.FragmentCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Abstract and without instance members, so it serves only as a holder for the static assemble
 * entry point.
 */
public abstract class PlayerAssembler {
    /**
     * Builds every component in a fixed order and returns the hub. It must run on the main thread:
     * a check partway through throws IllegalStateException on any other thread. The readyListener
     * argument may be null, because null entries are skipped when readiness is announced. The hub
     * is returned even when the ready callbacks are deferred to a posted task.
     */
    public static PlayerEventHub assemble(Context context, LifecycleOwner lifecycleOwner, JWPlayerView jwPlayerView,
            ViewGroup viewGroup, com.longtailvideo.jwplayer.f.d.b_2 webView, PlayerSetupConfig setupConfig,
            PlayerReadyListener readyListener, ContextBinding contextBinding) {
        // The enabled flag lives on the shared enum constant, so once a probe sets it true, every
        // later check in this and any other assembly skips the class-name lookup. A false result
        // is probed again each time.
        AdPlatform chromecast = AdPlatform.CHROMECAST;
        if (!chromecast.enabled) {
            chromecast.enabled = TextFormatter.isModuleAvailable("com.jwplayer.modules.ChromecastModuleIndicator");
        }
        // castAvailable is true only when the module flag is set and f_2.a(context) also returns
        // true; otherwise it stays false without calling f_2.a.
        boolean castAvailable;
        if (chromecast.enabled) {
            new f_2();
            castAvailable = f_2.a(context);
        } else {
            castAvailable = false;
        }
        String model = Build.MODEL;
        MediaRouter mediaRouter;
        CastContext castContext;
        // The cast framework singletons are fetched from the application context only when the
        // model does not start with "AFT" and the availability check passed. Otherwise both stay
        // null, and every later use (castController, sessionManager) has to cope with null.
        if (!model.startsWith("AFT") && castAvailable) {
            castContext = CastContext.getSharedInstance(context.getApplicationContext());
            mediaRouter = MediaRouter.getInstance(context.getApplicationContext());
        } else {
            castContext = null;
            mediaRouter = null;
        }
        // Slot 0 feeds the primary config and slot 1 the secondary one. The same two-element
        // pairing repeats for every event category below.
        HandlerDispatcher[] advertisingDispatchers = new HandlerDispatcher[2];
        // Created without a looper argument, so it binds to the calling thread's looper. This one
        // handler is shared by all dispatchers, routers and bridges and by the posted setup tasks,
        // so their work runs on one thread in the order it was posted.
        Handler handler = new Handler();
        // Every party that must receive onPlayerReady is collected here. The list is also passed
        // to SdkListHelper, each PlayerInstance and PlayerApiImpl, and it is walked once at the
        // end in insertion order.
        ArrayList readyListeners = new ArrayList<>();
        // A standalone dispatcher that belongs to neither PlayerConfig. It is shared by the first
        // MultiHandler, the cast provider, every PlayerInstance and PlayerApiImpl.
        HandlerDispatcher dispatcher = new HandlerDispatcher(7, handler);
        Looper mainLooper = context.getMainLooper();
        new Handler(mainLooper);
        i_2 metricsDelegate = new i_2(27);
        new ArrayList<>();
        PlayerMetricsTracker playerMetricsTracker = new PlayerMetricsTracker(metricsDelegate);
        MetricsReporter metricsReporter = new MetricsReporter(playerMetricsTracker);
        Context applicationContext = context.getApplicationContext();
        // The single script runner bound to the web view. Nearly every later component that talks
        // to the page receives this same instance.
        WebPlayerScriptRunner scriptRunner = new WebPlayerScriptRunner(applicationContext, webView);
        MultiHandler multiHandler = new MultiHandler(2, scriptRunner, dispatcher);
        RelatedPluginTrigger trigger = new RelatedPluginTrigger(scriptRunner);
        PromiseBridge promiseBridge = new PromiseBridge(scriptRunner);
        MediaSupport mediaSupport = new MediaSupport(15); // kind 15: equal only to itself
        HandlerDispatcher dispatcher2 = new HandlerDispatcher(0, handler);
        advertisingDispatchers[0] = dispatcher2;
        HandlerDispatcher dispatcher3 = advertisingDispatchers[1] = new HandlerDispatcher(0, handler);
        PlayerEventParser advertisingParser = new PlayerEventParser(0);
        // Each bridge gets its own new Handler plus the shared one, the web view, a handler-name
        // string, the event type class, a parser and both dispatchers of its pair. Every category
        // below repeats this shape, so a new category needs all of these pieces and a slot in both
        // PlayerConfigs.
        JsEventBridge jsEventBridge = new JsEventBridge(new Handler(), handler, webView, "AdvertisingEventHandler", AdEvent2.class, advertisingParser, advertisingDispatchers);
        HandlerDispatcher dispatcher4 = new HandlerDispatcher(9, handler);
        HandlerDispatcher dispatcher5 = new HandlerDispatcher(9, handler);
        HandlerDispatcher[] playlistDispatchers = {dispatcher4, dispatcher5};
        t_2 playlistParserFactory = AppUtils.createJwParser();
        PlaybackActionHandler playlistParser = new PlaybackActionHandler(0);
        playlistParser.factory = playlistParserFactory;
        JsEventBridge jsEventBridge2 = new JsEventBridge(new Handler(), handler, webView, "PlaylistEventHandler", PlaylistEvent.class, playlistParser, playlistDispatchers);
        // The playback, metadata and seek categories use EventRouter pairs instead of plain
        // dispatchers. Each router holds the playlist dispatcher (dispatcher4) and the primary
        // advertising dispatcher (dispatcher2) alongside its integer argument.
        EventRouter eventRouter2 = new EventRouter(handler, dispatcher4, dispatcher2, 1);
        EventRouter eventRouter3 = new EventRouter(handler, dispatcher4, dispatcher2, 1);
        EventRouter[] playbackRouters = {eventRouter2, eventRouter3};
        PcUiParser pendingErrors = new PcUiParser(5);
        PlayerEventParser playbackParser = new PlayerEventParser(9);
        ErrorEventBridge errorEventBridge = new ErrorEventBridge(new Handler(), handler, webView, "PlaybackEventHandler", PlaybackEvent.class, playbackParser, playbackRouters);
        // Only the playback bridge is an ErrorEventBridge, and its pendingErrors field is filled
        // after construction. Later reads of SdkListHelper.primary cast to this type.
        errorEventBridge.pendingErrors = pendingErrors;
        HandlerDispatcher dispatcher6 = new HandlerDispatcher(1, handler);
        HandlerDispatcher dispatcher7 = new HandlerDispatcher(1, handler);
        HandlerDispatcher[] audioDispatchers = {dispatcher6, dispatcher7};
        PlayerEventParser audioParser = new PlayerEventParser(1);
        JsEventBridge jsEventBridge3 = new JsEventBridge(new Handler(), handler, webView, "AudioEventHandler", AudioEvent.class, audioParser, audioDispatchers);
        HandlerDispatcher dispatcher8 = new HandlerDispatcher(2, handler);
        HandlerDispatcher dispatcher9 = new HandlerDispatcher(2, handler);
        HandlerDispatcher[] bufferDispatchers = {dispatcher8, dispatcher9};
        PlayerEventParser bufferParser = new PlayerEventParser(2);
        JsEventBridge jsEventBridge4 = new JsEventBridge(new Handler(), handler, webView, "BufferEventHandler", BufferEventType.class, bufferParser, bufferDispatchers);
        HandlerDispatcher dispatcher10 = new HandlerDispatcher(3, handler);
        HandlerDispatcher dispatcher11 = new HandlerDispatcher(3, handler);
        HandlerDispatcher[] captionsDispatchers = {dispatcher10, dispatcher11};
        PlayerEventParser captionsParser = new PlayerEventParser(3);
        JsEventBridge jsEventBridge5 = new JsEventBridge(new Handler(), handler, webView, "CaptionsEventHandler", CaptionsEvent.class, captionsParser, captionsDispatchers);
        HandlerDispatcher dispatcher12 = new HandlerDispatcher(5, handler);
        HandlerDispatcher dispatcher13 = new HandlerDispatcher(5, handler);
        HandlerDispatcher[] controlsDispatchers = {dispatcher12, dispatcher13};
        PlayerEventParser controlsParser = new PlayerEventParser(5);
        JsEventBridge jsEventBridge6 = new JsEventBridge(new Handler(), handler, webView, "ControlsEventHandler", ControlsEvent.class, controlsParser, controlsDispatchers);
        EventRouter eventRouter6 = new EventRouter(handler, dispatcher4, dispatcher2, 0);
        EventRouter eventRouter7 = new EventRouter(handler, dispatcher4, dispatcher2, 0);
        EventRouter[] metadataRouters = {eventRouter6, eventRouter7};
        PlayerEventParser metadataParser = new PlayerEventParser(7);
        MetadataEventBridge metadataEventBridge = new MetadataEventBridge(new Handler(), handler, webView, "MetadataEventHandler", MetaEvent.class, metadataParser, metadataRouters);
        HandlerDispatcher dispatcher14 = new HandlerDispatcher(10, handler);
        HandlerDispatcher dispatcher15 = new HandlerDispatcher(10, handler);
        HandlerDispatcher[] qualityDispatchers = {dispatcher14, dispatcher15};
        PlayerEventParser qualityParser = new PlayerEventParser(10);
        PlaylistEventBridge playlistEventBridge = new PlaylistEventBridge(new Handler(), handler, webView, "QualityEventHandler", LevelsEvent.class, qualityParser, qualityDispatchers);
        HandlerDispatcher relatedDispatcher = new HandlerDispatcher(11, handler);
        HandlerDispatcher relatedDispatcher2 = new HandlerDispatcher(11, handler);
        HandlerDispatcher[] relatedDispatchers = {relatedDispatcher, relatedDispatcher2};
        t_2 relatedParserFactory = AppUtils.createJwParser();
        PlaybackActionHandler relatedParser = new PlaybackActionHandler(1);
        relatedParser.factory = relatedParserFactory;
        RelatedEventBridge relatedEventBridge = new RelatedEventBridge(new Handler(), handler, webView, relatedParser, relatedDispatchers);
        HandlerDispatcher dispatcher16 = new HandlerDispatcher(8, handler);
        HandlerDispatcher dispatcher17 = new HandlerDispatcher(8, handler);
        HandlerDispatcher[] pipDispatchers = {dispatcher16, dispatcher17};
        PlayerEventParser pipParser = new PlayerEventParser(8);
        JsEventBridge jsEventBridge8 = new JsEventBridge(new Handler(), handler, webView, "PipEventHandler", app.player.event.LifecycleEvent.class, pipParser, pipDispatchers);
        EventRouter eventRouter4 = new EventRouter(handler, dispatcher4, dispatcher2, 2);
        EventRouter eventRouter5 = new EventRouter(handler, dispatcher4, dispatcher2, 2);
        EventRouter[] seekRouters = {eventRouter4, eventRouter5};
        PlayerEventParser seekParser = new PlayerEventParser(12);
        JsEventBridge jsEventBridge9 = new JsEventBridge(new Handler(), handler, webView, "SeekEventHandler", SeekEvent.class, seekParser, seekRouters);
        // The viewability pair uses ToggleEventRouter, which is built from the handler alone and
        // holds no other dispatcher.
        ToggleEventRouter toggleEventRouter = new ToggleEventRouter(handler);
        ToggleEventRouter toggleEventRouter2 = new ToggleEventRouter(handler);
        ToggleEventRouter[] viewabilityRouters = {toggleEventRouter, toggleEventRouter2};
        PlayerEventParser viewabilityParser = new PlayerEventParser(13);
        JsEventBridge jsEventBridge10 = new JsEventBridge(new Handler(), handler, webView, "ViewabilityEventHandler", RepeatMode.class, viewabilityParser, viewabilityRouters);
        HandlerDispatcher dispatcher20 = new HandlerDispatcher(13, handler);
        HandlerDispatcher dispatcher21 = new HandlerDispatcher(13, handler);
        HandlerDispatcher[] volumeDispatchers = {dispatcher20, dispatcher21};
        PlayerEventParser volumeParser = new PlayerEventParser(14);
        JsEventBridge jsEventBridge11 = new JsEventBridge(new Handler(), handler, webView, "VolumeEventHandler", VolumeEvent.class, volumeParser, volumeDispatchers);
        HandlerDispatcher dispatcher22 = new HandlerDispatcher(6, handler);
        HandlerDispatcher dispatcher23 = new HandlerDispatcher(6, handler);
        HandlerDispatcher[] generalDispatchers = {dispatcher22, dispatcher23};
        PlayerEventParser generalParser = new PlayerEventParser(6);
        JsEventBridge jsEventBridge12 = new JsEventBridge(new Handler(), handler, webView, "GeneralEventHandler", SetupEvent.class, generalParser, generalDispatchers);
        HandlerDispatcher dispatcher24 = new HandlerDispatcher(12, handler);
        HandlerDispatcher dispatcher25 = new HandlerDispatcher(12, handler);
        HandlerDispatcher[] resizeDispatchers = {dispatcher24, dispatcher25};
        PlayerEventParser resizeParser = new PlayerEventParser(11);
        JsEventBridge jsEventBridge13 = new JsEventBridge(new Handler(), handler, webView, "ResizeEventHandler", ControlMode.class, resizeParser, resizeDispatchers);
        HandlerDispatcher dispatcher26 = new HandlerDispatcher(4, handler);
        HandlerDispatcher dispatcher27 = new HandlerDispatcher(4, handler);
        HandlerDispatcher[] castDispatchers = {dispatcher26, dispatcher27};
        PlayerEventParser castParser = new PlayerEventParser(4);
        JsEventBridge jsEventBridge14 = new JsEventBridge(new Handler(), handler, webView, "CastEventHandler", AudioEventType.class, castParser, castDispatchers);
        // Receives all seventeen bridges in a fixed order together with readyListeners. Its
        // eventHandlers list is walked later to concatenate the page scripts, and its primary
        // field is read back several times as the playback ErrorEventBridge.
        SdkListHelper sdkListHelper = new SdkListHelper(jsEventBridge, jsEventBridge2, errorEventBridge, jsEventBridge3, jsEventBridge4, jsEventBridge5, jsEventBridge6, metadataEventBridge, playlistEventBridge, relatedEventBridge, jsEventBridge8, jsEventBridge9, jsEventBridge10, jsEventBridge11, jsEventBridge12, jsEventBridge13, jsEventBridge14, readyListeners);
        // Collects the first element of every pair, while playerConfig2 takes the second elements
        // in the same argument positions. Those positions have to stay aligned: fields such as
        // seek, playback and viewability are read from each config by name, and a swapped argument
        // would send one side's events to the other side's listeners.
        PlayerConfig playerConfig = new PlayerConfig(dispatcher2, dispatcher4, eventRouter2, dispatcher6, dispatcher8, dispatcher10, dispatcher12, eventRouter6, dispatcher14, relatedDispatcher, dispatcher16, eventRouter4, toggleEventRouter, dispatcher20, dispatcher22, dispatcher24,
                dispatcher26);
        // Typed aliases for primary-side dispatchers. The registrations below use them
        // interchangeably with fields read from playerConfig.
        ListenerRegistry seekRegistry = eventRouter4;
        ListenerRegistry volumeRegistry = dispatcher20;
        PlayerConfig playerConfig2 = new PlayerConfig(dispatcher3, dispatcher5, eventRouter3, dispatcher7, dispatcher9, dispatcher11, dispatcher13, eventRouter7, dispatcher15, relatedDispatcher2, dispatcher17, eventRouter5, toggleEventRouter2, dispatcher21, dispatcher23, dispatcher25,
                dispatcher27);
        ListenerRegistry generalRegistry = dispatcher22;
        ListenerRegistry resizeRegistry = dispatcher24;
        ListenerRegistry castRegistry = dispatcher26;
        // Receives SdkListHelper and both configs. Its fields b, c and d are later cast back to
        // SdkListHelper and to the primary and secondary PlayerConfig, so those casts rely on the
        // objects passed here.
        com.lansano.otpublishers.headless.Internal.Network.f_2 eventBus = new com.lansano.otpublishers.headless.Internal.Network.f_2(14,
                sdkListHelper, playerConfig, playerConfig2, false);
        // The listener sets are CopyOnWriteArraySet instances, so a listener can add or remove
        // itself while the set is being iterated without throwing, and registering the same
        // listener twice keeps one entry.
        ArgsBuilder argsBuilder = new ArgsBuilder('\0', 24);
        argsBuilder.listeners = new CopyOnWriteArraySet<>();
        ListenerHolder listenerHolder = new ListenerHolder();
        listenerHolder.listeners = new CopyOnWriteArraySet<>();
        // Added first, so listenerHolder hears onPlayerReady before every listener added later.
        readyListeners.add(listenerHolder);
        ExoPlayerSettingImpl exoPlayerSettingImpl = new ExoPlayerSettingImpl();
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.tasks = new ArrayList<>();
        ControlsContainerView controlsContainer = jwPlayerView.getControlsContainer();
        Lifecycle lifecycle = lifecycleOwner.getLifecycle();
        // Wraps the owner's Lifecycle. SetupLifecycleObserver is registered for both ON_CREATE and
        // ON_DESTROY, and many later components subscribe to ON_DESTROY through this same
        // dispatcher.
        LifecycleEventDispatcher lifecycleDispatcher = new LifecycleEventDispatcher(lifecycle);
        SetupLifecycleObserver setupObserver = new SetupLifecycleObserver();
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_CREATE, setupObserver);
        LifecycleEvent onDestroy = LifecycleEvent.ON_DESTROY;
        lifecycleDispatcher.addObserver(onDestroy, setupObserver);
        FragmentCallbacks fragmentCallbacks = new FragmentCallbacks(21, false);
        fragmentCallbacks.target = trigger;
        // Casts SdkListHelper.primary to the playback bridge; if that field held any other type, a
        // ClassCastException would be thrown here.
        ErrorEventBridge playbackBridge = (ErrorEventBridge) sdkListHelper.primary;
        RelatedPlaylist relatedPlaylist = new RelatedPlaylist(context, eventRouter2, dispatcher4, playbackBridge, fragmentCallbacks);
        com.longtailvideo.jwplayer.f.b_2 playerHost = new com.longtailvideo.jwplayer.f.b_2();
        // Assembly is only allowed on the main thread. On any other thread this throws
        // IllegalStateException after the bridges above have already been built, and nothing later
        // in the method runs.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method must be called from the main thread!");
        }
        PlaylistEvent playlistItem = PlaylistEvent.PLAYLIST_ITEM;
        // metricsReporter listens on the primary side for playlist items and setup errors, using
        // the same event constants that PlayerModel registers for below.
        dispatcher4.addListener(playlistItem, metricsReporter);
        SetupEvent setupError = SetupEvent.SETUP_ERROR;
        generalRegistry.addListener(setupError, metricsReporter);
        // PlayerModel holds the player state that later components read. It starts from these
        // defaults and only changes once the events it is registered for below arrive.
        PlayerModel playerModel = new PlayerModel();
        playerModel.stateCode = 1;
        playerModel.volume = 100;
        playerModel.playbackRate = 1.0;
        playerModel.config = setupConfig;
        // config.mute is a nullable Boolean, so null is mapped to false before unboxing, which
        // avoids a NullPointerException. For example, mute null leaves muted false and volume 100,
        // while mute TRUE sets muted and drops volume to 0.
        Boolean mute = playerModel.config.mute;
        boolean muted;
        if (mute != null) {
            muted = mute;
        } else {
            muted = false;
        }
        playerModel.muted = muted;
        // A muted start begins at volume 0
        if (muted) {
            playerModel.volume = 0;
        }
        PlaybackEvent buffer = PlaybackEvent.BUFFER;
        ListenerRegistry playbackRegistry = playerConfig.playback;
        // Each addListener call pairs one event constant with the model on one primary registry.
        // Events not registered here, such as SEEK or PLAYLIST_COMPLETE, never reach PlayerModel.
        playbackRegistry.addListener(buffer, playerModel);
        CaptionsEvent captionsList = CaptionsEvent.CAPTIONS_LIST;
        ListenerRegistry captionsRegistry = playerConfig.captions;
        captionsRegistry.addListener(captionsList, playerModel);
        captionsRegistry.addListener(CaptionsEvent.CAPTIONS_CHANGED, playerModel);
        // resizeRegistry, seekRegistry, volumeRegistry and castRegistry are the primary-side
        // aliases set above, so the model hears only primary events.
        resizeRegistry.addListener(ControlMode.FULLSCREEN, playerModel);
        PlaybackEvent idle = PlaybackEvent.IDLE;
        playbackRegistry.addListener(idle, playerModel);
        PlaybackEvent pause = PlaybackEvent.PAUSE;
        playbackRegistry.addListener(pause, playerModel);
        PlaybackEvent play = PlaybackEvent.PLAY;
        playbackRegistry.addListener(play, playerModel);
        PlaybackEvent complete = PlaybackEvent.COMPLETE;
        playbackRegistry.addListener(complete, playerModel);
        PlaybackEvent error = PlaybackEvent.ERROR;
        playbackRegistry.addListener(error, playerModel);
        generalRegistry.addListener(setupError, playerModel);
        ListenerRegistry playlistRegistry = playerConfig.playlist;
        playlistRegistry.addListener(playlistItem, playerModel);
        playlistRegistry.addListener(PlaylistEvent.PLAYLIST, playerModel);
        seekRegistry.addListener(SeekEvent.TIME, playerModel);
        seekRegistry.addListener(SeekEvent.SEEKED, playerModel);
        LevelsEvent levels = LevelsEvent.LEVELS;
        ListenerRegistry qualityRegistry = playerConfig.quality;
        qualityRegistry.addListener(levels, playerModel);
        qualityRegistry.addListener(LevelsEvent.VISUAL_QUALITY, playerModel);
        AudioEvent audioTracks = AudioEvent.AUDIO_TRACKS;
        ListenerRegistry audioRegistry = playerConfig.audio;
        audioRegistry.addListener(audioTracks, playerModel);
        audioRegistry.addListener(AudioEvent.AUDIO_TRACK_CHANGED, playerModel);
        volumeRegistry.addListener(VolumeEvent.MUTE, playerModel);
        volumeRegistry.addListener(VolumeEvent.VOLUME, playerModel);
        playbackRegistry.addListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, playerModel);
        ControlsEvent controlbarVisibility = ControlsEvent.CONTROLBAR_VISIBILITY;
        playerConfig.controls.addListener(controlbarVisibility, playerModel);
        BufferEventType bufferChange = BufferEventType.BUFFER_CHANGE;
        playerConfig.buffer.addListener(bufferChange, playerModel);
        qualityRegistry.addListener(LevelsEvent.LEVELS_CHANGED, playerModel);
        AdEvent2 adPlay = AdEvent2.AD_PLAY;
        ListenerRegistry advertisingRegistry = playerConfig.advertising;
        advertisingRegistry.addListener(adPlay, playerModel);
        advertisingRegistry.addListener(AdEvent2.AD_PAUSE, playerModel);
        advertisingRegistry.addListener(AdEvent2.AD_COMPLETE, playerModel);
        advertisingRegistry.addListener(AdEvent2.AD_TIME, playerModel);
        AdEvent2 adBreakEnd = AdEvent2.AD_BREAK_END;
        advertisingRegistry.addListener(adBreakEnd, playerModel);
        advertisingRegistry.addListener(AdEvent2.AD_IMPRESSION, playerModel);
        castRegistry.addListener(AudioEventType.CAST, playerModel);
        // Starts not fullscreen. Its fullscreenHandler is filled only at the end, and only when no
        // handler is set and the context is an Activity.
        FullscreenHolder fullscreenHolder = new FullscreenHolder(2);
        fullscreenHolder.fullscreen = false;
        fullscreenHolder.handler = handler;
        ContextTask contextTask = new ContextTask(context, 1);
        com.lansano.otpublishers.headless.Internal.Helper.d_2 contextHelper = new com.lansano.otpublishers.headless.Internal.Helper.d_2(context);
        PromiseBridge promiseBridge2 = new PromiseBridge(scriptRunner);
        // A second MultiHandler wraps its own PromiseBridge. Later, PlayerController's
        // scriptHandler.delegate is cast to PromiseBridge, which relies on the controller exposing
        // this wrapped bridge.
        MultiHandler multiHandler2 = new MultiHandler(10, scriptRunner, promiseBridge2);
        h_2 apiHelper = new h_2();
        com.longtailvideo.jwplayer.f.c.a_2 providerApi = new com.longtailvideo.jwplayer.f.c.a_2(scriptRunner, apiHelper);
        com.longtailvideo.jwplayer.f.c.d_2 castProviderHelper = new com.longtailvideo.jwplayer.f.c.d_2();
        i_2 multiHandlerDelegate = new i_2(multiHandler2, 28);
        // From here on, the primary registries are read back from eventBus rather than from the
        // local playerConfig. This relies on eventBus returning the configs that were passed to
        // it.
        PlayerConfig primaryConfig = (PlayerConfig) eventBus.c;
        EventRouter playbackRouter = primaryConfig.playback;
        HandlerDispatcher advertisingDispatcher = primaryConfig.advertising;
        PlaybackContextListener contextListener = new PlaybackContextListener();
        contextListener.context = context;
        // The context listener hears the ad BEFORE_PLAY event and the playback complete and pause
        // events on the primary side.
        advertisingDispatcher.addListener(AdEvent2.BEFORE_PLAY, contextListener);
        playbackRouter.addListener(complete, contextListener);
        playbackRouter.addListener(pause, contextListener);
        ScriptEvaluator scriptEvaluator = new ScriptEvaluator(scriptRunner);
        PlayerCommandSender commandSender = new PlayerCommandSender(scriptRunner, 0);
        // The model test is computed once and reused both for the cast gate and for every
        // PlayerInstance.
        boolean isAftModel = model.startsWith("AFT");
        // Repeats the module probe. Because the enum flag is cached once true, this usually skips
        // the lookup, and castAvailable2 then depends on a fresh call to f_2.a.
        if (!chromecast.enabled) {
            chromecast.enabled = TextFormatter.isModuleAvailable("com.jwplayer.modules.ChromecastModuleIndicator");
        }
        boolean castAvailable2;
        if (chromecast.enabled) {
            new f_2();
            castAvailable2 = f_2.a(context);
        } else {
            castAvailable2 = false;
        }
        PlayerConfig secondaryConfig = (PlayerConfig) eventBus.d;
        EventRouter seekRouter = primaryConfig.seek;
        HandlerDispatcher generalDispatcher = primaryConfig.general;
        EventRouter secondarySeekRouter = secondaryConfig.seek;
        com.jwplayer.a.g_2 castController;
        // The cast objects use castContext and mediaRouter, which were fetched earlier only under
        // the same model test and an availability check computed the same way.
        if (!isAftModel && castAvailable2) {
            com.jwplayer.a.a_2 castScripts = new com.jwplayer.a.a_2(scriptRunner);
            com.jwplayer.a.h_2 castSessionHandler = new com.jwplayer.a.h_2(castContext, mediaRouter, castScripts, handler, lifecycleDispatcher, generalDispatcher,
                    castProviderHelper, webView);
            com.jwplayer.a.i_2 castProvider = new com.jwplayer.a.i_2(castContext, castScripts, handler, AppUtils.createJwParser(),
                    new com.jwplayer.a.d_2(new h_2()), seekRouter, secondarySeekRouter, advertisingDispatcher, dispatcher, playbackRouter, providerApi, webView,
                    playerHost);
            // The cast provider joins readyListeners, so it receives onPlayerReady along with the
            // other internal listeners.
            readyListeners.add(castProvider);
            castController = new com.jwplayer.a.g_2(castProvider, castSessionHandler);
        } else {
            castController = null;
        }
        SharedSettings sharedSettings = com.bumptech.glide.c_2.A();
        SdkListHelper handlerSet = (SdkListHelper) eventBus.b;
        // Sets the web view background to color value 0, which in Android's ARGB encoding is fully
        // transparent.
        webView.setBackgroundColor(0);
        // These steps run only after the current main-thread message finishes, so they run after
        // assemble returns and strictly in the order posted. The listeners registered later in
        // this method are therefore in place before any of them executes.
        handler.post(new WebViewSetupStep(webView, 0));
        handler.post(new WebViewSetupStep(webView, 1));
        handler.post(new WebViewContextStep(0, webView, context));
        handler.post(new WebViewSetupStep(webView, 2));
        handler.post(new WebViewSetupStep(webView, 3));
        handler.post(new WebViewSetupStep(webView, 4));
        handler.post(new WebViewSetupStep(webView, 5));
        ErrorEventBridge playbackBridge2 = (ErrorEventBridge) handlerSet.primary;
        // Posted after the six setup steps and the context step. It receives eventBus and the
        // playback bridge read back from SdkListHelper.
        handler.post(new AdScriptTask(webView, 2, eventBus, playbackBridge2));
        new WebViewConfigurator(context, webView, handler, scriptRunner);
        JsInterfaceRegistry interfaceRegistry = new JsInterfaceRegistry();
        interfaceRegistry.handler = handler;
        // Both name sets start empty and are filled as interfaces are queued and registered on the
        // shared handler.
        interfaceRegistry.pendingNames = new HashSet<>();
        interfaceRegistry.registeredNames = new HashSet<>();
        handler.post(new androidx.media3.exoplayer.audio.g_2(3, interfaceRegistry, webView));
        NoopCallback noopCallback = new NoopCallback(8);
        ArrayList eventHandlers = (ArrayList) handlerSet.eventHandlers;
        StringBuilder builder = new StringBuilder();
        // Concatenates each bridge's script in eventHandlers order with no separator. Two bridges
        // returning "A;" and "B;" give "A;B;", and an empty list gives "".
        for (EventBridge bridge : (ArrayList<EventBridge>) eventHandlers) {
            builder.append(bridge.getScript());
        }
        String handlerScripts = builder.toString();
        ArrayList pathPairs = new ArrayList<>();
        AssetLoader assetLoader = new AssetLoader(context);
        // Only one prefix is mapped, "/assets/" to AssetLoader. Each pair becomes one PathHandler,
        // so serving another prefix needs only another ValuePair.
        pathPairs.add(new ValuePair("/assets/", assetLoader));
        ArrayList pathHandlers = new ArrayList<>();
        for (ValuePair pair : (ArrayList<ValuePair>) pathPairs) {
            String path = (String) pair.first;
            AssetLoader loader = (AssetLoader) pair.second;
            pathHandlers.add(new PathHandler(path, loader));
        }
        TaskQueue pathHandlerQueue = new TaskQueue();
        pathHandlerQueue.tasks = pathHandlers;
        // The web view client receives the path handlers, metricsReporter and the concatenated
        // bridge scripts. It is then posted so it is attached to the web view after the setup
        // steps above.
        com.longtailvideo.jwplayer.f.d.c_2 webViewClient = new com.longtailvideo.jwplayer.f.d.c_2(context, pathHandlerQueue, metricsReporter, handlerScripts);
        handler.post(new androidx.media3.exoplayer.audio.g_2(29, webView, webViewClient));
        SetupEventHolder setupHolder = new SetupEventHolder();
        // setupEvent starts null and the holder listens for SETUP on the primary general
        // dispatcher. The same holder is shared by every PlayerInstance and by the IMA manager.
        setupHolder.setupEvent = null;
        SetupEvent setup = SetupEvent.SETUP;
        generalDispatcher.addListener(setup, setupHolder);
        // Three player instances are created up front for the provider pool
        ArrayList players = new ArrayList<>(3);
        // Each instance receives the same shared objects, and PlayerSlotBinder gives it slot index
        // 0, 1 or 2. ProviderPool receives the three instances in that index order.
        for (int i = 0; i < 3; i++) {
            PlayerInstance player = PlayerInstanceFactory.create(lifecycleDispatcher, handler, context, jwPlayerView, exoPlayerSettingImpl, eventBus, playerModel, listenerHolder, metricsReporter, argsBuilder, isAftModel, readyListeners, multiHandlerDelegate,
                    setupHolder, dispatcher, providerApi, contextBinding);
            new PlayerSlotBinder(handler, player, i, webView);
            players.add(player);
        }
        ProviderPool providerPool = new ProviderPool(players, handler, webView);
        PlayerInstanceFactory.create(lifecycleDispatcher, handler, context, jwPlayerView, exoPlayerSettingImpl, eventBus, playerModel, listenerHolder, metricsReporter, argsBuilder, isAftModel, readyListeners, multiHandlerDelegate, setupHolder, dispatcher, providerApi, contextBinding);
        // The SDK version string is built by concatenation, and sdkVersion2 below is built the
        // same way, so analytics and DeviceInfo report the same value.
        String sdkVersion = "4.18.4+" + String.valueOf(Integer.valueOf(1));
        Context applicationContext2 = context.getApplicationContext();
        HandlerDispatcher volumeDispatcher = primaryConfig.volume;
        HandlerDispatcher resizeDispatcher = primaryConfig.resize;
        AnalyticsObserver analyticsObserver = new AnalyticsObserver();
        // sharedStore is a static field fetched lazily, so the first assembly in the process
        // fetches it and later assemblies reuse it.
        if (SetupLifecycleObserver.sharedStore == null) {
            SetupLifecycleObserver.sharedStore = FeedCallbacks.getStore(context);
        }
        analyticsObserver.store = SetupLifecycleObserver.sharedStore;
        lifecycleDispatcher.addObserver(onDestroy, analyticsObserver);
        TaskQueue analyticsQueue = new TaskQueue();
        analyticsQueue.tasks = new ArrayList<>();
        // AnalyticsSession gets its own empty queue plus the shared taskQueue, along with the
        // primary advertising, volume, resize and general dispatchers.
        new AnalyticsSession(jwPlayerView, sdkVersion, applicationContext2, advertisingDispatcher, volumeDispatcher, resizeDispatcher, generalDispatcher, analyticsObserver, lifecycleDispatcher, analyticsQueue, taskQueue);
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // If the package lookup throws NameNotFoundException, the stack trace is printed,
        // applicationInfo becomes null and appName falls back to "Unknown".
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationInfo = null;
        }
        String appName = applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo).toString() : "Unknown";
        String packageName = context.getPackageName();
        String sdkVersion2 = "4.18.4+" + String.valueOf(Integer.valueOf(1));
        String deviceModel = Build.MODEL;
        // Any model starting with "AFT" gets 6. A model starting with "KF" gets 8 if it ends with
        // "WI" or "WA" and 1 otherwise, so "KFXWI" gives 8 and "KFX" gives 1. Any other model gets
        // 8 only when it exactly equals one of the three listed names, so "ABC1" gives 1.
        int deviceType = deviceModel.startsWith("AFT") ? 6
                : (deviceModel.startsWith("KF") ? !deviceModel.endsWith("WI") && !deviceModel.endsWith("WA")
                : !deviceModel.equals("Kindle Fire") && !deviceModel.equals("KFOT") && !deviceModel.equals("KFTT")) ? 1 : 8;
        // Both system services are looked up by string name and cast directly, and both flags are
        // read once at assembly time.
        boolean captionsEnabled = ((CaptioningManager) context.getSystemService("captioning")).isEnabled();
        boolean touchExplorationEnabled = ((AccessibilityManager) context.getSystemService("accessibility"))
                .isTouchExplorationEnabled();
        // The argument 1 matches MediaCodecList.ALL_CODECS, so the list is not limited to the
        // regular codec set.
        MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
        // Comma-separated list of all codec names
        String codecs = "";
        // A comma follows every name except the last. For names a, b and c, the string goes from
        // "a," to "a,b," to "a,b,c". With no codecs the loop never runs and codecs stays "".
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo info = codecInfos[i];
            if (i != codecInfos.length - 1) {
                codecs = StringHelper.builderOf(codecs).append(info.getName()).append(",").toString();
            } else {
                codecs = StringHelper.builderOf(codecs).append(info.getName()).toString();
            }
        }
        // This single DeviceInfo is shared by PlayerController and deviceReporter.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.appName = appName;
        deviceInfo.packageName = packageName;
        deviceInfo.sdkVersion = sdkVersion2;
        deviceInfo.captionsEnabled = captionsEnabled;
        deviceInfo.touchExplorationEnabled = touchExplorationEnabled;
        deviceInfo.codecs = codecs;
        deviceInfo.deviceType = deviceType;
        // PlaybackFacade receives castController, which is null whenever the cast branch above was
        // skipped.
        PlaybackFacade playbackFacade = new PlaybackFacade(scriptRunner, playerModel, castController, relatedPlaylist);
        HandlerDispatcher playlistDispatcher = primaryConfig.playlist;
        HandlerDispatcher castDispatcher = primaryConfig.cast;
        HandlerDispatcher secondaryResizeDispatcher = secondaryConfig.resize;
        // PlayerController receives both the primary and secondary resize dispatchers along with
        // most shared objects. Its model, providerPool, castController, scriptHandler and
        // fullscreenHolder fields are read back further down.
        PlayerController playerController = new PlayerController(context, lifecycleDispatcher, handler, webView, jwPlayerView, setupConfig, playbackRouter, playlistDispatcher, generalDispatcher, castDispatcher, resizeDispatcher, secondaryResizeDispatcher, playerModel, fullscreenHolder, deviceInfo, commandSender,
                metricsReporter, contextTask, contextHelper, scriptRunner, multiHandler2, sharedSettings, interfaceRegistry, controlsContainer, relatedPlaylist, castController, providerPool, playbackFacade);
        OverlayController overlayController = new OverlayController(context, jwPlayerView, handler, playerModel);
        PlayerViewBinder viewBinder = new PlayerViewBinder(context, lifecycleDispatcher, jwPlayerView, handler, playerModel, exoPlayerSettingImpl, advertisingDispatcher, primaryConfig.controls, resizeDispatcher, overlayController, metricsReporter.metrics,
                contextBinding);
        // Uses the same cached enum-flag probe as the cast module, keyed on a different indicator
        // class name.
        AdPlatform ima = AdPlatform.IMA;
        if (!ima.enabled) {
            ima.enabled = TextFormatter.isModuleAvailable("com.jwplayer.modules.ImaModuleIndicator");
        }
        boolean imaAvailable = ima.enabled;
        ToggleEventRouter viewabilityRouter = primaryConfig.viewability;
        // When the IMA module is absent, neither ad manager is created. Their references are not
        // kept in local variables or passed to the hub.
        if (imaAvailable) {
            FragmentCallbackHolder providerCallbacks = new FragmentCallbackHolder(providerPool, 25);
            MediaSupport mediaSupport2 = new MediaSupport(10);
            CallbackStub callbackStub = new CallbackStub(9);
            int sdkInt = Build.VERSION.SDK_INT;
            AdContainerInfo containerInfo = new AdContainerInfo(viewGroup, sdkInt);
            ImaSdkFactory imaSdkFactory = ImaSdkFactory.getInstance();
            new ImaAdManager(context, lifecycleDispatcher, webView, handler, scriptRunner, viewGroup, providerCallbacks, containerInfo, viewBinder, playerController, playerModel, viewabilityRouter, advertisingDispatcher, mediaSupport2, callbackStub, imaSdkFactory,
                    setupHolder, scriptEvaluator);
            EmptyCallback emptyCallback = new EmptyCallback(10);
            new InstreamAdManager(viewGroup, webView, handler, context, lifecycleDispatcher, playerController, playbackFacade, scriptRunner, playbackRouter, playlistDispatcher, seekRouter, taskQueue, providerPool, emptyCallback, generalDispatcher, scriptEvaluator);
        }
        // Built whether or not the IMA module is present.
        new ModuleBinder(webView, playerController, playbackFacade, advertisingDispatcher, generalDispatcher);
        DefaultCallback defaultCallback = new DefaultCallback(18);
        com.lansano.otpublishers.headless.Internal.Helper.f_2 reportHelper = new com.lansano.otpublishers.headless.Internal.Helper.f_2();
        // deviceReporter receives the web view, the shared DeviceInfo and the callbacks, and is
        // handed to the hub.
        com.lansano.otpublishers.headless.Internal.Network.f_2 deviceReporter = new com.lansano.otpublishers.headless.Internal.Network.f_2(context,
                webView, noopCallback, deviceInfo, defaultCallback, reportHelper);
        com.lansano.otpublishers.headless.Internal.Helper.d_2 contextHelper2 = new com.lansano.otpublishers.headless.Internal.Helper.d_2(context);
        PlayerCommandSender commandSender2 = new PlayerCommandSender(scriptRunner, 1);
        // Reads the model, pool and cast controller from the controller's own fields, so the
        // components below use whatever the controller holds.
        PlayerModel controllerModel = playerController.model;
        PlayerStateQuery stateQuery = new PlayerStateQuery(scriptRunner, controllerModel);
        ProviderPool controllerPool = playerController.providerPool;
        com.jwplayer.a.g_2 controllerCast = playerController.castController;
        ProviderSelector providerSelector = new ProviderSelector(controllerPool, controllerCast);
        t_2 commandFactory = AppUtils.createJwParser();
        // Casts the controller's script handler delegate to PromiseBridge; a different delegate
        // type would throw ClassCastException here.
        PromiseBridge controllerBridge = (PromiseBridge) playerController.scriptHandler.delegate;
        JsCommandSender jsCommandSender = new JsCommandSender(handler, webView, controllerBridge, commandFactory);
        ScriptEvaluator scriptEvaluator2 = new ScriptEvaluator(scriptRunner);
        ViewabilityTracker viewabilityTracker = new ViewabilityTracker(lifecycleDispatcher, jwPlayerView, scriptEvaluator2, generalDispatcher, advertisingDispatcher);
        PlaybackSessionTracker sessionTracker = new PlaybackSessionTracker();
        // Starts empty and not started. It listens for play, playlist item and seek on the primary
        // side, and then joins readyListeners.
        sessionTracker.entries = new HashMap<>();
        sessionTracker.started = false;
        sessionTracker.events = new ArrayList<>();
        sessionTracker.listeners = new CopyOnWriteArraySet<>();
        playbackRouter.addListener(play, sessionTracker);
        playlistDispatcher.addListener(playlistItem, sessionTracker);
        seekRouter.addListener(SeekEvent.SEEK, sessionTracker);
        sessionTracker.providerPool = providerPool;
        readyListeners.add(sessionTracker);
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
        ControlsTimeoutController timeoutController = new ControlsTimeoutController();
        // Starts inactive with no listeners, and is bound to the primary playback, playlist,
        // advertising and cast registries.
        timeoutController.active = false;
        timeoutController.listeners = new ArrayList<>();
        timeoutController.handler = handler;
        timeoutController.playbackRouter = playbackRouter;
        timeoutController.playlistDispatcher = playlistDispatcher;
        timeoutController.advertisingDispatcher = advertisingDispatcher;
        timeoutController.castDispatcher = castDispatcher;
        timeoutController.accessibilityManager = accessibilityManager;
        // The static default is replaced by the system's recommended timeout, which can be longer
        // when the user has set an accessibility timeout. Because the field is static, every
        // timeout controller sees the new value.
        ControlsTimeoutController.timeoutMillis = accessibilityManager.getRecommendedTimeoutMillis(ControlsTimeoutController.timeoutMillis, 5);
        lifecycleDispatcher.addObserver(onDestroy, timeoutController);
        // The current accessibility state is pushed in before the change listener is registered,
        // so the controller starts correct and later changes arrive through the listener.
        timeoutController.onAccessibilityStateChanged(accessibilityManager.isEnabled());
        accessibilityManager.addAccessibilityStateChangeListener(timeoutController);
        // The controller reacts to play, error, pause and idle, to playlist completion, to ad
        // break start and end, and to cast events.
        playbackRouter.addListener(play, timeoutController);
        playbackRouter.addListener(error, timeoutController);
        playbackRouter.addListener(pause, timeoutController);
        playbackRouter.addListener(idle, timeoutController);
        PlaylistEvent playlistComplete = PlaylistEvent.PLAYLIST_COMPLETE;
        playlistDispatcher.addListener(playlistComplete, timeoutController);
        AdEvent2 adBreakStart = AdEvent2.AD_BREAK_START;
        advertisingDispatcher.addListener(adBreakStart, timeoutController);
        advertisingDispatcher.addListener(adBreakEnd, timeoutController);
        castDispatcher.addListener(AudioEventType.CAST, timeoutController);
        CopyOnWriteArraySet trackedRouters = viewabilityTracker.routers;
        // Both the primary and secondary viewability routers go into the tracker's set; because it
        // is a set, adding the same router twice keeps one entry.
        trackedRouters.add(viewabilityRouter);
        ToggleEventRouter secondaryViewabilityRouter = secondaryConfig.viewability;
        trackedRouters.add(secondaryViewabilityRouter);
        PlayerStateObserver stateObserver = new PlayerStateObserver();
        (stateObserver.stateData = new MutableLiveData()).setValue(PlayerStateValue.UNSET);
        // stateObserver listens for setup and setup error, for the playback states including
        // buffer, for playlist item and completion, and for ad break start and end.
        generalDispatcher.addListener(setupError, stateObserver);
        generalDispatcher.addListener(setup, stateObserver);
        playbackRouter.addListener(error, stateObserver);
        playbackRouter.addListener(play, stateObserver);
        playbackRouter.addListener(pause, stateObserver);
        playbackRouter.addListener(idle, stateObserver);
        playbackRouter.addListener(buffer, stateObserver);
        playlistDispatcher.addListener(playlistItem, stateObserver);
        playlistDispatcher.addListener(playlistComplete, stateObserver);
        advertisingDispatcher.addListener(adBreakStart, stateObserver);
        advertisingDispatcher.addListener(adBreakEnd, stateObserver);
        PlaylistWatcher playlistWatcher = new PlaylistWatcher(context, playlistDispatcher);
        // Same lazy fetch as above, so here it normally finds the store already set.
        if (SetupLifecycleObserver.sharedStore == null) {
            SetupLifecycleObserver.sharedStore = FeedCallbacks.getStore(context);
        }
        SharedStore sharedStore = SetupLifecycleObserver.sharedStore;
        i_2 monitorDelegate = new i_2(14);
        ProviderCache providerCache = new ProviderCache();
        ContextBinding contextBinding2 = new ContextBinding(context, 1);
        PlaybackMonitor playbackMonitor = new PlaybackMonitor(sharedStore, playlistDispatcher, seekRouter, generalDispatcher, monitorDelegate, providerCache, contextBinding2);
        RelatedPluginTrigger trigger2 = new RelatedPluginTrigger(scriptRunner);
        PlayerActions playerActions = new PlayerActions(context, playbackFacade, trigger2, advertisingDispatcher, playlistDispatcher, generalDispatcher, controllerModel, playerController);
        // sessionManager is null whenever castContext is null, which happens for "AFT" models or
        // when the cast check failed.
        SessionManager sessionManager = castContext != null ? castContext.getSessionManager() : null;
        // PlayerApiImpl receives readyListeners, the primary config and most controllers. Its
        // registries map later becomes the handler map of the UI group map.
        PlayerApiImpl playerApi = new PlayerApiImpl(contextHelper2, stateObserver, primaryConfig, playerController, playbackFacade, handler, timeoutController, readyListeners, playlistWatcher, mediaRouter, sessionManager, dispatcher, playbackMonitor, multiHandler,
                commandSender2, stateQuery, promiseBridge, providerSelector, relatedPlaylist, trigger2, playerActions, playerHost);
        android.support.v4.media.session.o_2 uiController = new android.support.v4.media.session.o_2(4, false);
        uiController.b = playerApi;
        uiController.c = handler;
        HashMap registries = playerApi.registries;
        GroupViewFactory viewFactory = new GroupViewFactory();
        UiGroupMap uiGroupMap = new UiGroupMap();
        HashMap groupViews = new HashMap<>();
        for (UiGroup uiGroup : UiGroup.values()) {
            // Each UiGroup is mapped through its ordinal to a view from the controls container.
            // Case 14 maps the whole container, and cases 10 to 13 map submenus of the menu view.
            // A group whose mapped value matches no case gets no entry, so a lookup for it returns
            // null.
            switch (UiGroupSwitchMap.$SwitchMap$app$api$UiGroup[uiGroup.ordinal()]) {
                case 1:
                    groupViews.put(uiGroup, controlsContainer.getOverlayView());
                    break;
                case 2:
                    groupViews.put(uiGroup, controlsContainer.getControlbarView());
                    break;
                case 3:
                    groupViews.put(uiGroup, controlsContainer.getCenterControlsView());
                    break;
                case 4:
                    groupViews.put(uiGroup, controlsContainer.getNextUpView());
                    break;
                case 5:
                    groupViews.put(uiGroup, controlsContainer.getSideSeekView());
                    break;
                case 6:
                    groupViews.put(uiGroup, controlsContainer.getLogoView());
                    break;
                case 7:
                    groupViews.put(uiGroup, controlsContainer.getErrorView());
                    break;
                case 8:
                    groupViews.put(uiGroup, controlsContainer.getPlaylistView());
                    break;
                case 9:
                    groupViews.put(uiGroup, controlsContainer.getMenuView());
                    break;
                case 10:
                    groupViews.put(uiGroup, controlsContainer.getMenuView().getQualitySubmenuView());
                    break;
                case 11:
                    groupViews.put(uiGroup, controlsContainer.getMenuView().getCaptionsSubmenuView());
                    break;
                case 12:
                    groupViews.put(uiGroup, controlsContainer.getMenuView().getPlaybackRatesSubmenuView());
                    break;
                case 13:
                    groupViews.put(uiGroup, controlsContainer.getMenuView().getAudiotracksSubmenuView());
                    break;
                case 14:
                    groupViews.put(uiGroup, controlsContainer);
                    break;
                case 15:
                    groupViews.put(uiGroup, controlsContainer.getCastingMenuView());
                    break;
                case 16:
                    groupViews.put(uiGroup, controlsContainer.getChaptersView());
                    break;
                case 17:
                    groupViews.put(uiGroup, controlsContainer.getVastView());
                    break;
                default:
                    break;
            }
        }
        // The map bundles the group views, PlayerApiImpl's registries, a view factory and the
        // lifecycle owner, and is stored on the UI controller object.
        uiGroupMap.views = groupViews;
        uiGroupMap.handlers = registries;
        uiGroupMap.viewFactory = viewFactory;
        uiGroupMap.owner = lifecycleOwner;
        uiController.d = uiGroupMap;
        new Rational(42, 100);
        new Rational(23, 10);
        EventRouter secondaryPlaybackRouter = secondaryConfig.playback;
        ErrorEventBridge playbackBridge3 = (ErrorEventBridge) handlerSet.primary;
        // The UI bridge uses the secondary playback router and the primary advertising dispatcher.
        // It is attached to the controller after construction because it needs playerApi, which
        // itself needs the controller.
        PlayerUiBridge uiBridge = new PlayerUiBridge(playbackFacade, playerApi, controllerModel, playbackBridge3, secondaryPlaybackRouter, advertisingDispatcher, mediaSupport, jwPlayerView, lifecycleDispatcher);
        playerController.uiBridge = uiBridge;
        ProviderListener providerListener = new ProviderListener();
        (providerListener.pool = providerPool).listeners.add(providerListener);
        // The hub receives the secondary side of every category, so code that reaches the player
        // through the hub subscribes on registries separate from the internal listeners.
        HandlerDispatcher secondaryAdvertising = secondaryConfig.advertising;
        HandlerDispatcher secondaryAudio = secondaryConfig.audio;
        HandlerDispatcher secondaryBuffer = secondaryConfig.buffer;
        HandlerDispatcher secondaryCaptions = secondaryConfig.captions;
        HandlerDispatcher secondaryControls = secondaryConfig.controls;
        EventRouter secondaryMetadata = secondaryConfig.metadata;
        HandlerDispatcher secondaryPlaylist = secondaryConfig.playlist;
        HandlerDispatcher secondaryQuality = secondaryConfig.quality;
        HandlerDispatcher secondaryRelated = secondaryConfig.related;
        HandlerDispatcher secondaryPip = secondaryConfig.pip;
        HandlerDispatcher secondaryVolume = secondaryConfig.volume;
        HandlerDispatcher secondaryGeneral = secondaryConfig.general;
        HandlerDispatcher secondaryCast = secondaryConfig.cast;
        FullscreenHolder controllerFullscreen = playerController.fullscreenHolder;
        ErrorEventBridge playbackBridge4 = (ErrorEventBridge) handlerSet.primary;
        PlayerEventHub eventHub = new PlayerEventHub(lifecycleDispatcher, handler, webView, playerController, deviceReporter, controllerModel, sessionTracker, argsBuilder, jsCommandSender, listenerHolder, taskQueue, metricsReporter, viewabilityTracker, playbackBridge4, viewabilityRouter,
                secondaryPlaybackRouter, secondaryAdvertising, secondaryAudio, secondaryBuffer, secondaryCaptions, secondaryControls, secondaryMetadata, secondaryPlaylist, secondaryQuality, secondaryRelated, secondaryPip, secondarySeekRouter, secondaryViewabilityRouter, secondaryVolume, secondaryGeneral, secondaryResizeDispatcher, secondaryCast, playerApi, uiController, uiBridge, providerListener, multiHandler, playbackFacade);
        // The caller's listener is added last, so it is notified after every internal ready
        // listener. A null argument is added too and skipped at notification time.
        readyListeners.add(readyListener);
        // Called on the main looper, readiness is announced immediately. Otherwise the same work
        // is posted to the shared handler and the hub is still returned at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            jwPlayerView.getLayoutParams();
            // A default fullscreen handler is created only when none was set and the context is an
            // Activity. Otherwise a warning is logged and fullscreenHandler stays null.
            if (controllerFullscreen.fullscreenHandler == null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    CallbackStub callbackStub2 = new CallbackStub(14);
                    FullscreenHandlerFactory handlerFactory = new FullscreenHandlerFactory(callbackStub2, 16);
                    Context viewContext = jwPlayerView.getContext();
                    ActivityFullscreenDelegate fullscreenDelegate = new ActivityFullscreenDelegate(activity, viewContext);
                    controllerFullscreen.fullscreenHandler = handlerFactory.create(activity, handler, lifecycleOwner.getLifecycle(), jwPlayerView, fullscreenDelegate);
                } else {
                    Log.w("JWPlayer",
                            "Can't create a default fullscreen handler, fullscreen disabled.  To re-enable provide a fullscreen handler via JWPlayerView.SetFullScreenHandler() ");
                }
            }
            // Walks readyListeners in insertion order: listenerHolder first, then the cast
            // provider if present, then sessionTracker, then whatever the player instances and
            // other components added, and finally the caller's listener. Null entries are skipped.
            for (PlayerReadyListener listener : (ArrayList<PlayerReadyListener>) readyListeners) {
                if (listener != null) {
                    listener.onPlayerReady(eventHub);
                }
            }
        } else {
            // The deferred task receives everything the immediate branch uses, so the same
            // fullscreen setup and ready notification run later on the handler's thread.
            handler.post(new DeferredAttachTask(controllerFullscreen, jwPlayerView, context, handler, lifecycleOwner, readyListeners, eventHub));
        }
        // Returned in both branches, so callers may receive the hub before its ready listeners
        // have been notified.
        return eventHub;
    }
}
