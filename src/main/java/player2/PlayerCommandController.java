/*
 * Turns player commands into JavaScript statements on playerInstance and hands them to the
 * WebPlayerScriptRunner to run. Seeks read the shared PlaybackState2 to clamp their target, and
 * loading an item also writes a new playlist configuration into that state and announces the play
 * to the related plugin. The suppressed flag is set by onLimit and cleared by onIndex and
 * onProgress. While it is set, seek, and so also rewind and fastForward, send nothing, whereas
 * play, pause, load and rate changes still go through.
 */
package player2;

import app.dispatch7.PlaybackState2;
import app.dispatch7.WebPlayerScriptRunner;
import app.error.MappingUtils;
import app.events2.IndexEvent;
import app.events2.LimitEvent;
import app.events2.ProgressEvent;
import app.util2.AppUtils;

import com.jwplayer.a.g_2;
import com.jwplayer.api.b.a.t_2;
import com.zennezo.ui.fragment.FragmentCallbacks;

import app.playlist.PlaylistItem;

import config.AdRequest;
import config.AdRequestConfig;
import app.license.JsArgument;

import related.RelatedPlaylist;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import v4.AdBreakEndEvent;
import v4.AdBreakStartEvent;
import v4.PlaylistItemEvent;

public final class PlayerCommandController implements AdBreakEndEvent, AdBreakStartEvent, PlaylistItemEvent {
    public final WebPlayerScriptRunner bridge;
    public final PlaybackState2 playerState;
    public final g_2 subtitleController;
    public final RelatedPlaylist playlistState;
    /**
     * Starts false, so seeking works until the first onLimit callback.
     */
    public boolean suppressed = false;

    public PlayerCommandController(WebPlayerScriptRunner webPlayerScriptRunner, PlaybackState2 playbackState2, g_2 subtitleController, RelatedPlaylist relatedPlaylist) {
        this.bridge = webPlayerScriptRunner;
        this.playerState = playbackState2;
        this.subtitleController = subtitleController;
        this.playlistState = relatedPlaylist;
    }

    public final void pauseWithReason(int reason) {
        // The numeric reason is mapped to a name and lower-cased with Locale.US, so the text sent
        // does not change with the device locale, such as Turkish dotted and dotless i rules.
        String str = "playerInstance.pause({'reason':'" + com.lansano.otpublishers.headless.Internal.Helper.b_2.b(reason).toLowerCase(Locale.US) + "'});";
        JsArgument[] jsArgumentArr = new JsArgument[0];
        this.bridge.runScript(str, true, jsArgumentArr);
    }

    public final void pause() {
        JsArgument[] jsArgumentArr = new JsArgument[0];
        this.bridge.runScript("playerInstance.pause(true);", true, jsArgumentArr);
    }

    // Moves 15 seconds back; the target is clamped differently when lastPosition is negative.
    public final void rewind() {
        // Example with lastPosition -60: position -10 gives target -25, which is not above zero,
        // so seek(-25) runs; position 20 gives target 5, so seek(-60) runs. With lastPosition 100
        // and position 10, target -5 is raised to 0; a NaN position also fails the >= test and
        // becomes 0.
        double step = (double) 15;
        PlaybackState2 playbackState2 = this.playerState;
        double lastPosition = playbackState2.lastPosition;
        double target = playbackState2.position - step;
        if (lastPosition < 0.0d) {
            if (target <= 0.0d) {
                lastPosition = target;
            }
            seek(lastPosition);
        } else {
            if (!(target >= 0.0d)) {
                target = 0.0d;
            }
            seek(target);
        }
    }

    // Moves 15 seconds forward; the target is clamped differently when lastPosition is negative.
    public final void fastForward() {
        // Example with lastPosition 110 and position 100: target 115 reaches seek, which lowers it
        // to 110. With lastPosition -60, position -50 seeks to -35, but position -10 gives target
        // 5, so seek(-60) runs.
        double step = (double) 15;
        PlaybackState2 playbackState2 = this.playerState;
        double lastPosition = playbackState2.lastPosition;
        double target = playbackState2.position + step;
        if (lastPosition < 0.0d) {
            if (target <= 0.0d) {
                lastPosition = target;
            }
            seek(lastPosition);
        } else {
            if (!(target >= 0.0d)) {
                target = 0.0d;
            }
            seek(target);
        }
    }

    public final void play() {
        JsArgument[] jsArgumentArr = new JsArgument[0];
        this.bridge.runScript("playerInstance.play(true);", true, jsArgumentArr);
    }

