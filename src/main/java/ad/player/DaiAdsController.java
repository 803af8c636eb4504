/*
 * Drives an IMA dynamic ad insertion stream and turns its events into reports for the player. The
 * constructor builds the ads loader, which later hands a stream manager to onAdsManagerLoaded.
 * From then on, the stream manager's ad events all pass through onAdEvent, and so do PAUSED and
 * RESUMED events made from host lifecycle callbacks. That method drops repeated play-state events,
 * tracks whether an ad break is running and works out the break position. It forwards reports
 * through the shared DaiPlaybackHelper and keeps that helper's resumed and started flags in step.
 * release undoes the registrations and frees the SDK objects.
 */
package ad.player;

import app.bridge.PlayerBridge;
import app.controls.ControlsOverlay;
import app.cue.CueMarker;
import app.feed.ui.BaseHolder;
import app.lifecycle.PauseListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.DestroyListener;
import app.lifecycle.ResumeListener;
import app.view.PlayerContainer;

import app.dispatch7.WebPlayerController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.zennezo.ui.feeding.FeedingDispatcher;

import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player.event.SeekEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.events2.CoordinateEvent;

import v4.FirstFrameEvent;
import v4.PlaylistItemEvent;
import v4.TimeEvent;

import app.events2.ProgressEvent;

