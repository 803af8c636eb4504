/*
 * Adapts the app's media3 player to the IMA VideoStreamPlayer contract used for dynamic ad
 * insertion. The constructor subscribes this object to the event source, the playlist-item
 * registry and the play registry. onResult and onProviderChanged later supply the player holder
 * and the player view. loadUrl classifies the stream URL into streamType and reports it to a
 * JavaScript player through the script runner. getContentProgress reads streamType back to decide
 * whether positions are made relative to the current period. Metadata from the player is forwarded
 * as text to the registered IMA callbacks, and pause, resume and seek are routed to the command
 * controller.
 */
package ad.player;

import android.net.Uri;
import android.view.View;

import androidx.media3.common.Player.Listener;
import androidx.media3.common.Metadata;
import androidx.media3.common.Timeline;

import app.dispatch.PlaybackListener;
import app.dispatch.PlayerManager;
import app.dispatch.TrackController;
import app.dispatch7.WebPlayerScriptRunner;
import app.events2.ProgressEvent;
import app.events2.SkipEvent;
import app.feed.ui.BaseHolder;
import app.listeners.ResultListener;
import app.network2.SortedArrayUtils;
import app.player.event.PlaybackEvent;
import app.player.event.PlaylistEvent;
import app.player4.Player2;
import app.proxy.reflect.BadgeResolver;
import app.provider.ProviderHolder;
import app.provider.ProviderListener;
import player.VideoSurfaceManager;
import player2.PlayerCommandController;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.zennezo.ui.feeding.FeedingDispatcher;

import id3.TextFrame;
import metadata.CheckItem;