    public final void seek(double pos) {
        // When suppressed, the call returns without sending any script, so the request is dropped
        // without notice to the caller.
        if (!this.suppressed) {
            // Keep the target within lastPosition (a lower bound when negative, an upper bound otherwise)
            double lastPosition = this.playerState.lastPosition;
            if (lastPosition < 0.0d) {
                pos = Math.max(pos, lastPosition);
            } else {
                pos = Math.min(pos, lastPosition);
            }
            // Concatenating a double always prints a fraction part, e.g. 25 becomes
            // playerInstance.seek(25.0);.
            String str = "playerInstance.seek(" + pos + ");";
            JsArgument[] jsArgumentArr = new JsArgument[0];
            this.bridge.runScript(str, true, jsArgumentArr);
        }
    }

    /**
     * Works in three steps in order: tell the related plugin, record the new playlist in
     * playerState, then load and start the item in the player.
     */
    public final void loadPlaylistItem(PlaylistItem playlistItem, int position, int autoplayTimer) {
        RelatedPlaylist relatedPlaylist = this.playlistState;
        FragmentCallbacks feedTracker = relatedPlaylist.tracker;
        JSONObject feedData = relatedPlaylist.feedData;
        String feedUrl = relatedPlaylist.feedUrl;

        t_2 playlistFactory = AppUtils.createJwParser();
        JSONObject jSONObject = new JSONObject();
        // A JSONException is only printed; the object may then be partly filled, and the method
        // still goes on to trigger, load and play.
        try {
            jSONObject.put("item", playlistFactory.c(playlistItem));
            jSONObject.put("feedData", feedData);
            jSONObject.put("auto", true);
            jSONObject.put("autoplaytimer", autoplayTimer);
            jSONObject.put("position", position);
            jSONObject.put("method", "manual");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String playJson = FragmentCallbacks.buildPlayJson(feedUrl, jSONObject);
        // The tracker's target must be a RelatedPluginTrigger, or this cast throws
        // ClassCastException before anything is loaded or recorded.
        RelatedPluginTrigger relatedPluginTrigger = (RelatedPluginTrigger) feedTracker.target;
        relatedPluginTrigger.trigger("play", playJson);

        ArrayList arrayList = new ArrayList();
        arrayList.add(playlistItem);

        // The built configuration holds a one-item playlist plus the related autoplay settings,
        // and it replaces playerState.playlistItem before the load script is sent.
        AdRequest builder = new AdRequest();
        builder.playlist = arrayList;
        builder.related = relatedPlaylist.autoplayConfig;
        AdRequestConfig newPlaylistItem = builder.build();

        PlaybackState2 playbackState2 = this.playerState;
        playbackState2.playlistItem = newPlaylistItem;

        String json = AppUtils.createJwParser().c(playlistItem).toString();
        String script = android.support.v4.media.c_2.n("playerInstance.load(", json, ");");
        JsArgument[] jsArgumentArr = new JsArgument[0];
        WebPlayerScriptRunner webPlayerScriptRunner = this.bridge;
        webPlayerScriptRunner.runScript(script, true, jsArgumentArr);
        // Play is queued on the same runner right after load, so the new item starts with no
        // further call needed.
        webPlayerScriptRunner.runScript("playerInstance.play(true);", true);
    }

    @Override
    public final void onIndex(IndexEvent indexEvent) {
        this.suppressed = false;
    }

    public final void playWithReason() {
        // Uses interaction type 2 for the reason name, lower-cased with Locale.US as in
        // pauseWithReason.
        String str = "playerInstance.play({'reason':'" + MappingUtils.getInteractionTypeName(2).toLowerCase(Locale.US) + "'});";
        JsArgument[] jsArgumentArr = new JsArgument[0];
        this.bridge.runScript(str, true, jsArgumentArr);
    }

    @Override
    public final void onProgress(ProgressEvent progressEvent) {
        this.suppressed = false;
    }

    public final void setPlaybackRate(float f) {
        // A float concatenates in its shortest form, e.g. 1.5f gives
        // playerInstance.setPlaybackRate(1.5);.
        this.bridge.runScript("playerInstance.setPlaybackRate(" + f + ");", true);
        g_2 helper = this.subtitleController;
        // The subtitle helper is optional: when it is null, or its a() returns false, only the
        // player rate changes.
        if (helper != null && helper.a()) {
            this.subtitleController.a.a(f);
        }
    }

    @Override
    public final void onLimit(LimitEvent limitEvent) {
        this.suppressed = true;
    }
}
