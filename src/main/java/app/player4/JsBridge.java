/*
 * Exposes a player to JavaScript in a WebView. Calls that change state are wrapped in small
 * Runnable tasks, each chosen by a numeric action code, and posted to the handler. They then run
 * later on the handler's thread in the order JavaScript made them. Queries read the
 * ExoPlaybackController directly on the calling thread and return at once, except getWebTickData,
 * which posts a task and blocks until it finishes.
 */
package app.player4;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.ad.webbridge.TrackJsonHelper;
import app.dispatch.PlaybackListener;
import app.dispatch7.DispatchTask;
import app.player3.ProviderTask;
import com.longtailvideo.jwplayer.f.d.b_2;
import com.zennezo.ad.AdTaskRunnable;
import com.zennezo.ui.fragment.LinearDuration;
import player.DispatchRunnable;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge implements Player2 {
    public final Handler handler;
    public final ExoPlaybackController player;

    public JsBridge(final Handler handler, final ExoPlaybackController player, final int switchValue, final b_2 webView) {
        this.handler = handler;
        this.player = player;
        // Setup runs later on the handler's thread, not inside the constructor.
        handler.post(new DispatchTask(this, webView, switchValue, 11));
    }

    @JavascriptInterface
    public final void destroy() {
        // Action 1 selects the LoadTask default branch, which stops playback.
        handler.post(new LoadTask(this,1));
    }

    @Override
    public final PlaybackListener getPlayerView() {
        return null;
    }

    @JavascriptInterface
    public final String getAudioTracks() {
        // Returns a fixed empty JSON array, matching getCurrentAudioTrack, which always answers 0.
        return "[]";
    }

    @JavascriptInterface
    public final int getBufferPercentage() {
        return this.player.getBufferedPercent();
    }

    @JavascriptInterface
    public final int getCurrentAudioTrack() {
        return 0;
    }

    @JavascriptInterface
    public final float getCurrentPositionJS() {
        // Reads the session position under the player's lock and gives 0 when no session exists.
        return this.player.getCurrentPositionSeconds();
    }

    @JavascriptInterface
    public final float getDurationJS() {
        return this.player.getDurationSeconds();
    }

    @JavascriptInterface
    public final float getPositionJS() {
        return this.player.getPositionSeconds();
    }

    @Override
    @JavascriptInterface
    public final String getProviderId() {
        return this.player.providerId;
    }

    @JavascriptInterface
    public final String getQualityLevels() {
        return "[]";
    }

    @JavascriptInterface
    public final int getTickInterval() {
        return 100;
    }

    @JavascriptInterface
    public final String getWebTickData() {
        final String[] value = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final ExoPlaybackController ctrl = this.player;
        // The result slot and the latch let the posted task hand a value back across threads.
        // Calling this on the handler's own thread would block the very thread that has to run the
        // task.
        this.handler.post(new AdTaskRunnable(value, 3, new LinearDuration(ctrl, 25), latch));
        try {
            latch.await();
        } catch (final InterruptedException ex) {
            // On interruption the wait ends early and value[0] is returned as it stands, which is
            // null if nothing was stored yet.
            ex.printStackTrace();
        }
        return value[0];
    }

    @JavascriptInterface
    public final void init(final String configJson, final String playerId, final int seekEnabled) {
        this.handler.post(new com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2(this,configJson,playerId,seekEnabled));
    }

    @JavascriptInterface
    public final boolean isAudioFile() {
        return this.player.isAudioOnly();
    }

    @JavascriptInterface
    public final void load() {
        // Action 0 selects the LoadTask branch that clears state, resets the player and loads the
        // current source.
        handler.post(new LoadTask(this, 0));
    }

    @JavascriptInterface
    public final void mute(final boolean muted) {
        handler.post(new DispatchRunnable(6,this,muted));
    }

    @JavascriptInterface
    public final void pause() {
        // PlaybackTask codes: 0 pauses, 1 restarts, and any other value plays.
        handler.post(new PlaybackTask(this.player, 0));
    }

    @JavascriptInterface
    public final void play() {
        handler.post(new PlaybackTask(this.player, 2));
    }


    @JavascriptInterface
    public final void seek(final float value) {
        // PlayerCommandTask codes: 0 sets the speed, 1 seeks, and any other value sets the volume.
        handler.post(new PlayerCommandTask(this, value, 1));
    }

    @JavascriptInterface
    public final void setCurrentAudioTrack(final int trackType) {
        // TrackSelectionTask mode 0 applies an audio track, 1 a subtitle track, and any other mode
        // a quality level.
        handler.post(new TrackSelectionTask(this, trackType, 0));
    }

    @JavascriptInterface
    public final void setCurrentQuality(final int track) {
        handler.post(new TrackSelectionTask(this, track, 2));
    }

    @JavascriptInterface
    public final void setPlaybackRate(final float speed) {
        handler.post(new PlayerCommandTask(this, speed, 0));
    }

    @JavascriptInterface
    public final void setProviderId(final String providerId) {
        handler.post(new ProviderTask(3,this, providerId));
    }

    @JavascriptInterface
    public final void setSource(final String sourceUrl, final String mimeType,
            final String metadataJson, final float startSeconds,
            final boolean autoStart, final float playbackRate) {
        // All arguments are captured now and applied together on the handler's thread, so the
        // source fields change in a single task.
        handler.post(new SetSourceTask(this, sourceUrl, mimeType, metadataJson, startSeconds, autoStart, playbackRate));
    }

    @Override
    @JavascriptInterface
    public final void setSubtitlesTrack(final int trackType) {
        handler.post(new TrackSelectionTask(this, trackType, 1));
    }

    @JavascriptInterface
    public final void stop() {
        handler.post(new PlaybackTask(this.player, 1));
    }

    @JavascriptInterface
    public final boolean supports(final String metaJson) {
        try {
            // Runs on the calling thread. A track whose parsed flags are zero, or malformed JSON,
            // answers false.
            return TrackJsonHelper.parseTrack(new JSONObject(metaJson)).flags != 0;
        }
        catch (final JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public final void volume(final float value) {
        handler.post(new PlayerCommandTask(this, value, 2));
    }
}
