/*
 * Fans ExoPlayer callbacks out to four listener lists and routes metadata to a publisher. The
 * constructor registers this object and the given ResultListener with the player, so both receive
 * player events from then on. Errors, state changes, the first rendered frame and video size
 * changes go to playbackListeners; speed changes go to rateListeners; cues and timeline changes go
 * to their own lists. Metadata is split by entry type and posted through eventHandler, which stays
 * idle until that field is set.
 */
package app.dispatch;

import app.consent2.MultiHandler;
import app.entries.CheckItem;
import app.events2.PauseEvent;
import app.player.event.MetaEvent;
import app.frames.MetadataFrame;
import app.listeners.PlaybackRateListener;
import app.messages.MetadataMessage;
import app.player4.DecodingPlayerStats;

import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerEventListener implements Player.Listener {
    /**
     * Stays null until assigned elsewhere; while null, onMetadata drops every metadata event.
     */
    public app.player4.MetadataPublisher eventHandler;
    public final ExoPlayer player;
    /**
     * Copy-on-write lists let listeners be added or removed during dispatch: each loop iterates a
     * snapshot, so a change affects only later events.
     */
    public final CopyOnWriteArrayList playbackListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList rateListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList cueListeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList timelineListeners = new CopyOnWriteArrayList();

    public PlayerEventListener(ExoPlayer player, ResultListener resultListener) {
        this.player = player;
        player.addListener(this);
        player.addListener(resultListener);
    }

    @Override
    public final void onCues(List list) {
        Iterator iterator = this.cueListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.ItemsListener) iterator.next()).onItemsChanged(list);
        }
    }

    /**
     * Ignored, like the other empty callbacks here; no listener list receives it.
     */
    @Override
    public final void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        app.player4.MetadataPublisher metadataPublisher = this.eventHandler;
        if (metadataPublisher != null && metadata != null) {
            Metadata.Entry[] entries = metadata.entries;
            if (entries.length == 0) return;
            ArrayList<MetadataFrame> id3Frames = new ArrayList<>();
            ArrayList<CheckItem> commentFrames = new ArrayList<>();
            // Partitions entries by type, keeping their order; entries of neither type are
            // dropped. For example, [frame, other, item] yields one MetadataFrame and one
            // CheckItem.
            for (int i = 0; i < entries.length; ++i) {
                Metadata.Entry entry = entries[i];
                if (entry instanceof MetadataFrame) {
                    id3Frames.add((MetadataFrame) entry);
                    continue;
                }
                if (!(entry instanceof CheckItem)) continue;
                commentFrames.add((CheckItem) entry);
            }
            // CheckItem entries are posted as message type 0 before MetadataFrame entries as type
            // 1, so the sink sees them in that order when both are present.
            if (commentFrames.size() > 0) {
                metadataPublisher.analyticsSink.post(new MetadataMessage(0, commentFrames));
                Iterator listenerIterator = metadataPublisher.eventListener.listeners.iterator();
                if (listenerIterator.hasNext()) {
                    throw android.support.v4.media.c_2.d(listenerIterator);
                }
            }
            if (id3Frames.size() > 0) {
                metadataPublisher.analyticsSink.post(new MetadataMessage(1, id3Frames));
                new ArrayList<>();
                // Besides the message, a MetadataFrame batch also emits a META event carrying a
                // PauseEvent built from the publisher's adapter.
                PauseEvent pauseEvent = new PauseEvent(metadataPublisher.adapter);
                MetaEvent mEvent = MetaEvent.META;
                metadataPublisher.dataSource.emit(mEvent, pauseEvent);
            }
        }
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Iterator iterator = this.rateListeners.iterator();
        while (iterator.hasNext()) {
            // Every rate listener is cast to DecodingPlayerStats, so registering any other
            // PlaybackRateListener here fails with a ClassCastException.
            DecodingPlayerStats decodingPlayerStats = (DecodingPlayerStats) ((PlaybackRateListener) iterator.next());
            DecodingPlayerStats decodingPlayerStats2 = decodingPlayerStats;
            // Locks the stats object so the speed write and the bridge notification happen as one
            // step relative to other code synchronized on it.
            synchronized (decodingPlayerStats) {
                // Null parameters reset the speed to 1.0 through the setter instead of notifying
                // the bridge directly.
                if (playbackParameters == null) {
                    decodingPlayerStats2.setPlaybackSpeed(1.0f);
                } else {
                    float speed = decodingPlayerStats2.playbackSpeed = playbackParameters.speed;
                    androidx.webkit.internal.i_2 bridge = decodingPlayerStats2.webBridge;
                    // For player id p1 and speed 1.5, the trigger gets 'playbackRateChanged', the
                    // id wrapped in single quotes, and the string 1.5.
                    String string = "'" + decodingPlayerStats2.playerId + "'";
                    String quality = String.valueOf(speed);
                    ((MultiHandler) bridge.b).trigger("'playbackRateChanged'", string, quality);
                }
            }
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Iterator iterator = this.playbackListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.PlayerListener) iterator.next()).onError(error);
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Note the argument order: listeners receive the state first and playWhenReady second.
        Iterator iterator = this.playbackListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.PlayerListener) iterator.next()).onStateChanged(state, playWhenReady);
        }
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onRenderedFirstFrame() {
        // The first rendered frame is reported to playback listeners as onReady.
        Iterator iterator = this.playbackListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.PlayerListener) iterator.next()).onReady();
        }
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
        // Each timeline change carries the player's current manifest, read at dispatch time.
        Iterator iterator = this.timelineListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.TimelineListener) iterator.next()).onTimelineChanged(timeline, this.player.getCurrentManifest(), reason);
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Video size changes reach playback listeners through their onMetadata method.
        Iterator iterator = this.playbackListeners.iterator();
        while (iterator.hasNext()) {
            ((app.listeners.PlayerListener) iterator.next()).onMetadata(videoSize);
        }
    }
}
