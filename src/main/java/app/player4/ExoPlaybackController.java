/*
 * Drives one media3 ExoPlayer session and turns its callbacks into event triggers, publisher
 * events and menu updates. load() asks the PlayerManager to start playback and registers this
 * controller; onResult then receives the new TrackController session, subscribes this controller
 * and a fresh MetadataPublisher to it, and rebuilds the caption SessionState and TrackMenuManager.
 * Timeline, track, state and error callbacks then work out live and timeshift status, seek ranges,
 * quality, audio and caption lists, and error codes from the session. reset() clears that wiring
 * and sets playerSession to null, so every reload path calls reset before load, and the getters
 * return neutral defaults until the next onResult.
 */
package app.player4;

import ads2.TextFormatter;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.HlsTrackMetadataEntry;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.source.BehindLiveWindowException;
import androidx.media3.exoplayer.video.PlaceholderSurface;
import androidx.webkit.internal.i_2;

import app.bundle.CueBuilder;
import builders.CaptionTrackBuilder;
import captions.CaptionTrack;
import app.collections.ActivityRegistry;
import app.consent2.MultiHandler;
import app.cueevents.CueEventType;
import app.cues.MetadataCue;
import app.dispatch.PlaybackListener;
import app.dispatch.PlayerListenerRegistry;
import app.dispatch.PlayerManager;
import app.dispatch.TrackController;
import app.dispatch.TrackMenuManager;
import app.dispatch7.PlaybackState2;
import app.dispatch7.ProgressTracker;
import app.dispatch8.HandlerDispatcher;
import app.errorlog.ErrorLog;
import app.errormap.ErrorInfo;
import app.errormap.ErrorMappings;
import app.errormap.ErrorType;
import app.events.ErrorEventBridge;
import app.events.PlainEventBridge;
import app.events.PlaylistEventBridge;
import app.events2.ItemsLoadedEvent;
import app.hub.EventHub;
import app.hub.EventHubAware;
import app.license.JsArgument;
import app.json.JsonMapper;
import app.lifecycle.DestroyListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.PauseListener;
import app.lifecycle.ResumeListener;
import app.listeners.ItemsListener;
import app.listeners.PlayerListener;
import app.listeners.ResultListener;
import app.listeners.TimelineListener;
import app.listeners.TracksListener;
import hls.playlist.ListenerHolder;
import hls.playlist.MetadataCueEmitter;
import hls.playlist.PlaylistSeekHandler;
import app.network2.SortedArrayUtils;
import app.playback2.PlayerEvent;
import app.playback2.PlaylistItemEvent;
import app.player.PlayerEventHub;
import app.player.metrics.PlayerMetricsTracker;
import app.player.metrics.Timing;
import app.player.metrics.TtffEventHandler;
import app.playlist.PlaylistItem;
import app.provider.ProviderListener;
import app.provider.UrlMapper;
import app.quality.QualityFormatter;
import app.seek.SeekRange;
import app.session.SessionState;
import app.stats.FormatBuilder;
import app.stats.VideoFormat;
import app.surface.SurfaceController;