public final class DaiAdsController implements
        AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener,
        ResumeListener,
        PauseListener,
        DestroyListener,
        FirstFrameEvent,
        PlaylistItemEvent,
        TimeEvent
{
    public final Context context;
    public final WebPlayerController playerSettings;
    /**
     * The constructor subscribes each of these three registries with a different event, and
     * release must unsubscribe each one with the same event.
     */
    public final app.events.ListenerRegistry firstFrameObserver;
    public final app.events.ListenerRegistry playlistObserver;
    /**
     * Holds the registry passed as setupObserver; it takes the FIRST_FRAME subscription in the
     * constructor and is used again to remove it in release.
     */
    public final app.events.ListenerRegistry timeObserver;
    public final ImaSdkFactory sdkFactory;
    public final ViewGroup adContainer;
    /**
     * Every element is cast to View when setupAdsLoader registers it as a controls overlay.
     */
    public final ArrayList overlayViews;

    /**
     * May be null on entry, in which case setupAdsLoader creates default settings.
     */
    public ImaSdkSettings sdkSettings;
    public AdsLoader adsLoader;
    public StreamManager streamManager;
    public final AdStreamPlayer videoStreamPlayer;
    public StreamDisplayContainer displayContainer;
    /**
     * True between AD_BREAK_STARTED and AD_BREAK_ENDED; onPause and onResume act only while it is
     * set.
     */
    public boolean adPlaying = false;
    /**
     * Last state from onCoordinate; its offsetX, truncated to whole seconds, is taken as the
     * stream position when placing an ad break.
     */
    public CoordinateEvent playerState;
    /**
     * Last non-progress event that got past the duplicate filter in onAdEvent; cleared by release.
     */
    public AdEvent lastEvent = null;
    public final DaiPlaybackHelper reporter;
    public String playerId;
    /**
     * When non-null, onAdError reports the failed request once through its target's script runner
     * and then clears it.
     */
    public FeedingDispatcher daiRequest;

    public DaiAdsController(
            Context context,
            LifecycleEventDispatcher lifecycleDispatcher,
            AdStreamPlayer videoStreamPlayer,
            com.vungle.ads.internal.util.e_2 consentSink,
            WebPlayerController playerSettings,
            app.events.ListenerRegistry setupObserver,
            app.events.ListenerRegistry firstFrameObserver,
            app.events.ListenerRegistry playlistObserver,
            ViewGroup adContainer,
            ArrayList overlayViews,
            ImaSdkSettings sdkSettings,
            DaiPlaybackHelper reporter,
            ImaSdkFactory sdkFactory
    ) {
        this.context = context;
        this.playerSettings = playerSettings;
        this.firstFrameObserver = firstFrameObserver;
        this.playlistObserver = playlistObserver;
        // The setup registry is stored under this field and gets the FIRST_FRAME subscription.
        this.timeObserver = setupObserver;
        this.adContainer = adContainer;
        this.sdkSettings = sdkSettings;
        this.sdkFactory = sdkFactory;
        this.videoStreamPlayer = videoStreamPlayer;
        this.overlayViews = overlayViews;
        // Runs before reporter is assigned, which works only because setupAdsLoader does not use
        // reporter.
        setupAdsLoader();
        this.reporter = reporter;
        // Lifecycle resume, pause and destroy arrive at onResume, onPause and onDestroy.
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        ((BaseHolder) firstFrameObserver).addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        ((BaseHolder) setupObserver).addListener(PlaybackEvent.FIRST_FRAME, this);
        ((BaseHolder) playlistObserver).addListener(SeekEvent.TIME, this);
    }

    public void setupAdsLoader() {

        // Defaults take the device locale lowercased, so a locale printed as en_US becomes en_us.
        if (sdkSettings == null) {
            sdkSettings = sdkFactory.createImaSdkSettings();
            sdkSettings.setLanguage(context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
        }
        // Covers settings that were passed in without a language.
        if (sdkSettings.getLanguage() == null || sdkSettings.getLanguage().isEmpty()) {
            sdkSettings.setLanguage(context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
        }


        // Create an AdsLoader.
        sdkSettings.setPlayerType("DAISamplePlayer");
        StreamDisplayContainer displayContainer = sdkFactory.createStreamDisplayContainer();
        // Kept in a field because onAdEvent reads content progress from this container's stream
        // player.
        this.displayContainer = displayContainer;
        displayContainer.setVideoStreamPlayer(videoStreamPlayer);
        displayContainer.setAdContainer(adContainer);
        if (overlayViews != null) {
            for (Object view : overlayViews) {
                displayContainer.registerVideoControlsOverlay((View) view);
            }
        }
        // The loader reports back through onAdsManagerLoaded on success or onAdError on failure.
        adsLoader = sdkFactory.createAdsLoader(context, sdkSettings, displayContainer);
        adsLoader.addAdErrorListener(this);
        adsLoader.addAdsLoadedListener(this);
    }

    @Override
    public void onResume() {
        // Does nothing outside an ad break or without a reporter.
        if (reporter != null && adPlaying){
            // Show the player controls again before resuming the ad
            ControlsOverlay controls = ((PlayerContainer) videoStreamPlayer.playerView).controls;
            controls.shown = true;
            View rootView = controls.rootView;
            if (rootView != null) {
                rootView.setVisibility(View.VISIBLE);
            }
            videoStreamPlayer.playbackController.setActive(true);
            // The RESUMED event goes through onAdEvent's duplicate filter and is dropped after a
            // STARTED or RESUMED; resumed is set true here either way, so ad progress reporting
            // turns back on.
            onAdEvent(new DaiAdEvent(this, AdEvent.AdEventType.RESUMED));
            reporter.resumed = true;
        }
    }

    @Override
    public void onPause() {
        if (reporter != null && adPlaying){
            // Cleared before the PAUSED event is sent, so progress reporting stops even if
            // onAdEvent drops the event as a repeat.
            reporter.resumed = false;
            onAdEvent(new DaiAdEvent(this, AdEvent.AdEventType.PAUSED));
        }
    }

    @Override
    public void onCoordinate(CoordinateEvent playerState) {
        this.playerState = playerState;
    }

    @Override
    public void onDestroy() {
        release();
    }

    @Override
    public void onFirstFrame() {
    }

    /** AdsLoadedListener implementation. */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Both listeners are attached before init() is called on the new stream manager.
        streamManager = adsManagerLoadedEvent.getStreamManager();
        streamManager.addAdErrorListener(this);
        streamManager.addAdEventListener(this);
        streamManager.init();
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Read up front and stored on the reporter further down, before any report is built.
        VideoProgressUpdate progress = displayContainer.getVideoStreamPlayer().getContentProgress();
        // Duplicate filter for play-state events. A STARTED, PAUSED or RESUMED with the same type
        // as the last stored event is dropped, and so is a STARTED or RESUMED that follows either
        // of those two. For example, STARTED then RESUMED drops the RESUMED, while PAUSED then
        // RESUMED lets it through. Dropped events never reach the reports and do not replace
        // lastEvent.
        if (lastEvent != null &&
                (adEvent.getType() == AdEvent.AdEventType.PAUSED || adEvent.getType() == AdEvent.AdEventType.RESUMED || adEvent.getType() == AdEvent.AdEventType.STARTED)) {
            if (adEvent.getType() == lastEvent.getType()) {
                return;
            }else if ((adEvent.getType() == AdEvent.AdEventType.STARTED || adEvent.getType() == AdEvent.AdEventType.RESUMED) &&
                    (lastEvent.getType() == AdEvent.AdEventType.STARTED || lastEvent.getType() == AdEvent.AdEventType.RESUMED)) {
                // skip events if state already updated
                return;
            }
        }
        // A click sets the controller's ad state to 3, and break start and end toggle adPlaying,
        // which gates onPause and onResume.
        switch (adEvent.getType()) {
            case CLICKED:
                playerSettings.adState = 3;
                break;
            case AD_BREAK_STARTED:
                adPlaying = true;
                break;
            case AD_BREAK_ENDED:
                adPlaying = false;
                break;
            default:
                break;
        }
        HashMap adPos = null;
        // A break position is worked out only for events that carry no ad and only after a player
        // state has arrived; otherwise adPos stays null.
        if (adEvent.getAd() == null && playerState != null) {
            List<CuePoint> cues = streamManager.getCuePoints();
            adPos = new HashMap();

            // With no cue points at all, the break is treated as a pre-roll.
            if (cues.isEmpty()) {
                adPos.put("adposition", "pre");
            } else {
                CuePoint current = null;
                int position = (int) playerState.offsetX;
                // Takes the first cue whose start and end, truncated to whole seconds, enclose the
                // position, with both ends inclusive.
                for (CuePoint p : cues) {
                    int start = (int)p.getStartTime();
                    int end = (int)p.getEndTime();
                    if (position >= start && position <= end) {
                        current = p;
                        break;
                    }
                }
                // Example: with cues 0–30, 300–330 and 900–930, position 310 matches the 300 cue,
                // whose start is neither 0 nor inside the last cue, so the break is mid. A matched
                // start of 0 gives pre and a start inside the last cue gives post. A position
                // between cues, such as 100, leaves adPos null.
                if (current != null) {
                    int start = (int) current.getStartTime();
                    CuePoint lastCue = cues.get(cues.size() - 1);
                    if (start == 0) {
                        adPos.put("adposition", "pre");
                    } else if (start >= (int)lastCue.getStartTime() && start <= (int)lastCue.getEndTime()) {
                        adPos.put("adposition", "post");
                    } else {
                        adPos.put("adposition", "mid");
                    }
                } else {
                    adPos = null;
                }
            }
        }
        AdEvent.AdEventType type = adEvent.getType();
        Ad ad = adEvent.getAd();
        // Stored before reporting, because DaiPlaybackHelper.adPosition reads the content duration from it.
        reporter.progress = progress;
        // Reports go out through the bridge held by the reporter.
        PlayerBridge eventSink = reporter.bridge;
        switch (type) {
            case AD_PROGRESS:
                // Ad progress is reported only while the reporter is marked resumed.
                if (reporter.resumed) {
                    AdProgressInfo adProgressInfo = streamManager.getAdProgressInfo();
                    reporter.reportTime(adProgressInfo.getCurrentTime(), adProgressInfo.getDuration());
                }
                break;
            case COMPLETED:
                eventSink.onAdComplete(reporter.buildEventJson(ad, null));
                break;
            case CLICKED:
                // A click sets started, which picks the reason for the next pause or resume below.
                reporter.started = true;
                eventSink.onAdClick(reporter.buildEventJson(ad, null));
                break;
            case SKIPPED:
                eventSink.onAdSkipped(reporter.buildEventJson(ad, null));
                break;
            case STARTED:
                reporter.reportStart(ad);
                reporter.reportPlay(ad, 1);
                break;
            case PAUSED: {
                // Reason 3 after a click, otherwise 1; started stays set for the resume that
                // follows.
                int reason = reporter.started ? 3 : 1;
                reporter.resumed = false;
                reporter.reportPause(ad, reason);
                break;
            }
            case RESUMED: {
                reporter.resumed = true;
                int reason;
                // The first resume after a click uses reason 3 and clears the flag, so later
                // resumes go back to reason 1.
                if (reporter.started) {
                    reporter.started = false;
                    reason = 3;
                } else {
                    reason = 1;
                }
                reporter.reportPlay(ad, reason);
                break;
            }
            case AD_BREAK_STARTED:
                // Break start and end carry the position computed above, which may be null.
                eventSink.onAdBreakStart(reporter.buildEventJson(ad, adPos));
                break;
            case AD_BREAK_ENDED:
                eventSink.onAdBreakEnd(reporter.buildEventJson(ad, adPos));
                break;
            default:
                break;
        }
        // Rebuilds the timeline markers from every cue with a non-zero start, so a cue at 0 gets
        // no marker; each label is the start time as a decimal string, such as 300.0.
        if (adEvent.getType() == AdEvent.AdEventType.CUEPOINTS_CHANGED) {
            List<CuePoint> cues = streamManager.getCuePoints();
            if (cues != null) {
                ArrayList list = new ArrayList();
                for (int i = 0; i < cues.size(); i++) {
                    CuePoint cue = cues.get(i);
                    if (cue.getStartTime() != 0) {
                        String postfix = String.valueOf(cue.getStartTime());
                        list.add(new CueMarker(postfix, null, "Advertisement", "ads"));
                    }
                }
                playerSettings.setCues2(list);
            }
        }
        // Progress events are not stored, so they never replace the event the duplicate filter
        // compares against.
        if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS) {
            lastEvent = adEvent;
        }

    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // The error is reported before any pending request is finished.
        reporter.reportError(adErrorEvent);
        adErrorEvent.getError().getMessage();
        if (daiRequest != null) {
            // The script tells the web player that the request for playerId finished with false
            // and 'other'; clearing daiRequest afterwards sends this at most once per request.
            String error = "false";
            ((DaiJsBridge) daiRequest.target).adsConfig.runScript("playerInstance.plugins.daiPluginSdk.finishedDaiRequest('" + playerId + "', " + error + ", 'other');", true);
            daiRequest = null;
        }
    }

    /**
     * Called from onDestroy. It frees and nulls the SDK objects behind null checks and removes the
     * three registry subscriptions, each with the event it was added with in the constructor. It
     * also drops the stream player from its callback host.
     */
    public void release() {
        adPlaying = false;
        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdErrorListener(this);
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.release();
            adsLoader = null;
        }
        if (streamManager != null) {
            streamManager.destroy();
            streamManager = null;
        }
        ((BaseHolder) firstFrameObserver).removeListener(PlaylistEvent.PLAYLIST_ITEM, this);
        ((BaseHolder) timeObserver).removeListener(PlaybackEvent.FIRST_FRAME, this);
        ((BaseHolder) playlistObserver).removeListener(SeekEvent.TIME, this);
        videoStreamPlayer.callbackHost.callbacks.remove(videoStreamPlayer);
        // Clearing lastEvent lets the first play-state event after a new setup pass the duplicate
        // filter.
        lastEvent = null;
    }

    @Override
    public void onProgress(ProgressEvent event) {
    }
}
