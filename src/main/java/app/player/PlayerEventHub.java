/*
 * Connects callers to a set of per-topic event dispatchers and to the player's playback state, UI
 * components and timing handlers. addListeners and removeListeners turn integer event-type codes
 * into a chosen dispatcher and event constant, and combine the result for each code into one
 * boolean. setupPlayer checks the ID and builds a config, stores it in playerModel, and pushes it
 * and the set of enabled UI components to the UI on the main thread before handing it to reporter.
 * stop either runs setupPlayer again or resets playback state and three UI components. The
 * constructor registers lifecycle callbacks: resume and pause update the timing handlers, and
 * destroy tears down UI and media sources, after which setupPlayer does nothing.
 */
package app.player;

import hls.playlist.ListenerHolder;
import hls.playlist.MediaSourceHolder;
import player2.PlayerCommandController;
import config.AdRenderSettings;
import config.AdRequest;
import config.AdRequestConfig;
import app.support.ControlsRegistry;
import app.support.LazyConsentCueHolder;
import app.events.ErrorEventBridge;
import app.feed.ui.BaseHolder;
import app.player.event.AdEvent2;
import app.player.event.AudioEvent;
import app.player.event.CaptionsEvent;
import app.player.event.ControlsEvent;
import app.player.event.BufferEventType;
import app.player.event.RepeatMode;
import app.player.event.ControlMode;
import app.player.event.MetaEvent;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.LevelsEvent;
import app.player.event.AudioEventType;
import app.player.event.SeekEvent;
import app.player.event.SetupEvent;
import app.player.event.PlayerStateEvent;
import app.player.event.VolumeEvent;
import app.license.JsArgument;
import app.lifecycle.DestroyListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.ResumeListener;
import app.lifecycle.PauseListener;
import app.events2.EventListener;
import app.events2.TimeoutErrorEvent;
import media.MediaController;
import app.player.metrics.Timing;
import app.player.metrics.TtffEventHandler;
import app.player4.Player2;
import app.dispatch.DispatchTask;
import app.dispatch.PlayerManager;
import app.dispatch.PlayerViewHost;
import app.consent2.ArgsBuilder;
import app.consent2.MultiHandler;
import queue.TaskQueue;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.dispatch8.ToggleEventRouter;
import app.feeding.tooltip.TaskRunnable;
import app.player5.PictureInPictureController;
import app.error.PlayerEvent;
import app.error.RequestContext;
import updates.ComponentUpdater;
import util.IntValueHelper;
import app.player.viewmodel.ControlsEventHandler;
import app.player.viewmodel.ControlsPresenter;
import app.player.viewmodel.PlaybackViewModel;
import app.player.viewmodel.PlayerViewModel;
import app.dispatch7.JsBridge;
import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;

import com.jwplayer.lifecycle.LifecycleEventDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.o_2;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The constructor registers this one instance for resume, pause and destroy, so all three listener
 * interfaces are implemented here. Every field except destroyed is final and set only in the
 * constructor.
 */
public final class PlayerEventHub implements ResumeListener, PauseListener, DestroyListener, RequestContext {

    /**
     * Holds the timing handlers that the constructor, onResume and onPause walk. It is raw-typed
     * and cast to CopyOnWriteArraySet<TtffEventHandler> at each loop, so only TtffEventHandler
     * instances may go in. Iterating a copy-on-write set reads a snapshot, so an add during a loop
     * does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();
    /**
     * Used by the constructor and onDestroy to post work. Posted tasks run later on this handler's
     * thread, not inside the calling method.
     */
    public final Handler handler;
    /**
     * Receives the final built config as the last step of setupPlayer.
     */
    public final WebPlayerController reporter;
    /**
     * setupPlayer writes the built config into this object. stop reads its errorCode, playlistItem
     * and playlistIndex.
     */
    public final PlaybackState2 playerModel;
    public final MediaController mediaController;
    public final MultiHandler renderer;
    /**
     * Its listeners set is where removeListeners case 19 removes a null entry.
     */
    public final ArgsBuilder pluginRegistry;
    public final JsBridge bridge;
    /**
     * Its listeners are where removeListeners case 20 removes a null entry.
     */
    public final ListenerHolder adRegistry;
    public final TaskQueue playlistLoader;
    /**
     * Its routers collection gains resumeListener and mediaEvents in onPause and loses the same
     * two in onDestroy.
     */
    public final PlayerViewHost eventRegistry;
    /**
     * Receives a WARNING event when setupPlayer rejects a configured ID.
     */
    public final ErrorEventBridge errorReporter;
    /**
     * Never used for listener registration in this class. It is only moved in and out of
     * eventRegistry.routers by onPause and onDestroy.
     */
    public final ToggleEventRouter resumeListener;
    /**
     * Cast to BaseHolder for the playback cases: COMPLETE, FIRST_FRAME, PLAYBACK_RATE_CHANGED,
     * PLAY, PAUSE, BUFFER, IDLE, WARNING and ERROR.
     */
    public final EventRouter playerEvents;
    /**
     * Receives every ad registration, switch cases 45 to 66 in both addListeners and
     * removeListeners.
     */
    public final HandlerDispatcher adEvents;
    public final HandlerDispatcher audioEvents;
    public final HandlerDispatcher cueEvents;
    public final HandlerDispatcher captionEvents;
    public final HandlerDispatcher controlsEvents;
    public final EventRouter metadataEvents;
    public final HandlerDispatcher playlistEvents;
    public final HandlerDispatcher qualityEvents;
    public final HandlerDispatcher viewEvents;
    public final HandlerDispatcher sessionEvents;
    public final EventRouter seekEvents;
    /**
     * Serves two roles: it is the BaseHolder for VIEWABLE in case 18, and it is one of the two
     * routers that onPause and onDestroy move in and out of eventRegistry.
     */
    public final ToggleEventRouter mediaEvents;
    public final HandlerDispatcher volumeEvents;
    public final HandlerDispatcher setupEvents;
    public final HandlerDispatcher mediaTypeEvents;
    public final HandlerDispatcher rateEvents;
    /**
     * stop looks up the overlay, control bar and center controls here by PlayerEvent key. Any
     * entry may be absent, so each lookup is null-checked.
     */
    public final ControlsRegistry uiComponents;
    /**
     * setupPlayer and onDestroy cast its fields to ControlsRegistry, LazyConsentCueHolder and
     * Handler. Each stored object must match its cast, or a ClassCastException is thrown at that
     * point.
     */
    public final o_2 uiRegistry;
    public final PictureInPictureController trackingConfig;
    /**
     * onDestroy removes this holder from its source's observers and clears both of its references.
     */
    public final MediaSourceHolder adListener;
    /**
     * stop resets its playerState and sends the stop script through its bridge.
     */
    public final PlayerCommandController playerInstance;
    /**
     * Set once in onDestroy and never cleared. While it is true, setupPlayer returns at once,
     * which also makes the re-setup branch of stop do nothing.
     */
    public boolean destroyed;