import com.jwplayer.api.b.a.h_2;
import com.jwplayer.api.b.a.t_2;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.longtailvideo.jwplayer.f.c.a_2;
import com.lansano.otpublishers.headless.Internal.Helper.d_2;
import com.lansano.otpublishers.headless.Internal.Helper.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Controls playback of a single video item */
public final class ExoPlaybackController extends BasePlayer implements ProviderListener, PauseListener, ResumeListener,
        DestroyListener, EventHubAware, PlayerListener, ResultListener, TimelineListener, TracksListener,
        ItemsListener {

    /** The quality/audio/caption state of the player */
    public TrackController playerSession;
    /**
     * Item description handed unchanged to PlayerManager.startPlayback on every load, including
     * the reloads made after errors.
     */
    public PlaylistItem mediaInfo;
    /** Whether the itemLoaded event has been sent */
    public boolean captionsLoaded;
    /** True if we are seeking */
    public boolean seekPending;
    /** Track selection controller */
    public TrackMenuManager trackController;
    /**
     * Caption selection state for the current session; onResult reads the previous selection from
     * it before replacing it with a new SessionState.
     */
    public SessionState captionController;
    /**
     * Publisher created in onResult for each new session and registered as that session's event
     * handler and playback listener; reset unregisters it.
     */
    public MetadataPublisher publisher;
    /** True if playing live */
    public boolean isLive;
    /**
     * Set by onPause and cleared by onResume; nothing else in this class reads it.
     */
    public boolean isPaused;
    /** True if playing timeshift */
    public boolean isTimeShift;
    /** True if ad is playing */
    public boolean adPlaying;
    /**
     * Taken from the first timeline window in onTimelineChanged; a value above 120000 ms on a live
     * stream turns on timeshift mode, and reset sets it back to 0.
     */
    public long windowDurationMs;
    /**
     * Passed to startPlayback on each load.
     */
    public ArrayList subtitleTracks;
    /**
     * Set through setEventHub and used as the source of every PlaylistItemEvent and
     * ItemsLoadedEvent built here.
     */
    public PlayerEventHub playerMetadata;
    /** Whether a seek range has been sent yet. */
    public boolean seekRangeSent;
    /** Seek range */
    public SeekRange seekRange;
    /**
     * Last HLS audio group seen by onTracksChanged. null means none has been handled yet, so after
     * construction or reset the first track change always rebuilds the audio menu, even when the
     * new group is the empty string.
     */
    public String audioGroupId = null;
    /**
     * Tasks waiting for the next onResume; that method posts at most one of them and then empties
     * the list.
     */
    public final ArrayList pendingTasks = new ArrayList<>();
    /**
     * Passed as the third argument of startPlayback. It starts at -1, onError sets it from the
     * playback position before a decoder retry, and resetAndClearPosition sets it to 0.
     */
    public long retryDelayMs = -1L;
    public int fallbackCount = 0;
    /** Playback speed */
    public float playbackSpeed = 1.0F;
    /** Position in livestreams */
    public long liveOffsetMs = -25000L;
    /**
     * Cleared by onPause and set again when the player becomes ready with the flag raised; while
     * it is false, STATE_BUFFERING sends no state update.
     */
    public boolean autoPlay = true;
    /** Whether the player is muted */
    public boolean muted = false;
    /** Saved volume */
    public float savedVolume = 1.0F;
    /**
     * Set by the constructor; its final value is always the constructor argument, which overrides
     * the earlier assignment of true.
     */
    public boolean showDefaultCaptions;
    /** Number of playback retries after decoder errors */
    public int errorRetries;
    /**
     * Player configuration: onError reads position, onStateChanged reads state, and onResult uses
     * ready as the mute flag for the new session.
     */
    public final PlaybackState2 config;
    public final d_2 resources;
    /**
     * Main-thread handler that runs the tasks queued for onResume; it is also handed to every
     * TrackMenuManager.
     */
    public final Handler mainHandler;
    public final PlayerManager playerManager;
    public final PlaylistEventBridge captionsSink;
    public final TtffEventHandler ttffHandler;
    /**
     * Holds PlayerMessages that onResult cancels whenever a new session arrives; it also listens
     * to that session's timeline.
     */
    public final PlaylistSeekHandler messageQueue;
    public final PlainEventBridge analyticsSink;
    public final ErrorEventBridge errorReporter;
    public final t_2 apiBridge;
    public final a_2 subtitleHelper;
    public final ListenerHolder eventDispatcher;
    public final f_2 adInfoProvider;
    public final HandlerDispatcher captionPublisher;
    public final HandlerDispatcher metadataPublisher;
    public final HandlerDispatcher seekPublisher;
    /**
     * Cue emitter that holds cues back until the player is first ready and is reset when playback
     * ends.
     */
    public final MetadataCueEmitter requestQueue;
    /**
     * Progress ticker. Its player is set to this controller in the constructor, and its callbacks
     * are removed when playback pauses, ends or stops.
     */
    public final ProgressTracker pendingPlayback;
    public final PlayerHolder feedback;

    /**
     * Only the first window of a non-empty timeline is used. Its times are converted with usToMs
     * and the seek range is divided by 1000, so a value of 3600000 gives a range end of 3600.
     */
    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        if (!timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            // The block is skipped only when the converted value is Long.MIN_VALUE + 1 or lower,
            // the sentinel ranges media3 uses for unset times.
            if (SortedArrayUtils.usToMs(window.w) > -9223372036854775807L) {
                windowDurationMs = SortedArrayUtils.usToMs(window.v);
                // When window.a() is true, the range starts from the same value as its end;
                // otherwise it starts from window.w.
                seekRange =
                        new SeekRange(
                                (window.a() ? SortedArrayUtils.usToMs(window.v) : SortedArrayUtils.usToMs(window.w)) / 1000L,
                                SortedArrayUtils.usToMs(window.v) / 1000L);

                if (!isAdPlaying()) {
                    String playerId = this.providerId;
                    double start = seekRange.start;
                    // Ads are excluded so that the ad's own timeline does not overwrite the
                    // content's seek start.
                    bridge.z(playerId, 0L, start);
                }
                boolean isLive;
                // Live status comes from the manifest: HLS without an end tag, or a dynamic DASH
                // manifest. Any other manifest type counts as not live.
                if (manifest instanceof HlsManifest) {
                    isLive = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
                } else if (manifest instanceof DashManifest) {
                    isLive = ((DashManifest) manifest).dynamic;
                } else {
                    isLive = false;
                }

                this.isLive = isLive;
                // Timeshift requires a live stream whose window is longer than two minutes. For
                // example, a 90000 ms live window plays as plain live and a 300000 ms window as
                // timeshift.
                isTimeShift = (this.isLive && windowDurationMs > 120000L);

                // -25000 marks the offset as not yet set. The first timeshift timeline sets it to
                // the range end in whole seconds times 1000, so an end of 125.5 s gives 125000.
                if (isTimeShift && liveOffsetMs == -25000L) {
                    liveOffsetMs = seekRange.end * 1000L;
                }

                // Nothing in this class sets seekRangeSent, so the event is sent on every
                // qualifying timeline change while it stays false.
                if (!seekRangeSent && !isAdPlaying()) {
                    // Emit seek range events.
                    PlayerEvent seekRangeEvent = PlayerEvent.SEEK_RANGE;
                    PlaylistItemEvent playlistItemEvent = new PlaylistItemEvent(playerMetadata, seekRange);
                    seekPublisher.dispatchEvent(seekRangeEvent, playlistItemEvent);
                }
            }
        }
    }

    @Override
    public final void setEventHub(EventHub eventHub) {
        // The cast throws ClassCastException for a hub that is not a PlayerEventHub.
        playerMetadata = (PlayerEventHub) eventHub;
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onResume() {
        isPaused = false;
        // A helper chooses a single entry of the list to post; the whole list is then cleared, so
        // at most one queued task runs for each resume.
        ArrayList tasks = pendingTasks;
        if (!tasks.isEmpty()) {
            Runnable task = (Runnable) android.support.v4.media.c_2.e(1, tasks);
            mainHandler.post(task);
            tasks.clear();
        }
    }

    public ExoPlaybackController(
            d_2 resources,
            LifecycleEventDispatcher lifecycleDispatcher,
            Handler mainHandler,
            PlayerManager playerManager,
            PlaybackState2 config,
            PlaylistEventBridge captionsSink,
            TtffEventHandler ttffHandler,
            PlaylistSeekHandler messageQueue,
            PlainEventBridge analyticsSink,
            ErrorEventBridge errorReporter,
            t_2 apiBridge,
            ListenerHolder eventDispatcher,
            Boolean showDefaultCaptions,
            a_2 subtitleHelper, f_2 adInfoProvider,
            HandlerDispatcher captionPublisher,
            HandlerDispatcher metadataPublisher, ProgressTracker pendingPlayback,
            i_2 bridge,
            UrlMapper urlMapper,
            PlayerHolder feedback, HandlerDispatcher seekPublisher,
            MetadataCueEmitter requestQueue) {
        super(bridge, urlMapper);
        // The value passed in is assigned again further down, so this assignment never survives
        // construction.
        this.showDefaultCaptions = true;
        this.errorRetries = 0;
        this.config = config;
        this.resources = resources;
        this.mainHandler = mainHandler;
        this.playerManager = playerManager;
        this.captionsSink = captionsSink;
        this.ttffHandler = ttffHandler;
        this.messageQueue = messageQueue;
        this.analyticsSink = analyticsSink;
        this.errorReporter = errorReporter;
        this.apiBridge = apiBridge;
        this.subtitleHelper = subtitleHelper;
        this.eventDispatcher = eventDispatcher;
        this.adInfoProvider = adInfoProvider;
        this.captionPublisher = captionPublisher;
        this.metadataPublisher = metadataPublisher;
        this.seekPublisher = seekPublisher;
        this.requestQueue = requestQueue;
        this.showDefaultCaptions = showDefaultCaptions;
        this.pendingPlayback = pendingPlayback;
        // Add lifecycle observers
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);

        // Links the progress tracker back to this controller before any playback can start.
        pendingPlayback.player = this;
        this.feedback = feedback;
    }

    /**
     * Runs two passes: it rebuilds the audio menu when the HLS audio group of the selected video
     * format changes, then finds the listed video track that matches the playing format so that a
     * change of adaptive quality can be reported.
     */
    @Override
    public final void onTracksChanged(VideoSize tracks) {
        TrackController session = playerSession;
        if (session != null) {
            ArrayList videoTracks = session.getTracks(0);
            int activeIndex = session.videoTrackIndex;
            Format selectedFormat = session.player.getVideoFormat();
            // Stays empty when the playing format has no metadata or no HLS variant with an audio
            // group; the empty value then means no filtering.
            String newAudioGroupId = "";

            if (selectedFormat != null) {
                Metadata metadata = selectedFormat.o;
                if (metadata != null) {
                    Metadata.Entry[] entries = metadata.a;
                    if (entries.length > 0) {
                        // Use the first audio group id found in the HLS variants
                        search:
                        for (int i = 0; i < entries.length; ++i) {
                            Metadata.Entry entry = entries[i];
                            if (entry instanceof HlsTrackMetadataEntry) {
                                for (HlsTrackMetadataEntry.VariantInfo info : ((HlsTrackMetadataEntry) entry).variantInfos) {
                                    if (info.audioGroupId != null) {
                                        newAudioGroupId = info.audioGroupId;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // When the group is empty and audio tracks exist, the full audio list is shown.
            // Otherwise only tracks whose HLS entry groupId matches, plus tracks with no metadata
            // at all, are kept; tracks that have metadata without a matching entry are dropped.
            if (!newAudioGroupId.equals(audioGroupId)) {
                audioGroupId = newAudioGroupId;
                TrackMenuManager menu = trackController;
                ArrayList audioTracks = menu.trackController.getTracks(1);
                // retryCount is reset before every audio list update, here and in onStateChanged.
                menu.retryCount = 0;
                if (newAudioGroupId.isEmpty() && audioTracks.size() > 0) {
                    menu.updateAudioTracks(audioTracks);
                } else {
                    ArrayList filteredAudioTracks = new ArrayList<>();
                    for (Format audioFormat : (ArrayList<Format>) audioTracks) {
                        Metadata audioMetadata = audioFormat.o;
                        if (audioMetadata != null && audioMetadata.a.length > 0) {
                            for (int audioIndex = 0; audioIndex < audioFormat.o.a.length; ++audioIndex) {
                                Metadata.Entry entry = audioFormat.o.a[audioIndex];
                                if (entry instanceof HlsTrackMetadataEntry) {
                                    String groupId = ((HlsTrackMetadataEntry) entry).groupId;
                                    if (groupId != null && groupId.equals(newAudioGroupId)) {
                                        filteredAudioTracks.add(audioFormat);
                                    }
                                }
                            }
                            // Tracks that have metadata entries have been handled in the loop
                            // above, so they skip the null-metadata check below.
                            continue;
                        }
                        if (audioMetadata == null) {
                            filteredAudioTracks.add(audioFormat);
                        }
                    }
                    menu.updateAudioTracks(filteredAudioTracks);
                }
            }

            // A track matches when fields P and O are equal and the first positive of g and h is
            // equal, the same fields used as height, codecIndex and bitrate for quality levels.
            // Only a match at an index other than the current videoTrackIndex updates the index
            // and reports the level with the reason "AUTO".
            for (int i = 0; i < videoTracks.size(); ++i) {
                Format format = (Format) videoTracks.get(i);
                boolean videoTrackChanged = activeIndex != i;
                if (selectedFormat != null
                        && format.P == selectedFormat.P
                        && format.O == selectedFormat.O) {
                    int formatSize = format.g > 0 ? format.g : format.h;
                    int activeSize = selectedFormat.g > 0 ? selectedFormat.g : selectedFormat.h;
                    if (formatSize == activeSize && videoTrackChanged) {
                        session.videoTrackIndex = i;
                        VideoFormat result = trackController.findMatchingQuality(selectedFormat);
                        if (result != null) {
                            TrackMenuManager menu = trackController;
                            menu.bridge.A(menu.playerId, true, result, "AUTO");
                            // Both branches return after the first match, so the remaining tracks
                            // are not scanned.
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Handles errors in this order: up to three reloads for secure-decoder or MediaCodec failures,
     * then a reload with autostart for streams behind the live window, then mapping the error to a
     * code and category and reporting it.
     */
    @Override
    public final void onError(Exception e) {
        e.printStackTrace();
        // errorRetries goes back to 0 only when the player is next ready with the flag raised, so
        // three decoder failures in a row without a successful start fall through to error
        // reporting.
        if (errorRetries < 3) {
            boolean isPlaybackException = e instanceof ExoPlaybackException;
            boolean secureDecoderRequired = false;
            if (isPlaybackException && ((ExoPlaybackException) e).type == ExoPlaybackException.TYPE_RENDERER) {
                // Walks the renderer exception's cause chain and reads the flag from the first
                // DecoderInitializationException found.
                for (Throwable cause = ((ExoPlaybackException) e).getRendererException(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        secureDecoderRequired = ((MediaCodecRenderer.DecoderInitializationException) cause).secureDecoderRequired;
                        break;
                    }
                }
            }

            boolean codecFailed = false;
            // Codec failures are only looked for when no secure decoder was required, because
            // either one alone triggers the retry.
            if (!secureDecoderRequired
                    && isPlaybackException
                    && ((ExoPlaybackException) e).type == ExoPlaybackException.TYPE_UNEXPECTED) {
                for (Throwable cause = ((ExoPlaybackException) e).getUnexpectedException(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof MediaCodec.CodecException) {
                        codecFailed = true;
                        break;
                    }
                }
            }

            if (secureDecoderRequired || codecFailed) {
                ++errorRetries;
                double position = config.position;
                reset(true);

                // The cast binds before the multiplication, so whole seconds are kept: a position
                // of 12.7 gives 12 * 1000 = 12000.
                retryDelayMs = (long) position * 1000L;
                // reset runs first because it clears playerSession and the listener registration
                // that load adds again; load(false) retries without starting playback on its own.
                load(false);
                return;
            }
        }

        boolean behindLiveWindow = false;
        if (e instanceof ExoPlaybackException
                && ((ExoPlaybackException) e).type == ExoPlaybackException.TYPE_SOURCE) {
            for (Throwable cause = ((ExoPlaybackException) e).getSourceException(); cause != null; cause = cause.getCause()) {
                if (cause instanceof BehindLiveWindowException) {
                    behindLiveWindow = true;
                    break;
                }
            }
        }

        // This path does not count against errorRetries and reloads with autostart, so a live
        // stream that falls behind the window again is reloaded each time.
        if (behindLiveWindow) {
            // Re-set the video surface before reloading
            playerSession.player.setVideoSurface(playerSession.videoSurface);
            reset(true);
            load(true);
            return;
        }

        HashMap mappings = ErrorMappings.BY_EXCEPTION;
        // The default code and category are used when the unwrapped exception's class is not in
        // the mapping.
        ErrorInfo result = new ErrorInfo(270100, 6);
        Throwable cause = e;
        // Strips ExoPlaybackException wrappers until a cause of another type, or one without a
        // cause, remains; the category lookup below uses that exception's exact class, so
        // subclasses do not match.
        while (cause.getCause() != null && cause instanceof ExoPlaybackException) {
            cause = cause.getCause();
        }

        ErrorType errorType = (ErrorType) mappings.get(cause.getClass());

        if (errorType != null) {
            switch (errorType) {
                case BAD_MANIFEST_URL:
                    result = new ErrorInfo(271000, 6);
                    break;
                case INVALID_RESPONSE_CODE:
                    // The HTTP status is added to the base code, so a 404 response gives 271404
                    // with category 6.
                    result = new ErrorInfo(((HttpDataSource.InvalidResponseCodeException) cause).responseCode + 271000, 6);
                    break;
                case BAD_MANIFEST_PARSING:
                    result = new ErrorInfo(271010, 6);
                    break;
                case BAD_MANIFEST_SSL:
                    result = new ErrorInfo(271020, 6);
                    break;
                case PSSH_PARSING:
                    result = new ErrorInfo(271710, 6);
                    break;
                case PSSH_MISSING:
                    result = new ErrorInfo(271720, 6);
                    break;
                case INTERNAL_ERROR:
                    result = new ErrorInfo(271730, 6);
                    break;
                case KEY_STATUS_EXPIRED:
                    result = new ErrorInfo(271740, 6);
                    break;
                case DECODER_INIT_ERROR:
                    // A decoder error with no codec information gets its own code and category 3;
                    // otherwise it is reported as 272001 with category 6.
                    if (((MediaCodecRenderer.DecoderInitializationException) cause).codecInfo == null) {
                        result = new ErrorInfo(272002, 3);
                        break;
                    }
                    result = new ErrorInfo(272001, 6);
                    break;
                case END_OF_ENCRYPTION_EVENT:
                    result = new ErrorInfo(272003, 6);
                    break;
                case CASTING_ERROR:
                    result = new ErrorInfo(274100, 6);
                    break;
                case LOCATION_MANAGEMENT_ERROR:
                    result = new ErrorInfo(276005, 5);
                    break;
                case LOCATION_MANAGEMENT_URL_ERROR:
                    result = new ErrorInfo(276001, 5);
                    break;
                case LOCATION_MANAGEMENT_DATA_PARSING_ERROR:
                    result = new ErrorInfo(276002, 5);
                    break;
                case LOCATION_MANAGEMENT_SSL_ERROR:
                    result = new ErrorInfo(276003, 5);
                    break;
                case LOCATION_MANAGEMENT_TOKEN_ERROR:
                    result = new ErrorInfo(276004, 5);
                    break;
                case ADVERTISING_ERROR:
                    result = new ErrorInfo(274101, 6);
                    break;
                case ADVERTISING_LOAD_ERROR:
                    result = new ErrorInfo(274102, 6);
                    break;
                case ADVERTISING_PLAY_ERROR:
                    result = new ErrorInfo(274103, 6);
                    break;
                case ADVERTISING_PL_ERROR:
                    result = new ErrorInfo(274104, 6);
                    break;
                case ADVERTISING_SCHEDULER_ERROR:
                    result = new ErrorInfo(274105, 6);
                    break;
                case MEDIA_PARSING_ERROR:
                    result = new ErrorInfo(270101, 6);
                    break;
                case BAD_MANIFEST_CONNECTION:
                    result = new ErrorInfo(270000, 6);
                    break;
                case BAD_MANIFEST_IO:
                    result = new ErrorInfo(270001, 6);
                    break;
                case TECHNICAL_ERROR:
                    result = new ErrorInfo(270100, 6);
                    break;
                case COULD_NOT_FIND_BEACON:
                    result = new ErrorInfo(274300, 6);
                    break;
                case PROGRESS_BAR_PLUGIN_CONFIG_ERROR:
                    result = new ErrorInfo(373100, 6);
                    break;
                case RENDERER_ERROR:
                    result = new ErrorInfo(274200, 6);
                    break;
                case SOURCE_ERROR:
                    result = new ErrorInfo(274201, 6);
                    break;
                case NO_CONNECTION:
                    result = new ErrorInfo(274202, 4);
                    break;
                case AD_RULES_ERROR:
                    result = new ErrorInfo(274600, 4);
                    break;
                case CANT_PLAY_VIDEO:
                    result = new ErrorInfo(274000, 1);
                    break;
                case BAD_CONNECTION:
                    result = new ErrorInfo(274002, 3);
                    break;
                case UNKNOWN_HOST:
                    result = new ErrorInfo(270102, 6);
                    break;
                default:
                    break;
            }
        }

        String playerId = this.providerId;
        // The exception is stored under the current id, and that same id, taken before the
        // increment, is sent with the event, so later lookups by id can find it.
        ErrorLog errorLog = errorReporter.errorLog;
        ((HashMap) errorLog.errors).put(errorLog.nextId, e);
        int errorId = errorLog.nextId++;
        i_2 errorBridge = bridge;
        String playerIdArg = android.support.v4.media.c_2.n("'", playerId, "'");
        String categoryName;
        // Each ErrorInfo built above uses a category from 1 to 6; any other value reaches throw
        // null and raises a NullPointerException.
        switch (result.category) {
            case 1:
                categoryName = "badConnection";
                break;
            case 2:
                categoryName = "cantLoadPlayer";
                break;
            case 3:
                categoryName = "cantPlayVideo";
                break;
            case 4:
                categoryName = "liveStreamDown";
                break;
            case 5:
                categoryName = "protectedContent";
                break;
            case 6:
                categoryName = "technicalError";
                break;
            default:
                throw null;
        }
        String categoryArg = android.support.v4.media.c_2.n("'", categoryName, "'");
        // The numeric code is passed as plain text, without the quote wrapping applied to the
        // other arguments.
        String codeArg = String.valueOf(result.code);
        String errorIdArg = android.support.v4.media.c_2.n("'", String.valueOf(errorId), "'");
        ((MultiHandler) errorBridge.b).trigger("'error'", playerIdArg, categoryArg, codeArg, errorIdArg);
        // Metrics receive the original exception, not the unwrapped cause used for the mapping.
        ttffHandler.metrics.reportException(e);
    }

    /**
     * Called on each player state change; the flag raised means playback was asked to run. It
     * drives the progress ticker, seeked and itemLoaded events, the first-ready setup of cues,
     * metrics, quality, audio and caption menus, and the numbered state updates sent through the
     * bridge.
     */
    @Override
    public final void onStateChanged(int state, boolean playWhenReadyChanged) {
        int exoPlayerState = playerSession == null ? ExoPlayer.STATE_IDLE : playerSession.player.getPlaybackState();
        ProgressTracker tracker = pendingPlayback;
        // With the flag down the progress ticker is stopped; it is fed again only while the player
        // wants to play and is ready.
        if (!playWhenReadyChanged) {
            tracker.handler.removeCallbacks(tracker.progressTicker);
        }

        if (playerSession.player.getPlayWhenReady() && exoPlayerState == ExoPlayer.STATE_READY) {
            tracker.dispatchTimeUpdate();
        }

        i_2 stateBridge = bridge;
        MetadataCueEmitter cueEmitter = requestQueue;
        if (state == ExoPlayer.STATE_READY) {
            // Emit pending seeked event
            emitSeekedIfPending();
            int configState = config.state;
            // Config states 4 or 2 combined with a lowered flag send state update 2 for this
            // provider.
            if ((configState == 4 || configState == 2) && !playWhenReadyChanged) {
                stateBridge.y(2, providerId);
            }

            // Emit item loaded event
            String providerId = this.providerId;
            // Nothing in this class clears captionsLoaded, so itemLoaded is sent at most once per
            // controller, even across reloads.
            if (!captionsLoaded) {
                captionsLoaded = true;
                String arg = android.support.v4.media.c_2.n("'", providerId, "'");
                ((MultiHandler) stateBridge.b).trigger("'itemLoaded'", arg);
            }

            if (playWhenReadyChanged) {
                errorRetries = 0;
                // Cues queued before the player was first ready are emitted in their arrival order
                // and the queue is emptied.
                cueEmitter.cuesReady = true;

                for (MetadataCue cue : (ArrayList<MetadataCue>) cueEmitter.pendingCues) {
                    cueEmitter.emitCue(cue);
                }

                cueEmitter.pendingCues.clear();
                TtffEventHandler ttff = ttffHandler;
                // ttff.active limits this block to once per handler. sff is the raw time minus the
                // excluded time and its pauses: 1800 raw with 500 excluded and 100 paused gives
                // 1200.
                if (!ttff.active) {
                    PlayerMetricsTracker metrics = ttff.metrics;
                    metrics.finishTimer("raw-ttff");
                    HashMap timers = metrics.timers;
                    Timing timing = (Timing) timers.get("raw-ttff");
                    Timing exclusion = (Timing) timers.get("ima-ttff-exclusion");
                    long excludedTime = exclusion != null ? exclusion.duration + exclusion.pausedTime : 0L;
                    SystemClock.elapsedRealtime();
                    HashMap metadata = new HashMap<>();
                    metadata.put("sff", Long.toString((timing != null ? timing.duration : 0L) - excludedTime));

                    HashMap sentFlags = metrics.sentFlags;
                    if ((sentFlags.get("ss") == null || !((Boolean) sentFlags.get("ss")))
                            && !TextUtils.isEmpty(metrics.contentId)) {
                        metadata.put("id", metrics.contentId);
                    }

                    ttff.active = true;
                }
                TrackMenuManager menu = trackController;
                TrackController session = playerSession;
                // The menu is pointed at the current session before it is built, because
                // getSelectedTrack below reads through it.
                menu.trackController = session;
                // menu.active is set at the end of this block and a new TrackMenuManager is made
                // in onResult, so the menus are built only once for each session.
                if (!menu.active) {
                    ArrayList videoTracks = session.getTracks(0);
                    ArrayList audioTracks = session.getTracks(1);
                    ArrayList subTracks = session.getTracks(2);

                    if (videoTracks.size() > 0 || audioTracks.size() > 0) {
                        int videoCount = videoTracks.size();
                        LinkedList qualityTracks = menu.qualityTracks;
                        i_2 menuBridge = menu.bridge;
                        String menuPlayerId = menu.playerId;
                        if (videoCount > 0) {
                            ArrayList qualityLevelList = new ArrayList<>();
                            // An automatic entry, labelled with the menu's quality label, is added
                            // only when there is more than one video track to choose between.
                            if (videoTracks.size() > 1) {
                                FormatBuilder autoLevel = new FormatBuilder();
                                autoLevel.label = menu.qualityLabel;
                                qualityLevelList.add(new VideoFormat(autoLevel));
                            }

                            for (int i = 0; i < videoTracks.size(); ++i) {
                                Format mediaFormat = (Format) videoTracks.get(i);
                                // Skip trick-play tracks
                                if ((mediaFormat.f & 0x4000) == 0) {
                                    int length = ((mediaFormat.g > 0) ? mediaFormat.g : mediaFormat.h);
                                    FormatBuilder qualityLevel = new FormatBuilder();
                                    qualityLevel.codecIndex = mediaFormat.O;
                                    qualityLevel.height = mediaFormat.P;
                                    qualityLevel.bitrate = length;
                                    qualityLevel.trackIndex = i;
                                    qualityLevelList.add(new VideoFormat(qualityLevel));
                                }
                            }

                            // Reversing after the sort puts the levels in the reverse of
                            // VideoFormat's natural order; groupIndex then records each level's
                            // position, so with two tracks the entries get indices 0, 1 and 2.
                            Collections.sort(qualityLevelList);
                            Collections.reverse(qualityLevelList);
                            qualityTracks.clear();

                            for (int i = 0; i < qualityLevelList.size(); ++i) {
                                FormatBuilder qualityLevel = new FormatBuilder((VideoFormat) qualityLevelList.get(i));
                                qualityLevel.groupIndex = i;
                                qualityTracks.add(new VideoFormat(qualityLevel));
                            }

                            int qualityIndex = menu.trackController.getSelectedTrack(0);
                            int[] selectedIndices = menu.selectedIndices;
                            selectedIndices[0] = qualityIndex;
                            menuBridge.C(QualityFormatter.formatLevels(qualityTracks), menuPlayerId);

                            int selectedIndex = selectedIndices[0];
                            if (selectedIndex >= 0) {
                                // The selected index refers to the unsorted videoTracks list, and
                                // findMatchingQuality maps that format to its entry in the menu.
                                menuBridge.A(menuPlayerId, true, menu.findMatchingQuality((Format) videoTracks.get(selectedIndex)), "initial choice");
                            }
                        } else {
                            // With no video, the existing quality list is sent unchanged and an
                            // all-zero level labelled "0" is reported as the initial choice.
                            menuBridge.C(QualityFormatter.formatLevels(qualityTracks), menuPlayerId);
                            FormatBuilder autoLevel = new FormatBuilder();
                            autoLevel.codecIndex = 0;
                            autoLevel.height = 0;
                            autoLevel.bitrate = 0;
                            autoLevel.label = "0";
                            menuBridge.A(menuPlayerId, true, new VideoFormat(autoLevel), "initial choice");
                        }

                        // Audio tracks are sent here only for audio-only content; with video
                        // present, onTracksChanged fills the audio menu.
                        if (videoTracks.size() == 0) {
                            menu.retryCount = 0;
                            menu.updateAudioTracks(audioTracks);
                        }

                        SessionState captionManager = menu.qualityState;
                        ((TrackController) captionManager.bitmaps).subtitleOverride = false;
                        d_2 host = (d_2) captionManager.host;
                        String autoLabel = host.a.getString(2132018426);
                        String disabled = host.a.getString(2132018444);
                        // Configured language
                        String configuredLanguage = (String) captionManager.views;
                        // A configured language selects captions only when it is set and is not
                        // the auto label; otherwise tracks flagged as default are used.
                        boolean useConfiguredLanguage = configuredLanguage != null && !configuredLanguage.equals(autoLabel);
                        int defaultCount = 0;
                        ArrayList items = (ArrayList) captionManager.items;

                        for (int trackIndex = 0; trackIndex < subTracks.size(); ++trackIndex) {
                            Format track = (Format) subTracks.get(trackIndex);
                            CaptionTrack captionTrack = null;
                            // Tracks without a value in v_3, the field used below as the MIME
                            // type, produce no caption entry.
                            if (track != null && track.v_3 != null) {
                                String trackIdentifier = track.a;
                                boolean sideloaded = trackIdentifier != null ? trackIdentifier.startsWith("SIDELOADED") : false;
                                if (sideloaded) {
                                    // The prefix "SIDELOADED" is 10 characters long, so
                                    // substring(10) keeps only the JSON after it. If the JSON
                                    // fails to parse, this track is left out of the list.
                                    String json = trackIdentifier.substring(10);

                                    try {
                                        CaptionTrack parsedTrack = h_2.c(new JSONObject(json));
                                        if (parsedTrack.label == null) {
                                            CaptionTrackBuilder builder = new CaptionTrackBuilder(parsedTrack);
                                            builder.label = disabled;
                                            parsedTrack = new CaptionTrack(builder);
                                        }
                                        captionTrack = parsedTrack;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Label
                                    String label = TextFormatter.getDisplayName(track.d, disabled);
                                    String language = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
                                    // The track id falls back to the display label. An identifier
                                    // such as "1:English" replaces it with the part after the
                                    // colon when that part contains it, so an id of "Eng" becomes
                                    // "English".
                                    String trackId = track.b != null ? track.b : label;
                                    if (trackIdentifier != null && trackIdentifier.contains(":")) {
                                        String[] parts = trackIdentifier.split(":");
                                        String part = parts[1];
                                        if (part.contains(trackId)) {
                                            trackId = part;
                                        }
                                    }

                                    boolean isDefault;
                                    // When bit 4 of e is set, the track counts as default only if
                                    // its label equals the device language's English name;
                                    // otherwise bit 1 of e decides.
                                    if ((track.e & 4) != 0) {
                                        isDefault = language.equals(label);
                                    } else {
                                        isDefault = (track.e & 1) != 0;
                                    }

                                    CaptionTrackBuilder trackBuilder = new CaptionTrackBuilder();
                                    trackBuilder.isDefault = isDefault;
                                    trackBuilder.kind = 1;
                                    trackBuilder.file = trackIdentifier;
                                    trackBuilder.label = trackId;

                                    captionTrack = new CaptionTrack(trackBuilder);
                                }
                            }

                            // Tracks that already appear in the list, as judged by CaptionTrack
                            // equality, are skipped, so reloading into the same SessionState adds
                            // no duplicate entries.
                            if (captionTrack != null && !items.contains(captionTrack)) {
                                Boolean isDefaultValue = captionTrack.isDefault;
                                boolean autoOverride = isDefaultValue != null ? isDefaultValue : false;
                                boolean isUserOverride = ((String) captionManager.views).equals(captionTrack.label);
                                if (track != null) {
                                    String mimeType = track.v_3;
                                    if (mimeType != null && !mimeType.equals("application/cea-608")) {
                                        mimeType.equals("application/cea-708");
                                    }
                                }

                                if (autoOverride) {
                                    ++defaultCount;
                                }

                                // If we haven't seen a caption track yet, add Off/None as first option
                                if (items.isEmpty()) {
                                    CaptionTrackBuilder offTrack = new CaptionTrackBuilder();
                                    offTrack.file = "off";
                                    offTrack.kind = 1;
                                    offTrack.label = autoLabel;
                                    offTrack.isDefault = Boolean.FALSE;
                                    items.add(new CaptionTrack(offTrack));
                                }

                                items.add(captionTrack);
                                int position = items.size() - 1;
                                ((ActivityRegistry) captionManager.cache).insert(position, Integer.valueOf(trackIndex));
                                // When several tracks qualify, the last one wins: flags keeps its
                                // list position and currentIndex keeps its subtitle track index.
                                if (useConfiguredLanguage && isUserOverride
                                        || !useConfiguredLanguage && autoOverride) {
                                    captionManager.flags = position;
                                    captionManager.currentIndex = trackIndex;
                                }
                            }
                        }

                        a_2 options = (a_2) captionManager.options;
                        // A selection is applied only when at least one track is flagged as
                        // default, and more than one flagged track is also reported as error
                        // 386603.
                        if (defaultCount > 0) {
                            options.a(captionManager.flags);
                        }

                        if (defaultCount > 1) {
                            ((ErrorEventBridge) captionManager.listener).reportError(386603, "More than 1 default caption track was specified. Only 1 or 0 default caption tracks may be specified to avoid this ambiguity.");
                        }

                        // captionsList is sent only when at least one real track exists alongside
                        // the off entry, together with the selected list position.
                        if (items.size() > 1) {
                            int index = captionManager.flags;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("tracks", h_2.b(items));
                                json.put("track", index);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String function = "playerInstance.".concat("trigger('captionsList', " + json.toString() + ");");
                            JsArgument[] arguments = new JsArgument[0];
                            options.a.a(function, true, arguments);
                        }

                        int selectedCaptionIndex = captionManager.currentIndex;
                        TrackController trackSelector = (TrackController) captionManager.bitmaps;
                        // currentIndex is -1 when nothing was chosen; subtitleOverride is raised
                        // only for a real selection.
                        trackSelector.selectTrack(2, selectedCaptionIndex);
                        if (captionManager.currentIndex != -1) {
                            trackSelector.subtitleOverride = true;
                        }

                        menu.active = true;
                    }
                }

                // State update 1 is sent on every ready callback with the flag raised, not only
                // the first one.
                stateBridge.y(1, providerId);
            }

            // Once the flag has been raised, autoPlay stays true until onPause clears it.
            autoPlay = playWhenReadyChanged || autoPlay;
            return;
        }

        // Buffering during ads, or after a pause, sends no buffering update.
        if (state == ExoPlayer.STATE_BUFFERING && autoPlay && !isAdPlaying()) {
            stateBridge.y(4, providerId);
            return;
        }

        if (state == ExoPlayer.STATE_ENDED) {
            // Emit pending seeked event
            emitSeekedIfPending();
            // A pending seeked event is sent before the ended update, and queued cues and progress
            // ticks are dropped.
            stateBridge.y(6, providerId);
            cueEmitter.reset();
            tracker.handler.removeCallbacks(tracker.progressTicker);
        }
    }

    @Override
    public final void onPause() {
        autoPlay = false;
        isPaused = true;
    }

    /**
     * Does nothing while the static PlayerManager.sPlayerReady is set. Otherwise it stores the
     * selected video track as pendingIndex, moves playback onto a non-secure PlaceholderSurface
     * and detaches the real surface.
     */
    @Override
    public final void attachPlaceholderSurface() {
        PlayerManager manager = playerManager;
        if (PlayerManager.sPlayerReady) {
            return;
        }

        SurfaceController surfaceController = manager.surfaceController;
        TrackController controller = surfaceController.playerController;
        if (controller != null) {
            surfaceController.surfaceReady = true;
            surfaceController.pendingIndex = controller.getSelectedTrack(0);
            surfaceController.playerController.setVideoSurface(
                    PlaceholderSurface.newInstanceV17(surfaceController.context, false));
            surfaceController.detachSurface();
        }
    }

    @Override
    public final PlaybackListener getPlayerView() {
        return playerManager;
    }

    /**
     * Plain live returns -1000, timeshift returns the session's safe duration negated, on-demand
     * returns it as is, and 0 means no session.
     */
    @Override
    public final synchronized long getDurationMs() {
        if (playerSession != null) {
            if (isLive && !isTimeShift) {
                return -1000L;
            } else if (isTimeShift) {
                return -1L * playerSession.getSafeDuration();
            } else {
                return playerSession.getSafeDuration();
            }
        }

        return 0L;
    }

    @Override
    public final void onDestroy() {
        stopPlayback();
    }

    @Override
    public final synchronized long getPositionMs() {
        if (playerSession == null) {
            return 0L;
        }

        // Live and timeshift positions come from liveOffsetMs, not from the player; plain live
        // therefore reports -25000 until something else sets the offset.
        double pos = (isTimeShift || isLive) ? liveOffsetMs : playerSession.player.getCurrentPosition();

        // getDurationMs is negative in timeshift, so this subtracts the window length: an offset
        // of 100000 with a 125000 ms window gives -25000.
        if (isTimeShift && liveOffsetMs > 0L) {
            // Also add the current live duration to get the correct timeshift position
            pos += getDurationMs();
        }

        return (long) pos;
    }

    /**
     * Converts seconds to milliseconds, dropping any fraction. In timeshift, a negative target
     * counts back from the window length, so -30 with a duration of -120000 gives 90000. Otherwise
     * a negative target counts back from the end and the result is capped at the duration, so with
     * 600000, -10 gives 590000 and 700 gives 600000.
     */
    public final long computeSeekTarget(float target) {
        long seekMs = (long) (target * 1000.0F);
        long duration = getDurationMs();

        if (isTimeShift) {
            if (seekMs < 0L) { // target is negative, so add absolute value of duration
                seekMs = Math.abs(duration) + seekMs;
            }
        } else {
            if (seekMs < 0L) {
                seekMs = duration + seekMs;
            }

            seekMs = Math.min(seekMs, duration);
        }

        return seekMs;
    }

    /** Starts loading the current source. */
    public final void load(boolean autoStart) {
        String url = sourceUrl;
        int sourceType = this.sourceType;
        long position = retryDelayMs;

        // State update 3 is sent before playback starts; registering this controller with the
        // manager leads to onResult once the session exists.
        bridge.y(3, providerId);
        playerManager.playerListeners.add(this);
        playerManager.startPlayback(
                url,
                autoStart,
                position,
                true,
                sourceType,
                mediaInfo,
                playbackSpeed,
                subtitleTracks,
                isAdPlaying());
    }

    /**
     * Releases the player and detaches this controller's listeners from the current session.
     */
    public final void reset(boolean queueingEnabled) {
        // Live state and the -25000 offset marker are restored so that the next timeline
        // recomputes them.
        isTimeShift = false;
        isLive = false;
        windowDurationMs = 0L;
        liveOffsetMs = -25000L;
        // The controller is unregistered from the manager, so no further session results reach it
        // until load runs again.
        playerManager.releasePlayer(queueingEnabled);
        playerManager.playerListeners.remove(this);

        if (playerSession != null) {
            // Remove listeners from model event publisher
            playerSession.listener.rateListeners.remove(this);
            playerSession.listener.playbackListeners.remove(this);
            playerSession.listener.cueListeners.remove(this);
            playerSession.listener.playbackListeners.remove(publisher);
            playerSession.listener.timelineListeners.remove(this);
            playerSession.listener.eventHandler = null;
            playerSession = null;
        }

        // Clearing the group forces the next onTracksChanged to rebuild the audio menu.
        audioGroupId = null;
    }

    /**
     * Resets the player and stops progress updates.
     */
    public final void stopPlayback() {
        reset(true);
        pendingPlayback.handler.removeCallbacks(pendingPlayback.progressTicker);
    }

    /**
     * @return the buffered percent
     */
    public final int getBufferedPercent() {
        // Returns 0 when no session is active.
        return playerSession != null ? playerSession.player.getBufferedPercentage() : 0;
    }

    /**
     * Unlike hasAudioWithoutVideo, this also requires that there are no subtitle tracks.
     */
    public final boolean isAudioOnly() {
        if (playerSession != null) {
            ArrayList audioTracks = playerSession.getTracks(1);
            ArrayList videoTracks = playerSession.getTracks(0);
            ArrayList subtitleTracks = playerSession.getTracks(2);

            return !audioTracks.isEmpty() && videoTracks.isEmpty() && subtitleTracks.isEmpty();
        }

        return false;
    }

    /**
     * Receives the session created by startPlayback. It cancels the previous session's pending
     * messages, subscribes this controller, the seek handler and a new publisher, carries the
     * selected caption label over into a new SessionState, builds a new track menu and applies the
     * configured mute state.
     */
    @Override
    public final void onResult(TrackController session) {
        playerSession = session;
        PlaylistSeekHandler tracker = messageQueue;
        if (session != null) {
            ArrayList messages = tracker.pendingMessages;

            for (PlayerMessage message : (ArrayList<PlayerMessage>) messages) {
                message.cancel();
            }

            messages.clear();
            tracker.playlistTracker = session;
        }

        // The publisher is built from the session just stored, so every event it sends carries the
        // current providerId and event hub.
        TrackController current = playerSession;
        publisher =
                new MetadataPublisher(
                        current,
                        bridge,
                        analyticsSink,
                        eventDispatcher,
                        providerId,
                        playerMetadata,
                        requestQueue);

        // Add model listeners to dispatch events to publisher
        current.listener.playbackListeners.add(this);
        playerSession.listener.timelineListeners.add(this);
        playerSession.listener.timelineListeners.add(tracker);
        playerSession.listener.cueListeners.add(this);
        PlayerListenerRegistry registry = playerSession.listener;
        MetadataPublisher eventHandler = registry.eventHandler = publisher;
        registry.playbackListeners.add(eventHandler);
        playerSession.listener.rateListeners.add(this);
        String languageOption = resources.a.getString(2132018426);

        // The previous caption label is carried over only when the old selection index is valid,
        // falling back to a string resource when it is out of range or the label is null.
        String previousTrackId = languageOption;
        if (captionController != null) {
            ArrayList previousTracks = (ArrayList) captionController.items;
            int previousIndex = captionController.flags;
            if (previousIndex >= 0 && previousIndex < previousTracks.size()) {
                CaptionTrack previous = (CaptionTrack) previousTracks.get(previousIndex);
                previousTrackId = previous.label;
                if (previousTrackId == null) {
                    previousTrackId = languageOption;
                }
            }
        }

        // A previous selection above 0, meaning a real track rather than the off entry, is passed
        // to a(0) on the old options before the state is replaced.
        if (captionController != null && captionController.flags > 0) {
            ((a_2) captionController.options).a(0);
        }

        captionController =
                new SessionState(
                        resources,
                        playerSession,
                        errorReporter,
                        subtitleHelper,
                        previousTrackId);

        Object companion = TrackMenuManager.Companion;
        trackController =
                new TrackMenuManager(
                        playerSession,
                        bridge,
                        playerId,
                        captionController,
                        resources,
                        mainHandler);

        if (captionsSink != null) {
            captionsSink.playlist = trackController;
        }

        // Mute is applied again because each session has its own player; with config.ready set,
        // the new player starts at volume 0.
        setMuted(config.ready);
        String arg = android.support.v4.media.c_2.n("'", playerId, "'");
        ((MultiHandler) bridge.b).trigger("'startTimers'", arg);
    }

    /**
     * True only for a session that has audio and no video, whatever subtitle tracks exist.
     */
    public final boolean hasAudioWithoutVideo() {
        if (playerSession != null) {
            ArrayList audioTracks = playerSession.getTracks(1);
            ArrayList videoTracks = playerSession.getTracks(0);

            return !audioTracks.isEmpty() && videoTracks.isEmpty();
        }

        return false;
    }

    /**
     * Selects the subtitle track with the given index.
     */
    @Override
    public final void setSubtitlesTrack(int index) {
        if (trackController != null) {
            trackController.onTrackSelected(2, index);
        }
    }

    public final synchronized boolean isAdPlaying() {
        return adPlaying;
    }

    /**
     * Clears seekPending before sending, so each seek produces at most one seeked event even
     * though both the ready and ended states call this method. The position is sent in seconds, so
     * 12500 ms becomes 12.5.
     */
    public final void emitSeekedIfPending() {
        if (seekPending) {
            seekPending = false;
            double position = getPositionMs() / 1000.0;
            String playerId = this.playerId;
            i_2 seekBridge = bridge;
            String arg = android.support.v4.media.c_2.n("'", playerId, "'");
            String positionArg = String.valueOf(position);
            ((MultiHandler) seekBridge.b).trigger("'seeked'", arg, positionArg);
        }
    }

    public final void setMuted(boolean mute) {
        // Without a session nothing changes, including the muted field, so a mute set before
        // onResult comes only from the setMuted(config.ready) call there.
        if (playerSession == null) {
            return;
        }

        muted = mute;
        ExoPlayer player = playerSession.player;

        if (mute) {
            // The current volume is saved before it is set to 0, and unmuting restores that saved
            // value.
            savedVolume = player.getVolume();
            playerSession.player.setVolume(0.0F);
        } else {
            player.setVolume(savedVolume);
        }
    }

    public final void setPlaybackSpeed(float speed) {
        // The speed is stored even when there is no session, because load passes it to the next
        // player.
        playbackSpeed = speed;
        if (playerSession != null) {
            PlaybackParameters parameters = new PlaybackParameters(speed);
            playerSession.player.setPlaybackParameters(parameters);
        }
    }

    /**
     * Builds one JsonMapper for each cue and sends the same list through the caption publisher and
     * the metadata publisher, each wrapped in its own ItemsLoadedEvent of type CAPTION_TEXT.
     */
    @Override
    public final void onItemsChanged(List list) {
        ArrayList metadataList = new ArrayList<>();
        for (CueBuilder cueBuilder : (List<CueBuilder>) list) {
            CharSequence text = cueBuilder.text;
            metadataList.add(new JsonMapper());
        }

        CueEventType captionTextEvent = CueEventType.CAPTION_TEXT;
        PlayerEventHub eventModel = playerMetadata;
        ItemsLoadedEvent itemsLoadedEvent = new ItemsLoadedEvent(eventModel, metadataList);
        captionPublisher.dispatchEvent(captionTextEvent, itemsLoadedEvent);
        PlayerEventHub eventModel2 = playerMetadata;
        ItemsLoadedEvent itemsLoadedEvent2 = new ItemsLoadedEvent(eventModel2, metadataList);
        metadataPublisher.dispatchEvent(captionTextEvent, itemsLoadedEvent2);
    }

    public final void resetAndClearPosition() {
        reset(true);
        // Setting the value to 0 after reset makes the next load pass 0 to startPlayback, unlike
        // the decoder retry in onError, which passes the last position.
        retryDelayMs = 0L;
    }
}
