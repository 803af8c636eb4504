package ads.ima;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import app.ad.webbridge.AppUiHelper;
import app.ad.webbridge.MediaSupport;
import app.adbreak.AdBreak;
import app.adbreak.AdParams;
import app.bridge.PlayerBridge;
import app.cue.CuePoint;
import app.dispatch.PlayerManager;
import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;
import app.dispatch7.WebPlayerScriptRunner;
import app.player3.DeferredTask;
import app.player4.PlayerHolder;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import app.events.ListenerRegistry;
import com.longtailvideo.jwplayer.f.d.b_2;
import com.zennezo.ad.AdTaskRunnable;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

import java.util.ArrayList;
import java.util.Collections;

public final class ImaJsBridge {

    public final AdErrorHandler2 errorListener;

    public final PlayerBridge jsEvaluator;
    public AdsController adSession;
    public ImaVideoAdPlayer adPlayer;
    public ImaSdkSettings sdkSettings;

    public final Handler handler;
    public final ViewGroup container;
    public final Context context;

    public ImaAdSession currentSession;

    public final PlayerHolder registry;
    public final LifecycleEventDispatcher lifecycle;
    public final FragmentCallbackHolder feedingView;
    public final PlayerManager playerController;
    public final WebPlayerScriptRunner playerHost;
    public final ImaSdkFactory imaSdkFactory;
    public final PlaybackState2 videoController;
    public final WebPlayerController cueManager;
    public final ListenerRegistry adDisplayRoot;
    public final ListenerRegistry adLoaderFactory;
    public final WebViewTracker webViewTracker;

    public ImaJsBridge(Context context, LifecycleEventDispatcher lifecycle, b_2 wh,
                       Handler mainThreadHandler,
                       WebPlayerScriptRunner playerHost,
                       ViewGroup adContainer,
                       FragmentCallbackHolder feedingView,
                       WebViewTracker rt, PlayerManager playerController,
                       WebPlayerController cueManager,
                       PlaybackState2 videoController,
                       ListenerRegistry adDisplayRoot,
                       ListenerRegistry adLoaderFactory, MediaSupport mediaSupport,
                       AppUiHelper appHelper,
                       ImaSdkFactory imaSdkFactory,
                       PlayerHolder activePlayerHandler,
                       PlayerBridge jsEvaluator) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.handler = mainThreadHandler;
        this.playerHost = playerHost;
        this.container = adContainer;
        this.feedingView = feedingView;
        this.webViewTracker = rt;
        this.playerController = playerController;
        this.cueManager = cueManager;
        this.videoController = videoController;
        this.adDisplayRoot = adDisplayRoot;
        this.adLoaderFactory = adLoaderFactory;
        this.imaSdkFactory = imaSdkFactory;
        this.registry = activePlayerHandler;
        this.jsEvaluator = jsEvaluator;
        // This setup runs later on the handler, not during construction.
        mainThreadHandler.post(
                new DeferredTask(this, 7,
                        wh, false));
        errorListener = new AdErrorHandler2(this);
    }

    @JavascriptInterface
    public void init(String s, String settingsJson) {
        handler.post(new AdTaskRunnable(s, settingsJson, 4, this));
    }

    /**
     * This runs on the calling thread without posting. Each float becomes one cue whose value is
     * String.valueOf(f); for example, 30.5f becomes "30.5". An empty array gives an empty cue
     * list.
     */
    @JavascriptInterface
    public void setCues(float[] cues) {
        ArrayList<CuePoint> list = new ArrayList<>(cues.length);
        for (float f : cues) {
            list.add(new CuePoint(String.valueOf(f), null,
                    "Advertisement", "ads"));
        }
        cueManager.setCues2(list);
    }

    @JavascriptInterface
    public void playAd(String[] urls) {
        handler.post(new DeferredTask(9, this, urls));
    }

    @JavascriptInterface
    public void requestVmap(String vast) {
        handler.post(
                new DeferredTask(8, this, vast));
    }

    @JavascriptInterface
    public void requestAds(String src, boolean loadVideo) {
        handler.post(new AdRequestTask(this, src, loadVideo));
    }

    @JavascriptInterface
    public void discardAdBreak() {
        // AdCommandTask action codes: 0 discard, 1 destroy, 2 skip.
        handler.post(new AdCommandTask(this, 0));
    }

    @JavascriptInterface
    public void skipAd() {
        handler.post(new AdCommandTask(this, 2));
    }

    @JavascriptInterface
    public void destroy() {
        handler.post(new AdCommandTask(this, 1));
    }

    @JavascriptInterface
    public void pauseAd(boolean muted) {
        // AdToggleTask passes this flag to setAdPaused as the paused state.
        handler.post(new AdToggleTask(this, muted, 0));
    }

    @JavascriptInterface
    public void mute(boolean muted) {
        handler.post(new AdToggleTask(this, muted, 1));
    }

    /**
     * Runs on the caller's thread. Each URL becomes its own single-URL break with an empty id, so
     * three URLs give three breaks. With no controller the breaks are built and dropped. Autoplay
     * is always true here.
     */
    public void scheduleAdBreaks(String[] urls, boolean loadPlayer) {
        final int count = urls.length;
        ArrayList<AdBreak> breaks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String[] itemUrls = new String[]{urls[i]};
            AdParams params = new AdParams(0);
            ArrayList<String> urlList = new ArrayList<>();
            Collections.addAll(urlList, itemUrls);
            params.urls = urlList;
            params.id = "";
            breaks.add(new AdBreak(params));
        }
        final AdsController request = adSession;
        if (request != null) {
            request.requestAds(breaks, loadPlayer, true);
        }
    }
}
