/*
 * Runs the ad queue for the player with the IMA SDK. requestAds checks entitlement through the
 * shared AdsStateHolder, stores the given breaks in pendingGroups and opens a new ImaAdSession.
 * playNextGroup takes the next break and copies its tags into pendingTags, and requestNextAd
 * builds one AdsRequest per tag with a fresh display container and loader. onAdsManagerLoaded
 * attaches AdEventHandler and AdErrorHandler, which call requestNextAd on error and playNextGroup
 * once all ads complete, so the loop ends when both queues are empty and tryUnblockContent lets
 * content resume.
 */
package ads.ima;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.ads.AdBreak;
import app.breastfeeding.AdMetricsSampler;
import app.bridge.PlayerBridge;
import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerController;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.DestroyListener;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;
import app.player3.ListenerDispatchTask;
import app.values.IntValueHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsController implements AdsLoader.AdsLoadedListener, ResultListener, DestroyListener, ResumeListener, PauseListener {

    public static final int DEFAULT_VALUE = 0;

    public final ImaJsBridge player;
    public final ImaSdkFactory imaSdkFactory;
    public final FragmentCallbackHolder contentProgressProvider;
    public final WebViewTracker webViewHolder;
    public final ImaVideoAdPlayer adsPlayer;
    public final WebPlayerController playerSettings;
    public final PlaybackState2 playerConfig;
    public final app.events.ListenerRegistry adsStateA;
    public final app.events.ListenerRegistry adsStateB;

    public final ArrayList companionSlotSpecs;

    public final PlayerBridge uiListener;
    /**
     * Breaks not yet started; playNextGroup takes from the head, and an empty list means content
     * may resume.
     */
    public final CopyOnWriteArrayList pendingGroups = new CopyOnWriteArrayList();

    public final Context context;
    public final ViewGroup adContainer;

    public final AdsStateHolder adGroupStore;
    public final com.google.ads.interactivemedia.v3.api.ImaSdkSettings imaSettings;
    public final AdErrorHandler2 adErrorListener;
    public com.google.ads.interactivemedia.v3.api.AdsLoader adsLoader;
    public AdsManager adsManager;
    public com.google.ads.interactivemedia.v3.api.AdDisplayContainer adDisplayContainer;

    /**
     * Session for the latest new requestAds call, shared with adsPlayer and read by both IMA
     * handlers.
     */
    public ImaAdSession adsRequestState;

    /**
     * Position code of the current break from FeedCallbacks.getAdBreakPosition, reported on LOADED
     * unless cue points are used.
     */
    public int adPosition = 5;
    /**
     * Tags of the current break still to try; each request pops one, so an error moves on to the
     * next tag of the same break.
     */
    public final CopyOnWriteArrayList pendingTags = new CopyOnWriteArrayList();
    /**
     * Rebuilt for every request and handed to the display container; AdEventHandler reads it on
     * STARTED.
     */
    public ArrayList companionSlots;
    /**
     * When true, cue points are sent to the player, LOADED reports position 1 and
     * tryUnblockContent keeps the manager.
     */
    public boolean hasCuePoints = false;
    public boolean autoPlay = false;
    /**
     * Cleared before every request and set on LOADED; requestAds starts a reused manager only when
     * it is true.
     */
    public boolean adsLoaded = false;
    /**
     * Last entitlement result; while false, requestAds ignores calls.
     */
    public boolean enabled = true;
    public AdBreak currentGroup;
    /**
     * Set when an ad starts or resumes; gates lifecycle pause and resume and is reset whenever the
     * loader or manager is dropped.
     */
    public boolean playing = false;

    public AdsController(ImaJsBridge player, ImaSdkFactory sdkFactory, FragmentCallbackHolder contentProgressProvider, WebViewTracker jwWebViewHolder, ImaVideoAdPlayer adsPlayer, WebPlayerController playerSettings, PlaybackState2 playerConfig, app.events.ListenerRegistry adsStateA, app.events.ListenerRegistry adsStateB, AdsStateHolder adGroupStore, ViewGroup adContainer,
                  Context context, com.google.ads.interactivemedia.v3.api.ImaSdkSettings imaSdkSettings, ArrayList companionSlotSpecs, AdErrorHandler2 adErrorListener, LifecycleEventDispatcher lifecycleDispatcher,
                  PlayerBridge uiListener) {
        this.uiListener = uiListener;
        this.player = player;
        this.imaSdkFactory = sdkFactory;
        this.contentProgressProvider = contentProgressProvider;
        this.webViewHolder = jwWebViewHolder;
        this.adsPlayer = adsPlayer;
        this.playerSettings = playerSettings;
        this.playerConfig = playerConfig;
        this.adsStateA = adsStateA;
        this.adsStateB = adsStateB;
        this.adGroupStore = adGroupStore;
        this.adContainer = adContainer;
        this.context = context;
        this.imaSettings = imaSdkSettings;
        this.companionSlotSpecs = companionSlotSpecs;
        this.adErrorListener = adErrorListener;
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    /**
     * Receives the entitlement outcome. A false result stops autoplay and drops queued breaks;
     * with the queue now empty, tryUnblockContent resumes content and destroys the manager unless
     * cue points are in use.
     */
    @Override
    public final void onResult(boolean flag) {
        enabled = flag;
        if (!flag) {
            autoPlay = false;
            pendingGroups.clear();
            tryUnblockContent();
        }
    }

    /**
     * flag sets hasCuePoints and flag2 sets autoPlay. Empty input or a disabled controller returns
     * before any state changes.
     */
    public final void requestAds(ArrayList requests, boolean flag, boolean flag2) {
        if (requests.isEmpty()) {
            return;
        }
        String firstTag = (String) ((AdBreak) requests.get(0)).tags.get(0);
        if (!enabled) {
            return;
        }
        AdsStateHolder adsStateHolder = adGroupStore;
        // The entitlement check runs alongside the request below: this method does not wait for
        // it, and a later false result clears the queue through onResult.
        switch (AccountHelper.stateSwitchMap[IntValueHelper.ordinal(adsStateHolder.state)]) {
            case 1:
                // Marks a check as running, registers this controller and starts the network check
                // with the holder's tag as token.
                adsStateHolder.state = 2;
                adsStateHolder.listeners.add(this);
                EntitlementsCheckTask entitlementscheck = new EntitlementsCheckTask();
                entitlementscheck.callback = adsStateHolder;
                entitlementscheck.token = adsStateHolder.tag;
                entitlementscheck.execute(new Void[0]);
                break;

            case 2:
                // A check is already running, so this controller only registers to hear its
                // result.
                adsStateHolder.listeners.add(this);
                break;

            case 3:
                // The result is already known, so a task is posted on the holder's handler with
                // this controller as listener.
                ListenerDispatchTask listenerdispatch = new ListenerDispatchTask(5, adsStateHolder, this);
                adsStateHolder.handler.post(listenerdispatch);
                break;

            default:
                break;
        }
        hasCuePoints = flag;
        autoPlay = flag2;
        AdBreak adbreak = currentGroup;
        if (adbreak != null) {
            boolean cond = adbreak.tags.equals(((AdBreak) requests.get(0)).tags);
            boolean cond2 = ((AdBreak) requests.get(0)).getOffset().equals("");
            boolean cond3 = currentGroup.getOffset().equals(((AdBreak) requests.get(0)).getOffset());
            // Same tags and the same non-empty offset as the current break mean that break was
            // asked for again: the session is kept, its expected ad count is only raised (1
            // becomes 3 for three breaks), and a loaded manager starts when autoplay is asked for.
            if (!cond2 && cond && cond3) {
                ImaAdSession adssession = adsRequestState;
                int size = requests.size();
                AdMetricsSampler adsprogresstracker = adssession.progressTracker;
                if (adsprogresstracker.sampleCount < size) {
                    adsprogresstracker.sampleCount = size;
                }
                boolean adsLoaded = this.adsLoaded;
                if (flag2 && adsLoaded) {
                    adsManager.start();
                }
                return;
            }
        }
        // Otherwise the queue is replaced and a new session is built from the first break's
        // position and tag and the number of breaks; adsPlayer gets the same session.
        pendingGroups.clear();
        pendingGroups.addAll(requests);
        AdBreak adbreak1 = (AdBreak) requests.get(0);
        int i4 = FeedCallbacks.getAdBreakPosition(adbreak1);
        String s1 = (String) adbreak1.tags.get(0);
        int j4 = requests.size();
        PlayerBridge webplayerbridge = uiListener;
        app.events.ListenerRegistry h_21 = adsStateB;
        app.events.ListenerRegistry h_22 = adsStateA;
        ImaVideoAdPlayer video_player = adsPlayer;
        ImaAdSession session = new ImaAdSession(s1, webplayerbridge, h_21, h_22, video_player, i4, j4);
        adsPlayer.adSession = session;
        adsRequestState = session;
        AdsManager adsmanager = adsManager;
        // When an old manager exists it is destroyed and this call returns without starting the
        // queue; playNextGroup runs here only when no manager exists.
        if (adsmanager != null) {
            adsmanager.destroy();
            return;
        }
        playNextGroup();
    }

    @Override
    public final void onResume() {
        if (playing) {
            setAdPaused(false);
        }
    }

    /**
     * Does nothing without a manager. Pausing goes through adsPlayer.pauseAd when
     * playerConfig.loaded is false and through the manager otherwise; resuming uses the manager.
     */
    public final void setAdPaused(boolean flag) {
        AdsManager adsmanager = adsManager;
        if (adsmanager == null) {
            return;
        }
        if (flag) {
            if (!playerConfig.loaded) {
                adsPlayer.pauseAd(null);
                return;
            }
            adsmanager.pause();
            return;
        }
        adsmanager.resume();
    }

    @Override
    public final void onPause() {
        if (playing) {
            setAdPaused(true);
        }
    }

    /**
     * Both listeners are removed before release so the discarded loader does not call back;
     * playing is reset only when a loader existed.
     */
    public final void releaseLoader() {
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(adErrorListener);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.release();
            adsLoader = null;
            playing = false;
        }
    }

    /**
     * Returns true and tells the page to unblock content when no breaks are queued. The manager is
     * destroyed only without cue points; with cue points it is kept.
     */
    public final boolean tryUnblockContent() {
        if (pendingGroups.size() <= 0) {
            player.playerHost.runScript("playerInstance.plugins.imaPluginSdk.unblockContent();", true);
            AdsManager adsmanager = adsManager;
            if (adsmanager != null && !hasCuePoints) {
                adsmanager.destroy();
                adsManager = null;
                playing = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Advances the queue. The tracked WebView is detached on every call; an empty queue ends the
     * loop through tryUnblockContent, otherwise the head break becomes currentGroup, its tags
     * replace pendingTags and it is removed before requestNextAd runs.
     */
    public final void playNextGroup() {
        WebViewTracker webviewtracker = webViewHolder;
        WebView webView = webviewtracker.webView;
        if (webView != null) {
            webviewtracker.container.removeView(webView);
        }
        if (tryUnblockContent()) {
            return;
        }
        AdBreak adbreak = (AdBreak) pendingGroups.get(0);
        currentGroup = adbreak;
        adPosition = FeedCallbacks.getAdBreakPosition(adbreak);
        CopyOnWriteArrayList tags = pendingTags;
        tags.clear();
        tags.addAll(adbreak.tags);
        pendingGroups.remove(0);
        requestNextAd();
    }

    /**
     * Requests the next tag of the current break, or moves to the next break when no tags remain;
     * this method and playNextGroup call each other until both lists are empty.
     */
    public final void requestNextAd() {

        if (pendingTags.size() > 0) {
            String adTagURL = (String) pendingTags.get(0);
            pendingTags.remove(0);
            ImaAdSession session = adsRequestState;
            // Set session url
            session.d = adTagURL;
            AdsRequest request = imaSdkFactory.createAdsRequest();
            request.setAdTagUrl(adTagURL);


            // Set custom values
            HashMap<String, String> customValues = currentGroup.customParams;
            // Custom params are merged into the tag URL only when the break has some: an existing
            // cust_params value is extended, otherwise a new one is appended.
            if (customValues != null && !customValues.isEmpty()) {

                String adTagURL2 = request.getAdTagUrl();
                if (!adTagURL2.contains("cust_params=")) {
                    // Each pair is written as key%3Dvalue%26, the URL-encoded form of key=value&.
                    StringBuilder urlQueryString = IntValueHelper.builderOf("&cust_params=");
                    for (Map.Entry<String, String> entrySet : customValues.entrySet()) {
                        String key = entrySet.getKey();
                        urlQueryString.append(key);
                        urlQueryString.append("%3D");
                        urlQueryString.append(entrySet.getValue());
                        urlQueryString.append("%26");
                    }

                    int len1 = urlQueryString.length();
                    // Drops the trailing %26, three characters; the map has at least one entry
                    // here, so one is present. For {a=1, b=2} the suffix is
                    // &cust_params=a%3D1%26b%3D2, in HashMap order.
                    urlQueryString.delete(len1 - 3, len1);

                    request.setAdTagUrl(adTagURL2 + urlQueryString.toString());
                } else {
                    // 12 is the length of cust_params=, so pairs go in right after the equals
                    // sign, ahead of the existing value. Every insert uses that same index, so
                    // later pairs land before earlier ones: cust_params=x%3Dy with a=1 becomes
                    // cust_params=a%3D1%26x%3Dy.
                    int i1 = 12 + adTagURL2.indexOf("cust_params=");
                    StringBuilder urlQueryString2 = new StringBuilder(adTagURL2);
                    for (Map.Entry<String, String> entrySet2 : customValues.entrySet()) {
                        String keyStr = entrySet2.getKey();
                        String insertion = keyStr
                                .concat("%3D")
                                .concat(entrySet2.getValue())
                                .concat("%26");
                        urlQueryString2.insert(i1, insertion);
                    }

                    request.setAdTagUrl(urlQueryString2.toString());
                }
            }

            request.setContentProgressProvider(contentProgressProvider);
            request.setAdWillPlayMuted(playerConfig.ready);
            // Cleared so requestAds will not start a manager until this request's LOADED event
            // sets it again.
            adsLoaded = false;
            // A new display container and companion list are made for every request, built on
            // adContainer and adsPlayer.
            adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adContainer, adsPlayer);
            companionSlots = new ArrayList();

            Iterator iterator = companionSlotSpecs.iterator();
            if (iterator.hasNext()) {
                // Any companion slot spec ends the request with an exception.
                if (iterator.next() == null) {
                    imaSdkFactory.createCompanionAdSlot();
                    throw new NullPointerException();
                }
                throw new ClassCastException();
            }
            adDisplayContainer.setCompanionSlots(companionSlots);
            // Each request gets its own loader: this controller hears onAdsManagerLoaded and
            // adErrorListener hears load errors. The loader stays in adsLoader until
            // releaseLoader.
            AdsLoader loader = imaSdkFactory.createAdsLoader(context, imaSettings, adDisplayContainer);
            loader.addAdErrorListener(adErrorListener);
            loader.addAdsLoadedListener(this);
            adsLoader = loader;
            loader.requestAds(request);
            return;
        } else {
            playNextGroup();
            return;
        }
    }

    /**
     * Releases the loader and destroys any manager, leaving playing false.
     */
    @Override
    public final void onDestroy() {
        releaseLoader();
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
            playing = false;
        }
    }

    /**
     * Each loaded manager gets its own event and error handlers, then init. With cue points, the
     * SDK's List<Float> is copied in order into a float array, for example [0.0, 30.0], for
     * player.setCues. The field is set only after this setup.
     */
    @Override
    public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        AdsManager adsManager = adsManagerLoadedEvent.getAdsManager();
        AdErrorHandler errorHandler = new AdErrorHandler(this);
        adsManager.addAdErrorListener(errorHandler);
        AdEventHandler eventHandler = new AdEventHandler(this, adsManager);
        adsManager.addAdEventListener(eventHandler);
        adsManager.init();

        if (hasCuePoints) {
            List<Float> cuePoints = adsManager.getAdCuePoints();
            float[] cues = new float[cuePoints.size()];
            int i = 0;
            while (i < cuePoints.size()) {
                cues[i] = cuePoints.get(i);
                i = i + 1;
            }
            player.setCues(cues);
        }

        this.adsManager = adsManager;
    }
}