    /**
     * Every dependency is assigned to its field before the lifecycle registrations that follow, so
     * a callback delivered during or after addObserver finds all fields set.
     */
    public PlayerEventHub(LifecycleEventDispatcher lifecycleEventDispatcher, Handler handler, com.longtailvideo.jwplayer.f.d.b_2 viewHost, WebPlayerController webPlayerController, com.lansano.otpublishers.headless.Internal.Network.f_2 networkClient, PlaybackState2 playbackState2, MediaController mediaController, ArgsBuilder argsBuilder, JsBridge jsBridge, ListenerHolder listenerHolder, TaskQueue taskQueue, TtffEventHandler ttffEventHandler, PlayerViewHost playerViewHost, ErrorEventBridge errorEventBridge, ToggleEventRouter toggleEventRouter, EventRouter eventRouter, HandlerDispatcher handlerDispatcher, HandlerDispatcher handlerDispatcher2, HandlerDispatcher handlerDispatcher3, HandlerDispatcher handlerDispatcher4, HandlerDispatcher handlerDispatcher5, EventRouter eventRouter2, HandlerDispatcher handlerDispatcher6, HandlerDispatcher handlerDispatcher7, HandlerDispatcher handlerDispatcher8, HandlerDispatcher handlerDispatcher9, EventRouter eventRouter3, ToggleEventRouter toggleEventRouter2, HandlerDispatcher handlerDispatcher10, HandlerDispatcher handlerDispatcher11, HandlerDispatcher handlerDispatcher12, HandlerDispatcher handlerDispatcher13, ControlsRegistry controlsRegistry, o_2 uiRegistry, PictureInPictureController pictureInPictureController, MediaSourceHolder mediaSourceHolder, MultiHandler multiHandler, PlayerCommandController playerCommandController) {
        this.handler = handler;
        this.reporter = webPlayerController;
        this.playerModel = playbackState2;
        this.mediaController = mediaController;
        this.renderer = multiHandler;
        this.pluginRegistry = argsBuilder;
        this.bridge = jsBridge;
        this.adRegistry = listenerHolder;
        this.playlistLoader = taskQueue;
        this.eventRegistry = playerViewHost;
        this.errorReporter = errorEventBridge;
        this.resumeListener = toggleEventRouter;
        this.playerEvents = eventRouter;
        this.adEvents = handlerDispatcher;
        this.audioEvents = handlerDispatcher2;
        this.cueEvents = handlerDispatcher3;
        this.captionEvents = handlerDispatcher4;
        this.controlsEvents = handlerDispatcher5;
        this.metadataEvents = eventRouter2;
        this.playlistEvents = handlerDispatcher6;
        this.qualityEvents = handlerDispatcher7;
        this.viewEvents = handlerDispatcher8;
        this.sessionEvents = handlerDispatcher9;
        this.seekEvents = eventRouter3;
        this.mediaEvents = toggleEventRouter2;
        this.volumeEvents = handlerDispatcher10;
        this.setupEvents = handlerDispatcher11;
        this.mediaTypeEvents = handlerDispatcher12;
        this.rateEvents = handlerDispatcher13;
        this.uiComponents = controlsRegistry;
        this.uiRegistry = uiRegistry;
        this.trackingConfig = pictureInPictureController;
        this.adListener = mediaSourceHolder;
        this.playerInstance = playerCommandController;
        // The same instance observes all three lifecycle events, and onResume, onPause and
        // onDestroy below receive them.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        // Posts a task built from the network client. It runs on the handler's thread after the
        // constructor returns, not inline.
        handler.post(new TaskRunnable(networkClient, 12));
        // The set was just created empty, so after this add it holds only this handler and the
        // loop below visits only it.
        this.listeners.add(ttffEventHandler);
        for (TtffEventHandler ttffEventHandler2 : (CopyOnWriteArraySet<TtffEventHandler>) this.listeners) {
            // Each handler gets a fresh Timing stored under the key "se" in its metrics. onPause
            // later adds elapsed time to every timing in that map, this one included.
            Timing timing = new Timing("se");
            ttffEventHandler2.metrics.timings.put("se", timing);
        }
    }

