/*
 * Drives a JW Player web player from its host screen. setup turns an ad request config into a
 * playerInstance.setup(...) script and the list of licensed modules that script needs. It also
 * resets the shared ActivityPayloadWriter state and hands the script to the WebPlayerScriptRunner.
 * Scripts sent with queue set before the page reports ready wait in the runner's queue; onReady
 * releases them, shows the controls and reports orientation and connection type through the
 * PlayerBridge. A pause, and a flag event after one, go through startPlayback, which saves the
 * writer's state; onResume uses that saved state to decide whether to play again, then clears it.
 */
package app.dispatch7;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.media.session.o_2;

import ads2.AdPlatform;
import ads2.TextFormatter;
import media.MediaSource2;
import app.ads.view.PhotoGalleryCallback;
import app.captions.Cue;
import app.consent2.MultiHandler;
import app.consent2.MultiModeTask;
import app.dispatch8.EventRouter;
import app.dispatch8.HandlerDispatcher;
import app.events.PlayerSetupEvent;
import app.events2.FlagEvent;
import app.events2.LoadedFlagEvent;
import app.feed.ui.BaseHolder;
import app.ima.settings.ImaSettingsParcel;
import app.license.JsArgument;
import app.license.LicenseRegistry;
import app.lifecycle.DestroyListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;
import v4.FlagListener;
import v4.ReadyEvent;
import app.playlist.PlaylistItem;
import app.netspeed.LazyHolder;
import app.player.PlayerEventHub;
import app.player.event.AudioEventType;
import app.player.event.ControlMode;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SetupEvent;
import app.player.metrics.MediaInfo;
import app.player.metrics.OrientationListener;
import app.player.metrics.PlayerBridge;
import app.player.metrics.RotationController;
import app.player.metrics.TtffEventHandler;
import app.player4.ExoPlaybackController;
import app.player5.PictureInPictureController;
import config.AdRequest;
import config.AdRequestConfig;
import payload.ParsedJsonResult;
import app.playerstate.StateListener;
import app.playerstate.StateNotifier;
import app.playlist.PlaylistHolder;
import app.provider.ProviderHolder;
import app.proxy.reflect.BadgeResolver;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;
import com.jwplayer.ui.views.ControlsContainerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import model.DetailPayload;
import model.Draft;
import model.ListPayload;
import model.ParcelableAdParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import player.DispatchRunnable;
import player2.PlayerCommandController;
import player2.RelatedPluginTrigger;
import related.RelatedPlaylist;

public final class WebPlayerController implements PauseListener, ResumeListener, DestroyListener, FlagListener, ReadyEvent, StateListener {
    /**
     * Set by startPlayback and cleared by onResume; onFlag acts only while it is true, so a flag
     * event before any pause does nothing.
     */
    public boolean started = false;
    /**
     * Writer state copied when playback was interrupted; 1 is the value after a resume, and only 3
     * makes onResume call play.
     */
    public int playerState = 1;
    /**
     * startPlayback skips pausing ad playback when this equals 3; onResume resets it to 0.
     */
    public int adState = 0;

    public final MultiHandler jsBridge;
    public final Context context;
    public final StateNotifier eventSource;
    public final EventRouter config;
    public final com.longtailvideo.jwplayer.f.d.b_2 webView;
    public final com.jwplayer.a.g_2 castManager;

    public final PlayerCommandController adPlayback;
    public final ProviderHolder adManager;
    public final LifecycleEventDispatcher lifecycle;
    public final HandlerDispatcher adDispatcher;
    public final HandlerDispatcher fullscreenDispatcher;
    public final HandlerDispatcher onReadyDispatcher;
    public final PlayerBridge connectionState;
    public final MediaInfo analytics;
    public final TtffEventHandler eventLogger;
    public final ControlsContainerView controlsView;
    public final JWPlayerView playerView;

    /**
     * When null, startPlayback neither posts action 2 nor pauses ad playback.
     */
    public PictureInPictureController playlist;

    public final MultiModeTask configSerializer;
    /**
     * Shared playback state: setup resets it and startPlayback reads its state.
     */
    public final ActivityPayloadWriter playbackState;
    public final RelatedPlaylist relatedModule;
    public final Handler mainHandler;
    /**
     * Created on the first onReady and kept, so later ready events reuse the same tracker instead
     * of registering another.
     */
    public RotationController lifecycleTracker;
    public final PhotoGalleryCallback intl;
    public final LazyHolder connectionMonitor;
    public final WebPlayerScriptRunner scriptRunner;