import v4.PlayEvent;
import v4.PlaylistItemEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AdStreamPlayer implements Listener, VideoStreamPlayer, ProviderListener, PlayEvent, PlaylistItemEvent, ResultListener {
    /**
     * Scratch Period that getContentProgress fills on each call through getPeriod instead of
     * allocating a new one.
     */
    public final Timeline.Period tempPeriod = new Timeline.Period();
    public final PlayerCommandController controller;
    /**
     * The list passed to the constructor is stored as is, so the caller and this object share the
     * same callback collection.
     */
    public final ArrayList callbacks;
    public final ProviderHolder eventSource;
    public final com.vungle.ads.internal.util.e_2 breakListener;
    /**
     * Stays null until onResult runs, and until then getContentProgress reports "not ready".
     */
    public TrackController playerHolder;
    public PlaybackListener playerView;
    public FeedingDispatcher feedingHost;
    /**
     * Stream kind set by loadUrl: 0 ism, 1 mpd/dash, 2 hls, 3 other; it starts at 3 before any URL
     * is classified.
     */
    public int streamType;
    /**
     * Set by a SkipEvent and cleared by a ProgressEvent; while false, getContentProgress returns
     * VIDEO_TIME_NOT_READY.
     */
    public boolean contentReady;

    /**
     * Both registries are cast to BaseHolder, so any other implementation passed here throws
     * ClassCastException during construction.
     */
    public AdStreamPlayer(ArrayList callbacks, com.vungle.ads.internal.util.e_2 breakListener, ProviderHolder eventSource, app.events.ListenerRegistry playlistSource, app.events.ListenerRegistry playbackSource, PlayerCommandController controller) {
        this.streamType = 3;
        this.contentReady = false;
        this.breakListener = breakListener;
        this.callbacks = callbacks;
        this.eventSource = eventSource;
        this.controller = controller;
        eventSource.listeners.add(this);
        ((BaseHolder) playlistSource).addListener(PlaylistEvent.PLAYLIST_ITEM, this);
        ((BaseHolder) playbackSource).addListener(PlaybackEvent.PLAY, this);
    }

    @Override
    public final void onSkip(SkipEvent e) {
        this.contentReady = true;
    }

    @Override
    public final void addCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * Needs both a player holder and contentReady; the duration always comes from getSafeDuration,
     * and only the position depends on the stream type.
     */
    @Override
    public final VideoProgressUpdate getContentProgress() {
        if (this.playerHolder == null || !this.contentReady) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        long progressMs = this.playerHolder.player.getCurrentPosition();
        // For HLS the period's offset inside the window, converted by usToMs, is subtracted from
        // the raw position so progress is measured from the period start; an empty timeline leaves
        // the raw position unchanged.
        if (this.streamType == 2) {
            progressMs = this.playerHolder.player.getCurrentPosition();
            Timeline timeline = this.playerHolder.player.getCurrentTimeline();
            if (!timeline.isEmpty()) {
                int index = this.playerHolder.player.getCurrentPeriodIndex();
                Timeline.Period period = timeline.getPeriod(index, this.tempPeriod);
                progressMs -= SortedArrayUtils.usToMs(period.getPositionInWindowUs());
            }
        }

        return new VideoProgressUpdate(progressMs, this.playerHolder.getSafeDuration());
    }

    @Override
    public final int getVolume() {
        return 100;
    }

    /**
     * Does nothing unless feedingHost is set; the list argument is not read.
     */
    @Override
    public final void loadUrl(String url, List list) {
        int playerType = 3;

        FeedingDispatcher feedingDispatcher = this.feedingHost;
        if (feedingDispatcher != null) {
            // Lower-cases the resolved type with Locale.US so the case labels match regardless of
            // the device locale; unmatched values keep playerType at 3 ("other").
            String mimeType = BadgeResolver.resolveMimeType(Uri.parse(url)).toLowerCase(Locale.US);
            switch (mimeType) {
                case "ism":
                    playerType = 0;
                    break;
                case "hls":
                case "application/x-mpegurl":
                    playerType = 2;
                    break;
                case "mpd":
                case "dash":
                case "application/dash+xml":
                    playerType = 1;
                    break;
            }

            // Stored before the script runs, so the next getContentProgress call already sees the
            // new stream kind.
            this.streamType = playerType;
            String playerType2;
            switch (playerType) {
                case 0:
                    playerType2 = "ism";
                    break;
                case 1:
                    playerType2 = "mpd";
                    break;
                case 2:
                    playerType2 = "hls";
                    break;
                case 3:
                default:
                    playerType2 = "other";
                    break;
            }

            // escape the URL for use inside a JavaScript string literal
            String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            StringBuilder msg = new StringBuilder("playerInstance.plugins.daiPluginSdk.finishedDaiRequest('");
            msg.append(safeUrl).append("', true, '");
            msg.append(playerType2).append("');");

            // The dispatcher's target is cast to DaiJsBridge, and its script runner executes the
            // call.
            WebPlayerScriptRunner scripter = ((DaiJsBridge) feedingDispatcher.target).adsConfig;
            scripter.runScript(msg.toString(), true);
            // Clearing the host means each assigned host receives exactly one finishedDaiRequest;
            // later loadUrl calls are ignored until the field is set again.
            this.feedingHost = null;
        }
    }

    @Override
    public final void onAdBreakEnded() {
        if (this.breakListener != null) {
            this.breakListener.getClass();
        }
    }

    @Override
    public final void onAdBreakStarted() {
        if (this.breakListener != null) {
            this.breakListener.getClass();
        }
    }

    @Override
    public final void onAdPeriodEnded() {
        if (this.breakListener != null) {
            this.breakListener.getClass();
        }
    }

    @Override
    public final void onAdPeriodStarted() {
        if (this.breakListener != null) {
            this.breakListener.getClass();
        }
    }

    /**
     * Scans every entry and may notify the callbacks several times for one Metadata object, once
     * per qualifying entry.
     */
    @Override
    public final void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextFrame) {
                TextFrame txxx = (TextFrame) entry;
                // Only text frames whose id is TXXX are forwarded, as their value; other text
                // frames are ignored.
                if ("TXXX".equals(txxx.id)) {
                    Iterator iterator = this.callbacks.iterator();

                    while (iterator.hasNext()) {
                        VideoStreamPlayer.VideoStreamPlayerCallback callback = (VideoStreamPlayer.VideoStreamPlayerCallback) iterator.next();
                        callback.onUserTextReceived(txxx.value);
                    }
                }
            } else if (entry instanceof CheckItem) {
                CheckItem priv = (CheckItem) entry;
                // The raw bytes are decoded with the platform default charset before being passed
                // on as user text.
                String entryText = new String(priv.data);
                Iterator iterator = this.callbacks.iterator();

                while (iterator.hasNext()) {
                    VideoStreamPlayer.VideoStreamPlayerCallback callback = (VideoStreamPlayer.VideoStreamPlayerCallback) iterator.next();
                    callback.onUserTextReceived(entryText);
                }
            }
        }

    }

    @Override
    public final void pause() {
        this.controller.pause();
    }

    @Override
    public final void onProgress(ProgressEvent progress) {
        this.contentReady = false;
    }

    /**
     * The view is cast to PlayerManager, so this object is also registered as one of its player
     * listeners.
     */
    @Override
    public final void onProviderChanged(Player2 player) {
        this.playerView = player.getPlayerView();
        ((PlayerManager) this.playerView).playerListeners.add(this);
    }

    /**
     * Registers as a media3 Listener on the holder's player first, so onMetadata starts receiving
     * events from that player, then keeps the holder for progress queries.
     */
    @Override
    public final void onResult(TrackController holder) {
        holder.player.addListener(this);
        this.playerHolder = holder;
    }

    @Override
    public final void removeCallback(VideoStreamPlayer.VideoStreamPlayerCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * After play is sent, the surface is flagged as shown and its overlay, if one exists, is made
     * visible; without a player view only play is sent.
     */
    @Override
    public final void resume() {
        this.controller.play();
        if (this.playerView != null) {
            PlayerManager tempView = (PlayerManager) this.playerView;
            VideoSurfaceManager surface = tempView.surfaceController;
            surface.shown = true;
            View overlay = surface.overlayView;
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void seek(long progress) {
        controller.seek(progress);
    }
}
