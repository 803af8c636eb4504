/*
 * Connects the web player's script to the DAI ads controller. The page calls the methods marked
 * JavascriptInterface, and all but the cue lookup only post a task to the handler. Controller work
 * therefore runs on the handler's thread, in the order the calls arrived. Each playlist item
 * resets the IMA settings from its advertising block, and a later init task reads whatever
 * settings are current when it runs.
 */
package ad.player;

import app.feed.ui.BaseHolder;

import app.dispatch7.WebPlayerController;
import app.dispatch7.WebPlayerScriptRunner;
import app.provider.ProviderHolder;
import player2.PlayerCommandController;
import app.playback2.PlayerEventListener;
import app.playback2.SeekRangeEvent;
import app.ad.webbridge.WebBridge;
import app.player.event.SetupEvent;
import app.player3.PlayerTask;
import model.DetailPayload;
import app.bridge.PlayerBridge;
import media.MediaSource2;
import app.task.TaskQueue;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.zennezo.ad.AdTaskRunnable;

import org.json.JSONException;
import org.json.JSONObject;

public final class DaiJsBridge implements PlayerEventListener {

    public final app.events.ListenerRegistry setupObservable;
    public final app.events.ListenerRegistry firstFrameObservable;
    public final app.events.ListenerRegistry playlistObservable;
    public final ProviderHolder adPodPlayer;
    public final PlayerBridge eventSink;
    public final Context context;
    public final TaskQueue playlist;
    public final Handler handler;
    public final ViewGroup adContainer;
    public final LifecycleEventDispatcher lifecycleDispatcher;
    public final WebPlayerController playerModel;
    public final PlayerCommandController playerConfig;
    public final WebPlayerScriptRunner adsConfig;

    /**
     * Rebuilt for each playlist item. It stays null when the item has no matching advertising
     * block, and the controller then falls back to default settings.
     */
    public ImaSdkSettings sdkSettings;
    /**
     * Set and cleared only by DaiTask actions 1 and 0, running on the handler.
     */
    public DaiAdsController adsController;

    public DaiJsBridge(
            ViewGroup adContainer,
            com.longtailvideo.jwplayer.f.d.b_2 webView,
            Handler handler,
            Context context,
            LifecycleEventDispatcher lifecycleDispatcher,
            WebPlayerController playerModel,
            PlayerCommandController playerConfig,
            WebPlayerScriptRunner adsConfig,
            app.events.ListenerRegistry setupObservable,
            app.events.ListenerRegistry firstFrameObservable,
            app.events.ListenerRegistry playlistObservable,
            TaskQueue playlist,
            ProviderHolder adPodPlayer,
            WebBridge webBridge,
            app.events.ListenerRegistry setupHolder,
            PlayerBridge eventSink
    ) {
        this.adContainer = adContainer;
        this.handler = handler;
        this.context = context;
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.playerModel = playerModel;
        this.playerConfig = playerConfig;
        this.adsConfig = adsConfig;
        this.setupObservable = setupObservable;
        this.firstFrameObservable = firstFrameObservable;
        this.playlistObservable = playlistObservable;
        this.playlist = playlist;
        this.adPodPlayer = adPodPlayer;
        this.eventSink = eventSink;
        ((BaseHolder) setupHolder).addListener(SetupEvent.SETUP, this);
        // Posted, so it runs only after the constructor has returned.
        handler.post(new PlayerTask(this, 12, webView, false));
    }

    @Override
    public void dispatch(SeekRangeEvent playlistItemEvent) {
        // Cleared first so settings from an earlier item never carry over.
        sdkSettings = null;
        MediaSource2 m = playlistItemEvent.seekRange.advertising;
        if (m instanceof DetailPayload) {
            DetailPayload song = (DetailPayload) m;
            String script = song.header;
            // The settings are built from the payload's header string.
            sdkSettings = com.bumptech.glide.c_2.d(ImaSdkFactory.getInstance(), script);
        }
    }

    @JavascriptInterface
    public void init() {
        // Action 1 builds a new controller.
        DaiTask task = new DaiTask(this, 1);
        this.handler.post(task);
    }

    @JavascriptInterface
    public void destroy() {
        // Action 0 releases and clears the controller.
        DaiTask task = new DaiTask(this, 0);
        this.handler.post(task);
    }

    @JavascriptInterface
    public void requestStream(final String assetKey, final String state2) {
        AdTaskRunnable task = new AdTaskRunnable(assetKey, state2, 5, this);
        handler.post(task);
    }

    @JavascriptInterface
    public void resumeAd() {
        // Action 3 falls into DaiTask's default branch, which resumes.
        DaiTask task = new DaiTask(this, 3);
        this.handler.post(task);
    }

    @JavascriptInterface
    public void pauseAd(final boolean isPlaying) {
        // Action 2 pauses only when a controller exists.
        DaiTask task = new DaiTask(this, 2);
        this.handler.post(task);
    }

    @JavascriptInterface
    public String getPreviousCuePointForStreamTime(int position) {
        String cuePointJSON = "";
        if (adsController.streamManager != null) {
            CuePoint cue = adsController.streamManager.getPreviousCuePointForStreamTime(position);
            if (cue != null && !cue.isPlayed()) {
                JSONObject cues = new JSONObject();
                try {
                    cues.put("start", cue.getStartTime());
                    cues.put("end", cue.getEndTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cuePointJSON = cues.toString();
            }
        }
        return cuePointJSON;
    }

}