    /**
     * Registers this controller for pause, resume and destroy, for the audio state change, for the
     * ready event and for state notifications. It then wires a new PlaylistHolder to the first
     * dispatcher and runs setup at once only when the config already has a playlist. The first and
     * third HandlerDispatcher arguments are only registered with, not kept.
     */
    public WebPlayerController(Context context, LifecycleEventDispatcher lifecycleEventDispatcher, Handler handler, com.longtailvideo.jwplayer.f.d.b_2 webViewHost, JWPlayerView jWPlayerView, AdRequestConfig adRequestConfig, EventRouter eventRouter, HandlerDispatcher handlerDispatcher, HandlerDispatcher handlerDispatcher2, HandlerDispatcher handlerDispatcher3, HandlerDispatcher handlerDispatcher4, HandlerDispatcher handlerDispatcher5, ActivityPayloadWriter activityPayloadWriter, LazyHolder netSpeedEventListener, MediaInfo mediaInfo, PlayerBridge jWPlayerContext, TtffEventHandler ttffEventHandler, PhotoGalleryCallback photoGalleryCallback, com.lansano.otpublishers.headless.Internal.Helper.d_2 helper, WebPlayerScriptRunner webPlayerScriptRunner, MultiHandler multiHandler, MultiModeTask multiModeTask, StateNotifier stateNotifier, ControlsContainerView controlsContainerView, RelatedPlaylist relatedPlaylist, ProviderHolder providerHolder, com.jwplayer.a.g_2 castHelper, PlayerCommandController playerCommandController) {
        this.context = context;
        this.lifecycle = lifecycleEventDispatcher;
        this.mainHandler = handler;
        this.webView = webViewHost;
        this.playerView = jWPlayerView;
        this.config = eventRouter;
        this.onReadyDispatcher = handlerDispatcher2;
        this.fullscreenDispatcher = handlerDispatcher4;
        this.adDispatcher = handlerDispatcher5;
        this.playbackState = activityPayloadWriter;
        this.connectionMonitor = netSpeedEventListener;
        this.analytics = mediaInfo;
        this.connectionState = jWPlayerContext;
        this.eventLogger = ttffEventHandler;
        this.intl = photoGalleryCallback;
        this.scriptRunner = webPlayerScriptRunner;
        this.jsBridge = multiHandler;
        this.configSerializer = multiModeTask;
        this.eventSource = stateNotifier;
        this.controlsView = controlsContainerView;
        this.relatedModule = relatedPlaylist;
        this.adManager = providerHolder;
        this.castManager = castHelper;
        this.adPlayback = playerCommandController;
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        handlerDispatcher3.addListener(AudioEventType.STATE_CHANGED, this);
        handlerDispatcher2.addListener(SetupEvent.READY, this);
        stateNotifier.listeners.add(this);
        // The holder gets an empty item list and observes ON_DESTROY and each PLAYLIST_ITEM event
        // on the given dispatcher.
        PlaylistHolder playlistHolder = new PlaylistHolder();
        playlistHolder.items = new ArrayList<>();
        playlistHolder.dispatcher = handlerDispatcher;
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, playlistHolder);
        handlerDispatcher.addListener(PlaylistEvent.PLAYLIST_ITEM, playlistHolder);
        // Without a playlist no setup script is built here; setup can be called later with a
        // complete config.
        if (adRequestConfig.playlist != null) {
            setup(adRequestConfig);
        }
    }

    @Override
    public final void onFlag(FlagEvent event) {
        // Acts only after a pause has set started, and only for events whose enabled flag is
        // false; it then saves the writer state again, replacing the value taken at pause time.
        if (this.started && !event.enabled) {
            startPlayback();
        }
    }

    public final void startPlayback() {
        this.started = true;
        // Keeps the writer state from this moment; onResume resumes adPlayback only if this
        // saved value is 3.
        this.playerState = this.playbackState.state;
        com.longtailvideo.jwplayer.f.d.b_2 web = this.webView;
        if (this.playlist != null) {
            // Action 2 is posted to the main handler, not run inline, so it runs after this call
            // returns.
            ActionRunner action = new ActionRunner(this, 2);
            this.mainHandler.post(action);
        }
        // Removes the stored mute flag from the page's localStorage, so the page no longer finds a
        // saved mute value.
        web.evaluateJavascript("localStorage.removeItem('jwplayer.mute');", null);
        if (this.playlist != null && this.adState != 3) {
            this.adPlayback.pause();
        }
    }

    @Override
    public final void onReady() {
        WebPlayerScriptRunner runner = this.scriptRunner;
        // Marked ready before draining, so each replayed runScript(..., true, ...) call runs
        // instead of being queued again.
        runner.scriptReady = true;
        // 0 is View.VISIBLE.
        this.controlsView.setVisibility(0);
        o_2 queue = runner.scriptQueue;
        // Replays every waiting command in arrival order, then empties the list; because
        // scriptReady is already true, runScript does not append to this list while it is being
        // read.
        ArrayList own = (ArrayList) queue.d;
        int i = 0;
        Iterator it = own.iterator();
        while (it.hasNext()) {
            Command cmd = (Command) it.next();
            ((WebPlayerScriptRunner) queue.b).runScript(cmd.name, true, cmd.args);
        }
        ((ArrayList) queue.d).clear();
        Context ctx = this.context;
        boolean isActivity = ctx instanceof Activity;
        PlayerBridge bridge = connectionState;
        // A value is sent here only for an Activity context; for any other context this step is
        // skipped.
        if (isActivity) {
            bridge.sendValue(com.bumptech.glide.c_2.a(com.bumptech.glide.c_2.c((Activity) ctx)));
        }
        if (lifecycleTracker == null) {
            RotationController tracker = new RotationController();
            tracker.lastAngle = -1;
            tracker.context = ctx;
            tracker.bridge = bridge;
            LifecycleEvent destroy = LifecycleEvent.ON_DESTROY;
            // Registered for ON_DESTROY so the tracker is told when the screen goes away; its
            // listener is enabled right away.
            lifecycle.addObserver(destroy, tracker);
            OrientationListener listener = new OrientationListener(0, ctx, tracker);
            tracker.listener = listener;
            listener.enable();
            lifecycleTracker = tracker;
        }
        // getActiveNetworkInfo() returns null when no network is active, which leaves the code at
        // 0.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Maps the network type to 0 (none), 1 (other), 2 (mobile) or 3 (wifi)
        if (netInfo == null) {
            i = 0;
        } else {
            // ConnectivityManager types: 0 is mobile, 1 is wifi, and 4 and 5 are mobile variants;
            // every other type, such as ethernet, counts as other.
            i = netInfo.getType();
            if (i == 0) {
                i = 2;
            } else if (i == 1) {
                i = 3;
            } else if (i == 4) {
                i = 2;
            } else if (i != 5) {
                i = 1;
            } else {
                i = 2;
            }
        }
        // The bridge uses its own codes: other 0, none 1, wifi 2, mobile 3. Example: a wifi
        // network has type 1, becomes 3 above and is sent as 2.
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    bridge.sendConnectionType(1);
                } else {
                    bridge.sendConnectionType(2);
                }
            } else {
                bridge.sendConnectionType(3);
            }
        } else {
            bridge.sendConnectionType(0);
        }
        TtffEventHandler ttffEventHandler = eventLogger;
        // Records the "se" mark on the event logger's timer as the last step of handling ready.
        ttffEventHandler.timer.mark("se");
    }

    @Override
    public final void onResume() {
        // Action 0 is posted first; the check below still sees the state saved by startPlayback,
        // because the reset comes after it.
        ActionRunner action = new ActionRunner(this, 0);
        this.mainHandler.post(action);
        // Plays only if a pause happened and the state saved then was 3; paused in state 3 leads
        // to play, paused in state 1 stays paused.
        if (this.started && this.playerState == 3) {
            this.adPlayback.play();
        }
        // All three fields are reset, so a later resume without a new pause does nothing.
        this.started = false;
        this.playerState = 1;
        this.adState = 0;
    }

    /** The host screen pauses: the state is saved and the player paused (see startPlayback). */
    @Override
    public final void onPause() {
        startPlayback();
    }

    /**
     * Builds a JSON array of cue objects and sends it twice: to playerInstance.setCues and, as a
     * quoted string, to WebResultHandler.getCues. An empty list sends nothing, and a null entry
     * becomes JSON null in the array. putOpt leaves out end, text or cueType when they are null,
     * and a JSONException only drops the rest of that cue's fields.
     */
    public final void setCues2(List list) {
        ArrayList<Cue> cues = (ArrayList) list;
        if (!cues.isEmpty()) {
            AccountHelper accountHelper = (AccountHelper) this.jsBridge.secondary;
            JSONArray arr = new JSONArray();
            Iterator it = cues.iterator();
            JSONObject json;
            while (it.hasNext()) {
                Cue cue = (Cue) it.next();
                if (cue != null) {
                    json = new JSONObject();
                    try {
                        json.put("begin", cue.begin);
                        json.putOpt("end", cue.end);
                        json.putOpt("text", cue.text);
                        json.putOpt("cueType", cue.cueType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    json = null;
                }
                arr.put(json);
            }
            String m = android.support.v4.media.c_2.C("playerInstance.", "setCues(" + arr.toString() + ");");
            JsArgument[] reqs = new JsArgument[0];
            WebPlayerScriptRunner runner = accountHelper.runner;
            // Both scripts are sent with queue set, so before onReady they wait in the runner's
            // queue.
            runner.runScript(m, true, reqs);
            runner.runScript("WebResultHandler.getCues(" + JSONObject.quote(arr.toString()) + ")", true);
        }
    }

    /** The host screen is destroyed: the page's player goes with it. */
    @Override
    public final void onDestroy() {
        // The listener is removed before action 1 is posted, so no later state notification
        // reaches this controller.
        this.eventSource.listeners.remove(this);
        ActionRunner action = new ActionRunner(this, 1);
        this.mainHandler.post(action);
    }

    /**
     * Builds the final config, copying cast settings in when the cast helper check passes. It then
     * works out which licensed modules the setup script needs, resets the playback state and the
     * related-playlist wiring, and sends playerInstance.setup with the serialized config. ADS is
     * needed when there is an advertising block or any item has an ad schedule or tag. IMA_DAI is
     * needed when the advertising is a DetailPayload or any item has DAI settings.
     */
    public final void setup(AdRequestConfig adRequestConfig) {
        boolean adsEnabled;
        boolean imaModuleAvailable;
        boolean castEnabled;
        AdRequest builder = new AdRequest(adRequestConfig);
        com.jwplayer.a.g_2 cast = this.castManager;
        if (cast != null && cast.a()) {
            builder.castSettings = this.castManager.a.a();
        }
        AdRequestConfig config = builder.build();
        HashMap hashMap = LicenseRegistry.moduleLicenses;
        LinkedList linkedList = new LinkedList();
        MediaSource2 advertising = config.advertising;
        List<PlaylistItem> list = config.playlist;
        adsEnabled = advertising != null;
        if (!adsEnabled && list != null) {
            for (PlaylistItem item : list) {
                if (item.adSchedule != null || item.adTag != null) {
                    adsEnabled = true;
                    break;
                }
            }
        }
        if (adsEnabled) {
            linkedList.add(JsArgument.ADS);
        }
        if (list != null) {
            for (PlaylistItem item : list) {
                item.getClass();
            }
        }
        if (config.advertising != null && config.advertising instanceof DetailPayload) {
            linkedList.add(JsArgument.IMA_DAI);
        } else if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                PlaylistItem item2 = (PlaylistItem) it.next();
                if (item2.imaDaiSettings != null) {
                    linkedList.add(JsArgument.IMA_DAI);
                    break;
                }
            }
        }
        // Example: advertising set plus one item with DAI settings gives [ADS, IMA_DAI]; neither
        // gives an empty array, which runScript lets through without a license check.
        JsArgument[] jsArgumentArr = (JsArgument[]) linkedList.toArray(new JsArgument[linkedList.size()]);
        JsArgument[] args = jsArgumentArr;
        // From here on, any script sent with queue set waits until onReady, including ones sent
        // while the page reloads.
        this.scriptRunner.scriptReady = false;
        ActivityPayloadWriter writer = this.playbackState;
        writer.config = config;
        ((ExoPlaybackController) this.adManager.activeProvider).restart();
        ActivityPayloadWriter writer2 = this.playbackState;
        // Resets the writer to state 1 with the first playlist item, or null when the playlist is
        // null or empty. Volume is 0 when startMuted is true and 100 otherwise, with rate 1.0, no
        // track, quality -1 and position, duration and buffer at zero.
        writer2.state = 1;
        boolean playlistResult = false;
        ArrayList items = writer2.config.playlist;
        writer2.playlist = items;
        writer2.currentItem = null;
        writer2.index = 0;
        if (items != null && items.size() > writer2.index) {
            PlaylistItem localPlaylist = (PlaylistItem) writer2.playlist.get(writer2.index);
            writer2.currentItem = localPlaylist;
        }
        writer2.config.playbackSettings.getClass();
        Boolean autoStart = writer2.config.startMuted;
        if (autoStart != null) {
            playlistResult = autoStart.booleanValue();
        }
        boolean bool = playlistResult;
        writer2.muted = bool;
        if (writer2.muted) {
            writer2.volume = 0;
        } else {
            writer2.volume = 100;
        }
        writer2.playbackRate = 1.0d;
        writer2.selectedTrack = null;
        writer2.qualityIndex = -1;
        writer2.position = 0.0d;
        writer2.duration = 0.0d;
        writer2.buffered = 0.0d;
        RelatedPlaylist dispatcher = this.relatedModule;
        // The previous related config is cleared; it is set again only when the new config has a
        // related block.
        dispatcher.autoplayConfig = null;
        ParsedJsonResult manifestFile = config.related;
        if (manifestFile != null) {
            RelatedPluginTrigger trigger = (RelatedPluginTrigger) dispatcher.tracker.trigger;
            JsArgument[] transitions = new JsArgument[0];
            trigger.bridge.runScript("playerInstance.trigger('relatedReady', {});", true, transitions);
            dispatcher.autoplayConfig = manifestFile;
            dispatcher.feedUrl = manifestFile.url;
            dispatcher.fallbackUrl = dispatcher.feedUrl;
            PlaybackEvent enabled = PlaybackEvent.ERROR;
            BaseHolder playerBridge = dispatcher.errorEvents;
            // Each listener is removed before it is added, so repeated setups leave the related
            // playlist registered once per event instead of stacking duplicates.
            playerBridge.removeListener(enabled, dispatcher);
            PlaylistEvent remove = PlaylistEvent.PLAYLIST_ITEM;
            BaseHolder isLive = dispatcher.playlistEvents;
            isLive.removeListener(remove, dispatcher);
            PlaylistEvent mediaInfo = PlaylistEvent.PLAYLIST;
            isLive.removeListener(mediaInfo, dispatcher);
            playerBridge.addListener(enabled, dispatcher);
            isLive.addListener(remove, dispatcher);
            isLive.addListener(mediaInfo, dispatcher);
            dispatcher.pendingRefresh = false;
        }
        // Module detection is kept in the enum: a class lookup runs only while the flag is still
        // false, so a module that was found is not looked up again.
        if (!AdPlatform.IMA.enabled) {
            AdPlatform.IMA.enabled = TextFormatter.isClassAvailable("com.jwplayer.modules.ImaModuleIndicator");
        }
        if (AdPlatform.IMA.enabled) {
            imaModuleAvailable = true;
        } else {
            imaModuleAvailable = false;
        }
        if (!AdPlatform.CHROMECAST.enabled) {
            AdPlatform.CHROMECAST.enabled = TextFormatter.isClassAvailable("com.jwplayer.modules.ChromecastModuleIndicator");
        }
        if (AdPlatform.CHROMECAST.enabled) {
            castEnabled = true;
        } else {
            castEnabled = false;
        }
        // With the IMA module present and IMA settings as advertising, the config is rebuilt with
        // the SDK settings copied into parcelable ad params; null SDK settings give a null header.
        if (imaModuleAvailable && (config.advertising instanceof ImaSettingsParcel)) {
            Draft playListConfig = new Draft(0);
            ImaSettingsParcel ima = (ImaSettingsParcel) config.advertising;
            playListConfig.value = null;
            ImaSdkSettings sdk = ima.settings;
            ParcelableAdParams sdkConfig = sdk != null ? new ParcelableAdParams(sdk.getSessionId(), sdk.getPpid(), sdk.getMaxRedirects(), sdk.getLanguage(), sdk.doesRestrictToCustomPlayer(), sdk.getPlayerType(), sdk.getPlayerVersion(), sdk.getAutoPlayAdBreaks(), sdk.isDebugMode()) : null;
            playListConfig.header = sdkConfig;
            ListPayload plCfg = new ListPayload(playListConfig);
            AdRequest sdkParams = new AdRequest(config);
            sdkParams.advertising = plCfg;
            AdRequestConfig usvcfg = sdkParams.build();
            config = usvcfg;
        }
        MediaInfo media = this.analytics;
        PhotoGalleryCallback photoGalleryCallback = this.intl;
        MultiModeTask watchTimeThrottle = this.configSerializer;
        // player and onboardingDialog are two separate builds of the same config; the second
        // serves as the settings for both IMA plugin entries.
        JSONObject player = watchTimeThrottle.buildPlayerConfig(config);
        JSONObject jSONObject = new JSONObject();
        try {
            JSONObject onboardingDialog = watchTimeThrottle.buildPlayerConfig(config);
            // The internal and related plugin entries are always present; the DAI and IMA entries
            // appear only with the IMA module, and casting only with the cast module.
            jSONObject.put("internal", new JSONObject());
            jSONObject.put("related", new JSONObject());
            if (imaModuleAvailable) {
                jSONObject.put("daiPluginSdk", onboardingDialog);
                jSONObject.put("imaPluginSdk", onboardingDialog);
            }
            if (castEnabled) {
                jSONObject.put("casting", new JSONObject());
            }
            player.put("language", Locale.getDefault().toLanguageTag());
            player.put("intl", BadgeResolver.toJson(photoGalleryCallback));
            player.put("analytics", com.lansano.otpublishers.headless.Internal.Helper.f_2.F(media));
            player.put("plugins", jSONObject);
        } catch (JSONException error) {
            error.printStackTrace();
        }
        // The setup call and the registration of the VPAID skip callback go out as one script.
        String endText = android.support.v4.media.c_2.m(android.support.v4.media.c_2.n("playerInstance.setup(", player.toString(), ");"), "vpaidAdSkipWorkaround.registerCallback();");
        HandlerDispatcher readyDispatcher = this.onReadyDispatcher;
        // SETUP is dispatched before the script is sent, carrying the possibly rebuilt config.
        readyDispatcher.dispatchEvent(SetupEvent.SETUP, new PlayerSetupEvent(this.playerView.getPlayer(), config));
        WebPlayerScriptRunner runner = this.scriptRunner;
        // With no pending script, the command is stored on the runner's queue object instead of
        // being sent now; otherwise it runs at once.
        if (runner.pendingScript == null) {
            runner.scriptQueue.c = new Command(endText, args);
        } else {
            // queue is false because scriptReady was just cleared; a queued setup would wait for
            // onReady.
            runner.runScript(endText, false, args);
        }
    }

    /**
     * Forwards a fullscreen change three ways. The connection monitor is told, on its handler,
     * only when it has a client and the value actually changed. Both fullscreen dispatchers fire
     * only when the player's state value is 6. The page is always sent
     * playerInstance.set('fullscreen', ...), and that script is queued until ready.
     */
    public final void setFullscreen(boolean fullscreen) {
        LazyHolder netSpeedEventListener = this.connectionMonitor;
        if (((com.lansano.otpublishers.headless.Internal.Network.f_2) netSpeedEventListener.client) != null && fullscreen != netSpeedEventListener.fullscreen) {
            netSpeedEventListener.fullscreen = fullscreen;
            DispatchRunnable handler = new DispatchRunnable(7, netSpeedEventListener, fullscreen);
            ((Handler) netSpeedEventListener.handler).post(handler);
        }
        JWPlayerView jWPlayerView = this.playerView;
        if (((PlayerEventHub) jWPlayerView.getPlayer()).state.value == 6) {
            LoadedFlagEvent event = new LoadedFlagEvent(jWPlayerView.getPlayer(), fullscreen);
            this.fullscreenDispatcher.dispatchEvent(ControlMode.FULLSCREEN, event);
            LoadedFlagEvent event2 = new LoadedFlagEvent(jWPlayerView.getPlayer(), fullscreen);
            this.adDispatcher.dispatchEvent(ControlMode.FULLSCREEN, event2);
        }
        AccountHelper accountHelper = (AccountHelper) this.jsBridge.secondary;
        // Example: true gives "playerInstance.set('fullscreen', true);".
        String str = "playerInstance.set('fullscreen', " + fullscreen + ");";
        JsArgument[] args = new JsArgument[0];
        accountHelper.runner.runScript(str, true, args);
    }
}
