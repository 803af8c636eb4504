// Stand-in for the JW Player SDK's player (com.jwplayer; the SDK is not served): the JWPlayer that
// JWPlayerView hands out. It plays the playlist through the served media3 ExoPlayer and reports what
// happens as the SDK's events. Ad services are not rebuilt: an item's ad break is asked for and answered
// with a plain ad, a blank clip of a few seconds (no skip offered) with its events (break start, impression,
// complete, break end), and then the item plays. Only a test's own JWPlayerView.setNoFill(true) makes the
// answer no ad (an AD_ERROR), and the item plays at once.
package com.jwplayer.pub.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.SilenceMediaSource;

import com.jwplayer.pub.api.FriendlyAdObstructions;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdCompleteEvent;
import com.jwplayer.pub.api.events.AdErrorEvent;
import com.jwplayer.pub.api.events.AdImpressionEvent;
import com.jwplayer.pub.api.events.AdRequestEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.Event;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.EventListener;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Media3Player implements JWPlayer, Player.Listener, DefaultLifecycleObserver {

    /** Error codes the app reads: no connection, and an item that can't be played. */
    static final int ERROR_NO_CONNECTION = 270001;
    static final int ERROR_ITEM_UNPLAYABLE = 271000;
    /** The ad error reported for an ad break when there is no ad (no fill). */
    static final int AD_ERROR_NO_AD = 1009;
    /** The plain ad's length. */
    static final long AD_DURATION_US = 5_000_000;
    /** Tests only: ad breaks are answered with no ad. */
    static boolean noFill;
    static final long TIME_INTERVAL_MS = 100;

    final ExoPlayer exoPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<EventType, List<EventListener>> listeners = new EnumMap<>(EventType.class);
    private final FriendlyAdObstructions obstructions = new FriendlyAdObstructions();
    private final List<Listener> viewListeners = new CopyOnWriteArrayList<>();
    private VideoPlayerEvents.PlaylistItemCallbackListener itemCallback;

    private List<PlaylistItem> playlist = Collections.emptyList();
    private int index = -1;
    private PlayerState state = PlayerState.IDLE;
    private boolean released;
    /** Whether the current item's pre-roll plays, and whether it was seen (impression). */
    private boolean inAd;
    private boolean adSeen;
    private int quality;

    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            if (!released && exoPlayer.isPlaying() && !inAd) {
                fire(EventType.TIME, new TimeEvent(Media3Player.this, getPosition(), getDuration()));
                handler.postDelayed(this, TIME_INTERVAL_MS);
            }
        }
    };

    /** What the view shows of the player: its playlist and the current item. */
    interface Listener {
        void onPlaylistChanged(List<PlaylistItem> playlist, int index);

        void onPositionChanged(double position, double duration);
    }

    Media3Player(Context context, LifecycleOwner owner) {
        exoPlayer = new ExoPlayer.Builder(context.getApplicationContext()).build();
        exoPlayer.addListener(this);
        owner.getLifecycle().addObserver(this);
    }

    void addViewListener(Listener l) {
        viewListeners.add(l);
    }

    List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    @Override
    public void setup(PlayerConfig config) {
        playlist = new ArrayList<>(config.getPlaylist());
        index = -1;
        if (playlist.isEmpty()) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
            setState(PlayerState.IDLE);
            return;
        }
        int start = Math.max(0, Math.min(config.getPlaylistIndex(), playlist.size() - 1));
        load(start, config.getAutostart());
    }

    @Override
    public void play() {
        if (released || index < 0) {
            return;
        }
        if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            exoPlayer.prepare();
        } else if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            exoPlayer.seekTo(0);
        }
        exoPlayer.play();
    }

    @Override
    public void pause() {
        exoPlayer.pause();
    }

    @Override
    public void stop() {
        exoPlayer.stop();
        setState(PlayerState.IDLE);
    }

    @Override
    public void playlistItem(int index) {
        if (index < 0 || index >= playlist.size()) {
            return;
        }
        moveTo(index);
    }

    @Override
    public int getPlaylistIndex() {
        return index;
    }

    @Override
    public PlayerState getState() {
        return state;
    }

    @Override
    public double getPosition() {
        return exoPlayer.getCurrentPosition() / 1000d;
    }

    double getDuration() {
        long d = exoPlayer.getDuration();
        return d == C.TIME_UNSET ? 0 : d / 1000d;
    }

    @Override
    public int getVolume() {
        return Math.round(exoPlayer.getVolume() * 100);
    }

    @Override
    public int getCurrentCaptions() {
        int textTrack = 0;
        for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSelected(i)) {
                    return textTrack;
                }
                textTrack++;
            }
        }
        return -1;
    }

    /**
     * The current item's quality levels, as the SDK's settings menu lists them: Auto (the player picks), then
     * each of its video tracks by height ("180p").
     */
    List<String> getQualityLevels() {
        List<String> levels = new ArrayList<>();
        levels.add("Auto");
        for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
            for (int i = 0; group.getType() == C.TRACK_TYPE_VIDEO && i < group.length; i++) {
                levels.add(group.getTrackFormat(i).height + "p");
            }
        }
        return levels;
    }

    /** The index of the chosen quality level: 0 (Auto) until a level is picked. */
    int getCurrentQuality() {
        return quality;
    }

    /** Plays the level at index (0: Auto, the player's own choice) from now on: the video size is bound to it. */
    void setCurrentQuality(int index) {
        TrackSelectionParameters.Builder params = exoPlayer.getTrackSelectionParameters().buildUpon()
                .clearVideoSizeConstraints().setMinVideoSize(0, 0);
        int level = 0;
        for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
            for (int i = 0; group.getType() == C.TRACK_TYPE_VIDEO && i < group.length; i++) {
                if (++level == index) {
                    Format f = group.getTrackFormat(i); // this level's size only
                    params.setMaxVideoSize(f.width, f.height).setMinVideoSize(f.width, f.height);
                }
            }
        }
        exoPlayer.setTrackSelectionParameters(params.build());
        quality = index;
    }

    @Override
    public void addListeners(EventListener listener, EventType... types) {
        for (EventType t : types) {
            List<EventListener> l = listeners.get(t);
            if (l == null) {
                l = new CopyOnWriteArrayList<>();
                listeners.put(t, l);
            }
            if (!l.contains(listener)) {
                l.add(listener);
            }
        }
    }

    @Override
    public void removeListeners(EventListener listener, EventType... types) {
        for (EventType t : types) {
            List<EventListener> l = listeners.get(t);
            if (l != null) {
                l.remove(listener);
            }
        }
    }

    @Override
    public FriendlyAdObstructions getFriendlyAdObstructions() {
        return obstructions;
    }

    @Override
    public void setPlaylistItemCallbackListener(VideoPlayerEvents.PlaylistItemCallbackListener listener) {
        this.itemCallback = listener;
    }

    /** Moves to another item: the callback may replace it first, then it plays. */
    private void moveTo(final int target) {
        VideoPlayerEvents.PlaylistItemCallbackListener callback = itemCallback;
        if (callback == null) {
            load(target, true);
            return;
        }
        final boolean[] decided = new boolean[1];
        callback.onBeforeNextPlaylistItem(new VideoPlayerEvents.PlaylistItemCallbackListener.PlaylistItemDecision() {
            @Override
            public void modify(PlaylistItem item) {
                if (!decided[0]) {
                    decided[0] = true;
                    playlist.set(target, item);
                    load(target, true);
                }
            }

            @Override
            public void continuePlayback() {
                if (!decided[0]) {
                    decided[0] = true;
                    load(target, true);
                }
            }
        }, playlist.get(target), target);
    }

    private void load(int target, boolean autostart) {
        index = target;
        PlaylistItem item = playlist.get(target);
        fire(EventType.PLAYLIST_ITEM, new PlaylistItemEvent(this, target, item));
        for (Listener l : viewListeners) {
            l.onPlaylistChanged(playlist, target);
        }
        inAd = false;
        List<AdBreak> ads = item.getAdSchedule();
        if (ads != null && !ads.isEmpty()) {
            for (AdBreak ad : ads) {
                // The tag is only passed on in the event and is never fetched, and all the breaks
                // in the schedule are folded into the one pre-roll clip below, whereas the SDK
                // requests each tag and plays each break at its own offset.
                fire(EventType.AD_REQUEST, new AdRequestEvent(this, ad.getTag()));
                if (noFill) {
                    fire(EventType.AD_ERROR, new AdErrorEvent(this, AD_ERROR_NO_AD, "No ad for this request"));
                }
            }
            if (!noFill) {
                inAd = true;
                adSeen = false;
                fire(EventType.AD_BREAK_START, new AdBreakStartEvent(this));
                exoPlayer.setMediaSource(new SilenceMediaSource(AD_DURATION_US));
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(autostart);
                return;
            }
        }
        playItem(item, autostart);
    }

    /** The pre-roll played to its end: the item plays. */
    private void onAdEnded() {
        inAd = false;
        fire(EventType.AD_COMPLETE, new AdCompleteEvent(this));
        fire(EventType.AD_BREAK_END, new AdBreakEndEvent(this));
        playItem(playlist.get(index), true);
    }

    private void playItem(PlaylistItem item, boolean autostart) {
        Double start = item.getStartTime();
        long startMs = start != null ? Math.round(start * 1000) : 0;
        exoPlayer.setMediaItem(toMediaItem(item), startMs);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(autostart);
        if (!autostart) {
            setState(PlayerState.IDLE);
        }
    }

    static MediaItem toMediaItem(PlaylistItem item) {
        List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
        List<Caption> tracks = item.getTracks();
        if (tracks != null) {
            for (Caption c : tracks) {
                if (c.getFile() != null) {
                    subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(c.getFile()))
                            .setMimeType(MimeTypes.TEXT_VTT)
                            .setLabel(c.getLabel())
                            .build());
                }
            }
        }
        return new MediaItem.Builder()
                .setUri(item.getFile() != null ? Uri.parse(item.getFile()) : Uri.EMPTY)
                .setSubtitleConfigurations(subtitles)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(item.getTitle()).build())
                .build();
    }

    /**
     * Only the changes to PLAYING and PAUSED fire an event here; a change to BUFFERING, IDLE or
     * COMPLETE is only stored, whereas the SDK reports buffering, idle and complete through events
     * of their own.
     */
    private void setState(PlayerState newState) {
        PlayerState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (newState == PlayerState.PLAYING) {
            fire(EventType.PLAY, new PlayEvent(this, old));
            handler.removeCallbacks(timeTicker);
            handler.post(timeTicker);
        } else if (newState == PlayerState.PAUSED) {
            fire(EventType.PAUSE, new PauseEvent(this, old));
        }
    }

    void fire(EventType type, Event event) {
        List<EventListener> l = listeners.get(type);
        if (l != null) {
            for (EventListener listener : l) {
                type.dispatch(listener, event);
            }
        }
        if (type == EventType.TIME) {
            for (Listener v : viewListeners) {
                v.onPositionChanged(getPosition(), getDuration());
            }
        }
    }

    // Player.Listener

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // While the clip runs, only its first start of playback is reported, as the impression; no
        // ad play, ad pause or ad time event is fired, whereas the SDK fires those as an ad plays.
        if (inAd) {
            if (isPlaying && !adSeen) {
                adSeen = true;
                fire(EventType.AD_IMPRESSION, new AdImpressionEvent(this));
            }
            return;
        }
        if (isPlaying) {
            setState(PlayerState.PLAYING);
        } else if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
            setState(PlayerState.PAUSED);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (inAd) {
            if (playbackState == Player.STATE_ENDED) {
                onAdEnded();
            }
            return;
        }
        if (playbackState == Player.STATE_BUFFERING && exoPlayer.getPlayWhenReady()) {
            setState(PlayerState.BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            setState(PlayerState.COMPLETE);
            if (index + 1 < playlist.size()) {
                moveTo(index + 1);
            } else {
                fire(EventType.PLAYLIST_COMPLETE, new PlaylistCompleteEvent(this));
            }
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        setState(PlayerState.ERROR);
        fire(EventType.ERROR, new ErrorEvent(this, toErrorCode(error), error.getMessage(), error));
    }

    static int toErrorCode(PlaybackException error) {
        int code = error.errorCode;
        if (code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                || code == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT) {
            return ERROR_NO_CONNECTION;
        }
        if (code >= 2000 && code < 5000) {
            // Input/output, parsing and decoding errors: this item can't be played.
            return ERROR_ITEM_UNPLAYABLE;
        }
        return code;
    }

    // Lifecycle

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        exoPlayer.pause();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        released = true;
        handler.removeCallbacks(timeTicker);
        exoPlayer.removeListener(this);
        exoPlayer.release();
        owner.getLifecycle().removeObserver(this);
    }
}