    /**
     * Registers one listener for each event-type code in iArr and returns true only if every
     * registration reports success. Each code passes through IntValueHelper.ordinal and
     * EventTypeSwitchMap.map to a case number, and that case picks a dispatcher and event
     * constant. Example: codes that map to cases 28 and 99 register the PLAY listener but return
     * false, because 99 falls to default. An empty iArr returns true.
     */
    public boolean addListeners(EventListener eventListener, int... iArr) {
        boolean z = true;
        // Every code is handled even after an earlier failure, because result is computed before
        // it is combined with z.
        for (int eventType : iArr) {
            // The ordinal indexes EventTypeSwitchMap.map. An index outside that array throws
            // ArrayIndexOutOfBoundsException and ends the loop, leaving earlier codes registered.
            int ordinal = IntValueHelper.ordinal(eventType);
            boolean result;
            // Each dispatcher field is cast to BaseHolder before addListener is called. If the
            // object held in that field is not a BaseHolder, a ClassCastException is thrown for
            // that code.
            switch (EventTypeSwitchMap.map[ordinal]) {
                case 1:
                    // Cases 1 to 3 all go to viewEvents, each with a different PlayerStateEvent
                    // constant.
                    result = ((BaseHolder) this.viewEvents).addListener(PlayerStateEvent.PLAY, eventListener);
                    break;
                case 2:
                    result = ((BaseHolder) this.viewEvents).addListener(PlayerStateEvent.CLOSE, eventListener);
                    break;
                case 3:
                    result = ((BaseHolder) this.viewEvents).addListener(PlayerStateEvent.OPEN, eventListener);
                    break;
                case 4:
                    result = ((BaseHolder) this.captionEvents).addListener(CaptionsEvent.CAPTION_TEXT, eventListener);
                    break;
                case 5:
                    result = ((BaseHolder) this.captionEvents).addListener(CaptionsEvent.CAPTIONS_LIST, eventListener);
                    break;
                case 6:
                    result = ((BaseHolder) this.captionEvents).addListener(CaptionsEvent.CAPTIONS_CHANGED, eventListener);
                    break;
                case 7:
                    result = ((BaseHolder) this.metadataEvents).addListener(MetaEvent.META, eventListener);
                    break;
                case 8:
                    result = ((BaseHolder) this.metadataEvents).addListener(MetaEvent.METADATA_CUE_PARSED, eventListener);
                    break;
                case 9:
                    result = ((BaseHolder) this.cueEvents).addListener(BufferEventType.BUFFER_CHANGE, eventListener);
                    break;
                case 10:
                    result = ((BaseHolder) this.controlsEvents).addListener(ControlsEvent.CONTROLS, eventListener);
                    break;
                case 11:
                    result = ((BaseHolder) this.controlsEvents).addListener(ControlsEvent.CONTROLBAR_VISIBILITY, eventListener);
                    break;
                case 12:
                    result = ((BaseHolder) this.playlistEvents).addListener(PlaylistEvent.PLAYLIST_COMPLETE, eventListener);
                    break;
                case 13:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.COMPLETE, eventListener);
                    break;
                case 14:
                    result = ((BaseHolder) this.controlsEvents).addListener(ControlsEvent.DISPLAY_CLICK, eventListener);
                    break;
                case 15:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.FIRST_FRAME, eventListener);
                    break;
                case 16:
                    result = ((BaseHolder) this.seekEvents).addListener(SeekEvent.SEEKED, eventListener);
                    break;
                case 17:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, eventListener);
                    break;
                case 18:
                    // mediaEvents is a ToggleEventRouter but is also cast to BaseHolder here for
                    // VIEWABLE.
                    result = ((BaseHolder) this.mediaEvents).addListener(RepeatMode.VIEWABLE, eventListener);
                    break;
                // These event types cannot take a listener of this type.
                case 19:
                    // Throwing ends the loop with no return value. Listeners already registered
                    // for earlier codes in iArr stay registered.
                    throw new ClassCastException();
                case 20:
                    throw new ClassCastException();
                case 21:
                    throw new ClassCastException();
                case 22:
                    // LifecycleEvent is fully qualified here because the imported
                    // app.lifecycle.LifecycleEvent, used in the constructor, already takes the
                    // simple name.
                    result = ((BaseHolder) this.sessionEvents).addListener(app.player.event.LifecycleEvent.OPEN, eventListener);
                    break;
                case 23:
                    result = ((BaseHolder) this.sessionEvents).addListener(app.player.event.LifecycleEvent.CLOSE, eventListener);
                    break;
                case 24:
                    result = ((BaseHolder) this.setupEvents).addListener(SetupEvent.READY, eventListener);
                    break;
                case 25:
                    result = ((BaseHolder) this.setupEvents).addListener(SetupEvent.SETUP_ERROR, eventListener);
                    break;
                case 26:
                    result = ((BaseHolder) this.playlistEvents).addListener(PlaylistEvent.PLAYLIST, eventListener);
                    break;
                case 27:
                    result = ((BaseHolder) this.playlistEvents).addListener(PlaylistEvent.PLAYLIST_ITEM, eventListener);
                    break;
                case 28:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.PLAY, eventListener);
                    break;
                case 29:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.PAUSE, eventListener);
                    break;
                case 30:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.BUFFER, eventListener);
                    break;
                case 31:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.IDLE, eventListener);
                    break;
                case 32:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.WARNING, eventListener);
                    break;
                case 33:
                    result = ((BaseHolder) this.playerEvents).addListener(PlaybackEvent.ERROR, eventListener);
                    break;
                case 34:
                    result = ((BaseHolder) this.seekEvents).addListener(SeekEvent.SEEK, eventListener);
                    break;
                case 35:
                    result = ((BaseHolder) this.seekEvents).addListener(SeekEvent.TIME, eventListener);
                    break;
                case 36:
                    result = ((BaseHolder) this.mediaTypeEvents).addListener(ControlMode.FULLSCREEN, eventListener);
                    break;
                case 37:
                    // CAST goes to rateEvents, which serves only this case in each switch.
                    result = ((BaseHolder) this.rateEvents).addListener(AudioEventType.CAST, eventListener);
                    break;
                case 38:
                    result = ((BaseHolder) this.qualityEvents).addListener(LevelsEvent.LEVELS, eventListener);
                    break;
                case 39:
                    result = ((BaseHolder) this.qualityEvents).addListener(LevelsEvent.LEVELS_CHANGED, eventListener);
                    break;
                case 40:
                    result = ((BaseHolder) this.qualityEvents).addListener(LevelsEvent.VISUAL_QUALITY, eventListener);
                    break;
                case 41:
                    result = ((BaseHolder) this.audioEvents).addListener(AudioEvent.AUDIO_TRACKS, eventListener);
                    break;
                case 42:
                    result = ((BaseHolder) this.volumeEvents).addListener(VolumeEvent.MUTE, eventListener);
                    break;
                case 43:
                    result = ((BaseHolder) this.volumeEvents).addListener(VolumeEvent.VOLUME, eventListener);
                    break;
                case 44:
                    result = ((BaseHolder) this.audioEvents).addListener(AudioEvent.AUDIO_TRACK_CHANGED, eventListener);
                    break;
                case 45:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_BREAK_START, eventListener);
                    break;
                case 46:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_BREAK_END, eventListener);
                    break;
                case 47:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_BREAK_IGNORED, eventListener);
                    break;
                case 48:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_CLICK, eventListener);
                    break;
                case 49:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_COMPANIONS, eventListener);
                    break;
                case 50:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_LOADED, eventListener);
                    break;
                case 51:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_LOADED_XML, eventListener);
                    break;
                case 52:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_COMPLETE, eventListener);
                    break;
                case 53:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_ERROR, eventListener);
                    break;
                case 54:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_WARNING, eventListener);
                    break;
                case 55:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_IMPRESSION, eventListener);
                    break;
                case 56:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_META, eventListener);
                    break;
                case 57:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_PAUSE, eventListener);
                    break;
                case 58:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_PLAY, eventListener);
                    break;
                case 59:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_REQUEST, eventListener);
                    break;
                case 60:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_SCHEDULE, eventListener);
                    break;
                case 61:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_SKIPPED, eventListener);
                    break;
                case 62:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_STARTED, eventListener);
                    break;
                case 63:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_TIME, eventListener);
                    break;
                case 64:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.BEFORE_PLAY, eventListener);
                    break;
                case 65:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.BEFORE_COMPLETE, eventListener);
                    break;
                case 66:
                    result = ((BaseHolder) this.adEvents).addListener(AdEvent2.AD_VIEWABLE_IMPRESSION, eventListener);
                    break;
                // A case number with no mapping counts as a failure but does not stop the
                // remaining codes.
                default:
                    result = false;
                    break;
            }
            z = result && z;
        }
        return z;
    }

    /**
     * Stamps every handler with the current elapsedRealtime, a monotonic clock that keeps counting
     * through deep sleep, so onPause can measure the span since the last resume.
     */
    @Override // app.lifecycle.ResumeListener
    public final void onResume() {
        for (TtffEventHandler ttffEventHandler : (CopyOnWriteArraySet<TtffEventHandler>) this.listeners) {
            ttffEventHandler.startTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Adds the two routers to eventRegistry before the timing work, and onDestroy removes the same
     * two. For each stamped handler, the span since the last resume is added to pausedTime of
     * every timing it holds. Example: resumed at 10,000 ms and paused at 12,500 ms adds 2,500 to
     * the "se" timing and to any others in the map.
     */
    @Override // app.lifecycle.PauseListener
    public final void onPause() {
        this.eventRegistry.routers.add(this.resumeListener);
        this.eventRegistry.routers.add(this.mediaEvents);
        for (TtffEventHandler ttffEventHandler : (CopyOnWriteArraySet<TtffEventHandler>) this.listeners) {
            // A startTime of 0 or less is skipped, so a handler that was never stamped adds no
            // time.
            if (ttffEventHandler.startTime > 0) {
                long elapsedRealtime = SystemClock.elapsedRealtime() - ttffEventHandler.startTime;
                // The raw Iterator and the casts assume that the timings map holds only Timing
                // values.
                Iterator it = ttffEventHandler.metrics.timings.entrySet().iterator();
                while (it.hasNext()) {
                    ((Timing) ((Map.Entry) it.next()).getValue()).pausedTime += elapsedRealtime;
                }
            }
        }
    }

    /**
     * Uses the same case mapping as addListeners but removes instead of adding. Each code removes
     * the listener from the matching dispatcher and event, and the result is true only if every
     * removal reports success. A failing code sets the result to false but does not stop later
     * codes. Only an exception stops the loop.
     */
    public boolean removeListeners(EventListener eventListener, int... iArr) {
        boolean z = true;
        for (int eventType : iArr) {
            // As in addListeners, an ordinal outside EventTypeSwitchMap.map throws and ends the
            // loop, and removals already made for earlier codes remain.
            int ordinal = IntValueHelper.ordinal(eventType);
            boolean result;
            switch (EventTypeSwitchMap.map[ordinal]) {
                case 1:
                    result = ((BaseHolder) this.viewEvents).removeListener(PlayerStateEvent.PLAY, eventListener);
                    break;
                case 2:
                    result = ((BaseHolder) this.viewEvents).removeListener(PlayerStateEvent.CLOSE, eventListener);
                    break;
                case 3:
                    result = ((BaseHolder) this.viewEvents).removeListener(PlayerStateEvent.OPEN, eventListener);
                    break;
                case 4:
                    result = ((BaseHolder) this.captionEvents).removeListener(CaptionsEvent.CAPTION_TEXT, eventListener);
                    break;
                case 5:
                    result = ((BaseHolder) this.captionEvents).removeListener(CaptionsEvent.CAPTIONS_LIST, eventListener);
                    break;
                case 6:
                    result = ((BaseHolder) this.captionEvents).removeListener(CaptionsEvent.CAPTIONS_CHANGED, eventListener);
                    break;
                case 7:
                    result = ((BaseHolder) this.metadataEvents).removeListener(MetaEvent.META, eventListener);
                    break;
                case 8:
                    result = ((BaseHolder) this.metadataEvents).removeListener(MetaEvent.METADATA_CUE_PARSED, eventListener);
                    break;
                case 9:
                    result = ((BaseHolder) this.cueEvents).removeListener(BufferEventType.BUFFER_CHANGE, eventListener);
                    break;
                case 10:
                    result = ((BaseHolder) this.controlsEvents).removeListener(ControlsEvent.CONTROLS, eventListener);
                    break;
                case 11:
                    result = ((BaseHolder) this.controlsEvents).removeListener(ControlsEvent.CONTROLBAR_VISIBILITY, eventListener);
                    break;
                case 12:
                    result = ((BaseHolder) this.playlistEvents).removeListener(PlaylistEvent.PLAYLIST_COMPLETE, eventListener);
                    break;
                case 13:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.COMPLETE, eventListener);
                    break;
                case 14:
                    result = ((BaseHolder) this.controlsEvents).removeListener(ControlsEvent.DISPLAY_CLICK, eventListener);
                    break;
                case 15:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.FIRST_FRAME, eventListener);
                    break;
                case 16:
                    result = ((BaseHolder) this.seekEvents).removeListener(SeekEvent.SEEKED, eventListener);
                    break;
                case 17:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.PLAYBACK_RATE_CHANGED, eventListener);
                    break;
                case 18:
                    result = ((BaseHolder) this.mediaEvents).removeListener(RepeatMode.VIEWABLE, eventListener);
                    break;
                // For these event types only a null listener can be removed.
                case 19:
                    // A non-null listener throws before anything is removed for this code, ending
                    // the loop. Removals made for earlier codes remain.
                    if (eventListener != null) {
                        throw new ClassCastException();
                    }
                    // Removes a null entry from the plugin registry's listener set.
                    // CopyOnWriteArraySet accepts null and returns false when no null entry is
                    // present.
                    result = ((CopyOnWriteArraySet) this.pluginRegistry.listeners).remove(null);
                    break;
                case 20:
                    if (eventListener != null) {
                        throw new ClassCastException();
                    }
                    // Removes a null entry from the ad registry's listeners, in the same way as
                    // case 19.
                    result = this.adRegistry.listeners.remove(null);
                    break;
                case 21:
                    if (eventListener != null) {
                        throw new ClassCastException();
                    }
                    // Removes a null entry from the media controller's listeners, in the same way
                    // as cases 19 and 20.
                    result = this.mediaController.listeners.remove(null);
                    break;
                case 22:
                    // Fully qualified because of the same name clash as in addListeners.
                    result = ((BaseHolder) this.sessionEvents).removeListener(app.player.event.LifecycleEvent.OPEN, eventListener);
                    break;
                case 23:
                    result = ((BaseHolder) this.sessionEvents).removeListener(app.player.event.LifecycleEvent.CLOSE, eventListener);
                    break;
                case 24:
                    result = ((BaseHolder) this.setupEvents).removeListener(SetupEvent.READY, eventListener);
                    break;
                case 25:
                    result = ((BaseHolder) this.setupEvents).removeListener(SetupEvent.SETUP_ERROR, eventListener);
                    break;
                case 26:
                    result = ((BaseHolder) this.playlistEvents).removeListener(PlaylistEvent.PLAYLIST, eventListener);
                    break;
                case 27:
                    result = ((BaseHolder) this.playlistEvents).removeListener(PlaylistEvent.PLAYLIST_ITEM, eventListener);
                    break;
                case 28:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.PLAY, eventListener);
                    break;
                case 29:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.PAUSE, eventListener);
                    break;
                case 30:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.BUFFER, eventListener);
                    break;
                case 31:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.IDLE, eventListener);
                    break;
                case 32:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.WARNING, eventListener);
                    break;
                case 33:
                    result = ((BaseHolder) this.playerEvents).removeListener(PlaybackEvent.ERROR, eventListener);
                    break;
                case 34:
                    result = ((BaseHolder) this.seekEvents).removeListener(SeekEvent.SEEK, eventListener);
                    break;
                case 35:
                    result = ((BaseHolder) this.seekEvents).removeListener(SeekEvent.TIME, eventListener);
                    break;
                case 36:
                    result = ((BaseHolder) this.mediaTypeEvents).removeListener(ControlMode.FULLSCREEN, eventListener);
                    break;
                case 37:
                    result = ((BaseHolder) this.rateEvents).removeListener(AudioEventType.CAST, eventListener);
                    break;
                case 38:
                    result = ((BaseHolder) this.qualityEvents).removeListener(LevelsEvent.LEVELS, eventListener);
                    break;
                case 39:
                    result = ((BaseHolder) this.qualityEvents).removeListener(LevelsEvent.LEVELS_CHANGED, eventListener);
                    break;
                case 40:
                    result = ((BaseHolder) this.qualityEvents).removeListener(LevelsEvent.VISUAL_QUALITY, eventListener);
                    break;
                case 41:
                    result = ((BaseHolder) this.audioEvents).removeListener(AudioEvent.AUDIO_TRACKS, eventListener);
                    break;
                case 42:
                    result = ((BaseHolder) this.volumeEvents).removeListener(VolumeEvent.MUTE, eventListener);
                    break;
                case 43:
                    result = ((BaseHolder) this.volumeEvents).removeListener(VolumeEvent.VOLUME, eventListener);
                    break;
                case 44:
                    result = ((BaseHolder) this.audioEvents).removeListener(AudioEvent.AUDIO_TRACK_CHANGED, eventListener);
                    break;
                case 45:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_BREAK_START, eventListener);
                    break;
                case 46:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_BREAK_END, eventListener);
                    break;
                case 47:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_BREAK_IGNORED, eventListener);
                    break;
                case 48:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_CLICK, eventListener);
                    break;
                case 49:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_COMPANIONS, eventListener);
                    break;
                case 50:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_LOADED, eventListener);
                    break;
                case 51:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_LOADED_XML, eventListener);
                    break;
                case 52:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_COMPLETE, eventListener);
                    break;
                case 53:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_ERROR, eventListener);
                    break;
                case 54:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_WARNING, eventListener);
                    break;
                case 55:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_IMPRESSION, eventListener);
                    break;
                case 56:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_META, eventListener);
                    break;
                case 57:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_PAUSE, eventListener);
                    break;
                case 58:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_PLAY, eventListener);
                    break;
                case 59:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_REQUEST, eventListener);
                    break;
                case 60:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_SCHEDULE, eventListener);
                    break;
                case 61:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_SKIPPED, eventListener);
                    break;
                case 62:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_STARTED, eventListener);
                    break;
                case 63:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_TIME, eventListener);
                    break;
                case 64:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.BEFORE_PLAY, eventListener);
                    break;
                case 65:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.BEFORE_COMPLETE, eventListener);
                    break;
                case 66:
                    result = ((BaseHolder) this.adEvents).removeListener(AdEvent2.AD_VIEWABLE_IMPRESSION, eventListener);
                    break;
                // An unmapped case counts as a failed removal, exactly as in addListeners.
                default:
                    result = false;
                    break;
            }
            z = result && z;
        }
        return z;
    }

    /**
     * Applies a new configuration in this order: check the ID, build the final config, store it as
     * the current playlist item, push it and the enabled-component set to the UI, then pass it to
     * reporter.setup. It returns without doing anything once onDestroy has run.
     */
    public final void setupPlayer(AdRequestConfig adRequestConfig) {
        if (this.destroyed) {
            return;
        }
        // Starts from a request built from the argument. Only its id is changed below.
        AdRequest adRequest = new AdRequest(adRequestConfig);
        String str = adRequestConfig.id;
        // A null or empty ID skips the check, leaving adRequest.id as the AdRequest constructor
        // set it.
        if (!TextUtils.isEmpty(str)) {
            // Accepts exactly 8 ASCII letters or digits. Example: "abc12345" is kept, while
            // "abc-1234" (has a hyphen) and "abc1234" (seven characters) are rejected.
            if (str != null && str.matches("^[a-zA-Z0-9]*$") && str.length() == 8) {
                adRequest.id = str;
            } else {
                // On rejection the ID is cleared and a WARNING event carrying this message goes to
                // errorReporter. Setup then continues without an ID instead of failing.
                String message = android.support.v4.media.c_2.m(str, " is an invalid ID string. JW Platform requires IDs to be 8-character alphanumerics only.");
                adRequest.id = null;
                ErrorEventBridge errorEventBridge = this.errorReporter;
                errorEventBridge.handleEvent(PlaybackEvent.WARNING, new TimeoutErrorEvent(null, message, null, -1));
            }
        }
        // Builds again through a fresh AdRequest. From here on, every step and the stored
        // playlistItem use adRequestConfig2, not the argument.
        AdRequestConfig adRequestConfig2 = new AdRequest(adRequest.build()).build();
        // stop reads this value back when it runs setup again, so it must hold the fully built
        // config.
        this.playerModel.playlistItem = adRequestConfig2;
        o_2 uiRegistry = this.uiRegistry;
        ControlsRegistry controlsRegistry = (ControlsRegistry) uiRegistry.b;
        // Both flags on the registry's listener are cleared before the new state is dispatched.
        controlsRegistry.listener.initialized = false;
        controlsRegistry.listener.attached = false;
        // On the main thread the state is dispatched inline. From any other thread it is posted to
        // the registry's handler, so it may run after this method returns, even after
        // reporter.setup.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            controlsRegistry.dispatchState(adRequestConfig2);
        } else {
            controlsRegistry.handler.post(new DispatchTask(17, controlsRegistry, adRequestConfig2));
        }
        AdRenderSettings adRenderSettings = adRequestConfig2.renderSettings;
        // Collects one PlayerEvent for each enabled render flag. Example: if only hasOverlay and
        // hasAds are true, the set is {OVERLAY, ADS_CONTROL}. If every flag is false, the set is
        // empty.
        HashSet hashSet = new HashSet();
        if (adRenderSettings.hasOverlay) {
            hashSet.add(PlayerEvent.OVERLAY);
        }
        if (adRenderSettings.hasControlbar) {
            hashSet.add(PlayerEvent.CONTROLBAR);
        }
        if (adRenderSettings.hasCenterControls) {
            hashSet.add(PlayerEvent.CENTER_CONTROLS);
        }
        if (adRenderSettings.hasNextUp) {
            hashSet.add(PlayerEvent.NEXT_UP);
        }
        if (adRenderSettings.hasSideSeek) {
            hashSet.add(PlayerEvent.SIDE_SEEK);
        }
        if (adRenderSettings.hasLogoView) {
            hashSet.add(PlayerEvent.LOGO_VIEW);
        }
        if (adRenderSettings.hasError) {
            hashSet.add(PlayerEvent.ERROR);
        }
        if (adRenderSettings.hasPlaylist) {
            hashSet.add(PlayerEvent.PLAYLIST);
        }
        if (adRenderSettings.hasMenu) {
            hashSet.add(PlayerEvent.SETTINGS_MENU);
        }
        if (adRenderSettings.hasQualitySubMenu) {
            hashSet.add(PlayerEvent.SETTINGS_QUALITY_SUBMENU);
        }
        if (adRenderSettings.hasCaptionsSubMenu) {
            hashSet.add(PlayerEvent.SETTINGS_CAPTIONS_SUBMENU);
        }
        if (adRenderSettings.hasPlaybackRatesSubMenu) {
            hashSet.add(PlayerEvent.SETTINGS_PLAYBACK_SUBMENU);
        }
        if (adRenderSettings.hasAudiotracksSubMenu) {
            hashSet.add(PlayerEvent.SETTINGS_AUDIOTRACKS_SUBMENU);
        }
        if (adRenderSettings.hasPlayerControlsContainer) {
            hashSet.add(PlayerEvent.PLAYER_CONTROLS_CONTAINER);
        }
        if (adRenderSettings.hasCastingMenu) {
            hashSet.add(PlayerEvent.CASTING_MENU);
        }
        if (adRenderSettings.hasChapters) {
            hashSet.add(PlayerEvent.CHAPTERS);
        }
        if (adRenderSettings.hasAds) {
            hashSet.add(PlayerEvent.ADS_CONTROL);
        }
        LazyConsentCueHolder lazyConsentCueHolder = (LazyConsentCueHolder) uiRegistry.d;
        // The set is assigned before the update pass below, so every component update sees the new
        // selection.
        lazyConsentCueHolder.source = hashSet;
        // Built on both paths but used only by the posted task. The main-thread path calls the
        // static update directly.
        ComponentUpdater componentUpdater = new ComponentUpdater(4);
        // On the main thread every PlayerEvent value, enabled or not, goes through
        // ComponentUpdater.update. Otherwise a task is posted to the Handler taken from
        // uiRegistry.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (PlayerEvent playerEvent : PlayerEvent.values()) {
                ComponentUpdater.update(lazyConsentCueHolder, playerEvent);
            }
        } else {
            ((Handler) uiRegistry.c).post(new TaskRunnable(uiRegistry, componentUpdater));
        }
        // Runs last and synchronously. When setupPlayer is called off the main thread, the UI work
        // above has only been queued at this point.
        this.reporter.setup(adRequestConfig2);
    }

    /**
     * When errorCode on playerModel is 3, stop runs setupPlayer again from the stored playlistItem
     * at the current playlistIndex instead of stopping. Otherwise it resets the command
     * controller's playback state, sends the stop script through its bridge, and resets three UI
     * components.
     */
    public final void stop() {
        // This check reads playerModel, while the reset below writes playerInstance.playerState.
        if (this.playerModel.errorCode == 3) {
            AdRequest adRequest = new AdRequest(this.playerModel.playlistItem);
            // The current index is copied onto the rebuilt request so the new setup keeps the same
            // position in the playlist.
            adRequest.playlistIndex = this.playerModel.playlistIndex;
            // setupPlayer returns at once after onDestroy, so in that case stop does nothing.
            setupPlayer(adRequest.build());
            return;
        }
        PlayerCommandController playerCommandController = this.playerInstance;
        PlaybackState2 playbackState2 = playerCommandController.playerState;
        // The state fields are reset before the script call and the UI changes below.
        playbackState2.state = 1;
        playbackState2.interrupted = false;
        playbackState2.errorCode = 0;
        playbackState2.position = 0.0d;
        playbackState2.bufferPosition = 0.0d;
        playbackState2.lastPosition = 0.0d;
        // The stop call is sent to the script side through the controller's bridge with no
        // arguments.
        playerCommandController.bridge.runScript("playerInstance.stop();", true, new JsArgument[0]);
        // Each UI lookup returns null when that component was never registered or the map was
        // cleared, and a missing component is skipped.
        ControlsEventHandler controlsPresenter = (ControlsPresenter) this.uiComponents.controlsByType.get(PlayerEvent.OVERLAY);
        if (controlsPresenter != null) {
            controlsPresenter.setUiEnabled(Boolean.TRUE);
        }
        HashMap hashMap = this.uiComponents.controlsByType;
        PlayerViewModel playerViewModel = (PlayerViewModel) hashMap.get(PlayerEvent.CONTROLBAR);
        if (playerViewModel != null) {
            // pendingAutoPlay is set before setPlaying(false), so that call already sees the flag.
            playerViewModel.pendingAutoPlay = true;
            playerViewModel.setPlaying(Boolean.FALSE);
        }
        PlaybackViewModel playbackViewModel = (PlaybackViewModel) hashMap.get(PlayerEvent.CENTER_CONTROLS);
        if (playbackViewModel != null) {
            // The center controls are reset last, after the overlay and control bar.
            playbackViewModel.resetState();
        }
    }

    /**
     * Marks the hub destroyed first, so any setupPlayer call from here on returns early. It then
     * posts a task, unregisters the two routers that onPause adds, releases and drops every
     * registered control, and detaches the media source holder.
     */
    @Override // app.lifecycle.DestroyListener
    public final void onDestroy() {
        this.destroyed = true;
        // The posted task runs on the handler's thread, not inline, and may run after the teardown
        // below has finished.
        this.handler.post(new TaskRunnable(this, 13));
        this.eventRegistry.routers.remove(this.resumeListener);
        this.eventRegistry.routers.remove(this.mediaEvents);
        ControlsRegistry controlsRegistry = (ControlsRegistry) this.uiRegistry.b;
        // Every control is released before the map is cleared. After the clear, lookups on this
        // map return null.
        for (ControlsEventHandler controlsEventHandler : (Collection<ControlsEventHandler>) controlsRegistry.controlsByType.values()) {
            controlsEventHandler.release();
        }
        controlsRegistry.controlsByType.clear();
        MediaSourceHolder mediaSourceHolder = this.adListener;
        Player2 player2 = mediaSourceHolder.currentSource;
        if (player2 != null) {
            ((PlayerManager) player2.getPlayerView()).getClass();
        }
        // The holder is removed from its source's observers before both references are set to
        // null, so the source stops notifying it.
        mediaSourceHolder.source.observers.remove(mediaSourceHolder);
        mediaSourceHolder.source = null;
        mediaSourceHolder.currentSource = null;
    }
}
