/*
 * Owns one ExoPlayer for a host player view and builds, rebuilds and tears it down. startPlayback
 * picks between two paths: a streaming source built from the URL, with any sideloaded caption
 * files merged in, or, when the media id has a finished download, a media item read through a
 * shared download cache. The new player is wrapped in a TrackController that this class and the
 * VideoSurfaceManager share, and the surface manager's latch and surface hooks tie that player to
 * the video view. Host lifecycle callbacks set the paused flag, the audio-capabilities receiver
 * and the released flag; an audio capabilities change releases the player and rebuilds it at the
 * saved position. Subtitles are drawn in a SubtitleView added to the view's root layout, sized
 * from the system font and caption scales and padded around the control bar.
 */
package app.dispatch;

import app.deeplink.CheckBoxTint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioCapabilitiesReceiver;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.SingleSampleMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

import builders.CaptionTrackBuilder;
import captions.CaptionTrack;
import app.dispatch7.PlaybackState2;
import app.dispatch8.HandlerDispatcher;
import app.download.DownloadStateListener;
import app.download2.DownloadNotifier;
import app.events2.AdPlayEvent;
import app.events2.LoadedFlagEvent;
import app.events2.VisibilityEvent;
import app.lifecycle.PauseListener;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.ResumeListener;
import app.lifecycle.DestroyListener;
import app.listeners.ItemsListener;
import app.listeners.PlayerListener;
import app.listeners.PlayerReadyListener;
import app.network2.Checks;
import app.network2.SortedArrayUtils;
import app.player.PlayerEventHub;
import app.player.event.AdEvent2;
import app.player.event.ControlMode;
import app.player.event.ControlsEvent;
import app.player.metrics.AnalyticsSink;
import app.playlist.MediaTrack;
import app.playlist.PlaylistItem;
import app.tasks.IndexedRunnable;
import app.util2.AppUtils;
import app.util2.DownloadTracker;
import consent.webview.BootstrapHelper;
import consent.webview.WebviewConsentHelper;
import com.google.common.collect.ImmutableList;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.player.ExoPlayerSettingImpl;
import com.zennezo.R;
import com.zennezo.ui.fragment.MultiCallbacks;
import media.cache.Cache;
import media.cache.CacheDataSourceFactory;
import media.database.DatabaseProvider;
import media.datasource.DefaultDataSourceFactory;
import media.datasource.MediaFactoryUtils;
import media.extractor.ExtractorFactory;
import media.upstream.AppDataSourceFactory;
import media.upstream.ContextDataSourceFactory;
import media.upstream.DataSourceFactory;
import media.upstream.HttpDataSourceFactory;
import player.AspectRatioRunnable;
import player.DispatchRunnable;
import player.SurfaceRemoveRunnable;
import player.VideoSurfaceManager;
import player.view.SurfaceProvider;

import v4.AdClickListener;
import v4.AdLoadListener;
import v4.ControlbarVisibilityEvent;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One instance receives lifecycle, ad, control-bar, fullscreen, audio-capability, layout and
 * playback callbacks, because it registers itself with each source in the constructor, in
 * startPlayback and in createSubtitleView.
 */
public final class PlayerManager implements View.OnLayoutChangeListener, AudioCapabilitiesReceiver.Listener, DestroyListener, PauseListener, ResumeListener, AdClickListener, ControlbarVisibilityEvent, AdLoadListener, ItemsListener, PlayerListener, PlaybackListener {

    /**
     * Shared by every instance and installed as the process-wide default CookieHandler by the
     * constructor, so cookies set by media servers are kept across players.
     */
    public static final CookieManager COOKIE_MANAGER = new CookieManager();
    /**
     * Static, so it is shared by all instances; releasePlayer clears it on every release,
     * whichever instance calls it.
     */
    public static boolean sPlayerReady;
    /**
     * Holds PlayerReadyListener objects; startPlayback casts each element, so anything else added
     * here fails with ClassCastException there. Iteration sees a snapshot, so listeners added
     * during a ready callback are not called in that pass.
     */
    public final CopyOnWriteArraySet playerListeners = new CopyOnWriteArraySet<>();
    public final Context context;
    public final JWPlayerView jwPlayerView;
    public final Handler mainHandler;
    public final ExoPlayerSettingImpl playerSettings;
    public final AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    public final HandlerDispatcher playerEventBus;
    public final int bottomPadding;
    public final int sidePadding;
    public final PlaybackState2 playerConfig;
    /**
     * Tracks whether the audio receiver is registered, so setAudioReceiverEnabled can be called
     * repeatedly without registering or unregistering twice.
     */
    public boolean audioReceiverRegistered;
    /**
     * Set by onPause and cleared by onResume; startPlayback reads it so a player built while
     * paused starts with playWhenReady false.
     */
    public boolean paused;
    /**
     * Null before the first build and after releasePlayer; startPlayback returns it as-is while it
     * is non-null.
     */
    public TrackController playerHolder;
    /**
     * Set only by onDestroy and never cleared here, so once true startPlayback no longer builds.
     */
    public boolean released;
    /**
     * The URL of the last build; onAudioCapabilitiesChanged reads it before releasePlayer clears
     * it.
     */
    public String currentUrl;
    /**
     * Updated only when startPlayback gets a non-null playlist item, so a build without one keeps
     * the headers from the previous item.
     */
    public HashMap httpHeaders;
    public PlaylistItem playlistItem;
    public ArrayList sideloadedTracks;
    /**
     * Like httpHeaders, replaced only when a playlist item is passed; it is the key used to look
     * up a finished download.
     */
    public String mediaId;
    public SubtitleView subtitleView;
    /**
     * The first child of subtitleView; its padding is what onVisibility and createSubtitleView
     * change.
     */
    public View subtitleChildView;
    public final HandlerDispatcher controlBarEventBus;
    public final VideoSurfaceManager surfaceController;
    public final AnalyticsSink analyticsSink;
    /**
     * Set to null by onDestroy; startPlayback reads its context, which is only reached while
     * released is false.
     */
    public WebviewConsentHelper downloadComponents;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        sPlayerReady = false;
    }

    /**
     * Builds at most one player per manager. While a holder exists, or after onDestroy has
     * set released, the current holder is returned unchanged; after destroy that holder is null.
     * Type codes are 0 SmoothStreaming, 1 DASH, 2 HLS and 3 progressive. -1 means infer from the
     * URL; any other value throws IllegalStateException.
     */
    public final PlayerController startPlayback(String string, boolean b, long playbackStartPositionSeconds, final boolean b3, int n5, PlaylistItem playlistItem0, float f, ArrayList sideloadedTracks, final boolean playerReuse) {
        // Checked before anything else so that, once onDestroy has nulled downloadComponents, no
        // call gets as far as the download lookup below.
        if(this.released) {
            return this.playerHolder;
        }
        else if(this.playerHolder != null) {
            // A second call while a player exists does not switch sources; to load a new URL the
            // holder must be released first, as onAudioCapabilitiesChanged does.
            return this.playerHolder;
        }
        // Stored before the build so a later rebuild can reuse the same URL, items and tracks.
        this.currentUrl = string;
        if(playlistItem0 != null) {
            this.mediaId = playlistItem0.mediaId;
            this.httpHeaders = playlistItem0.httpHeaders;
        }
        // Stored even when null or empty; the merging step below checks for both.
        this.sideloadedTracks = sideloadedTracks;
        this.playlistItem = playlistItem0;
        VideoSurfaceManager videoSurfaceManager0 = this.surfaceController;
        // A fresh one-count latch for each build; it is counted down once the TrackController
        // exists, so anything awaiting it is released only after the player is created.
        videoSurfaceManager0.surfaceLatch = new CountDownLatch(1);
        // Surface attachment is posted to the surface manager's handler when there is no surface
        // view or the item needs one, unless a surface is already marked ready.
        if((videoSurfaceManager0.surfaceView == null || videoSurfaceManager0.playbackConfig.playlistItem.surfaceRequired) && !videoSurfaceManager0.surfaceReady) {
            boolean surfaceRequired = videoSurfaceManager0.playbackConfig.playlistItem.surfaceRequired;
            Runnable runnable4 = () -> VideoSurfaceManager.attachSurface(videoSurfaceManager0, surfaceRequired, playerReuse);
            videoSurfaceManager0.handler.post(runnable4);
        }
        if(this.subtitleView == null) {
            // createSubtitleView adds a view to the layout, so it is called directly only on the
            // main looper; elsewhere a PlayerAction is posted to mainHandler instead.
            if(Looper.getMainLooper() == Looper.myLooper()) {
                this.createSubtitleView();
            }
            else {
                this.mainHandler.post(new PlayerAction(this, 0));
            }
        }
        List list0 = this.playerConfig.playlistItem.playlist;
        if(list0 != null) {
            for(Object object: list0) {
                String string1 = ((PlaylistItem)object).mediaUrl;
                if(string1 != null) {
                    string1.equalsIgnoreCase(string);
                }
                List totalEnabledMediaTrack = ((PlaylistItem)object).sources;
                if(totalEnabledMediaTrack == null) {
                    totalEnabledMediaTrack = new ArrayList();
                }
                Iterator iterator1 = totalEnabledMediaTrack.iterator();
                while(iterator1.hasNext()) {
                    Object object2 = iterator1.next();
                    String label = ((MediaTrack)object2).file;
                    if(label != null) {
                        label.equalsIgnoreCase(string);
                    }
                }
            }
        }
        // One DRM provider per build, given the default HTTP data source for license requests; the
        // streaming branch without item DRM hands it to each media source factory.
        DefaultDrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        drmSessionManagerProvider.setDrmHttpDataSourceFactory(AppUtils.getDefaultInstance());
        // A null flag counts as false; the value is passed to every MediaFactoryUtils data source
        // factory in this build.
        Boolean last_stream_flag = this.playerConfig.playlistItem.dataSourceFlag;
        boolean last_stream = last_stream_flag == null ? false : last_stream_flag.booleanValue();
        // The bandwidth meter is passed only to the main data source factory; the manifest
        // factories get null instead.
        DefaultBandwidthMeter defaultBandwidthMeter0 = new DefaultBandwidthMeter.Builder(this.context).build();
        LoadControl customLoadControl = this.playerSettings.getLoadControl();
        DefaultTrackSelector defaultTrackSelector0 = new DefaultTrackSelector(this.context);
        Object listenerState = ResultListener.sharedState;
        ResultListener resultListener0 = new ResultListener(analyticsSink);
        String playerViewKey = mediaId;
        // Taken from downloadComponents rather than this.context, and the singleton below uses the
        // application context of it for long-lived objects.
        Context playerViewContext = this.downloadComponents.context;
        MultiCallbacks downloadCallbacks;
        // The download tracker is created once and shared
        synchronized(BootstrapHelper.class) {
            downloadCallbacks = BootstrapHelper.instance;
            if(downloadCallbacks == null) {
                Object requirements = DownloadManager.DEFAULT_REQUIREMENTS;
                DatabaseProvider databaseProvider = AppUtils.getDatabaseProvider(playerViewContext);
                Cache downloadCache = AppUtils.getDownloadCache(playerViewContext);
                DataSourceFactory httpFactory = AppUtils.getDefaultInstance();
                // The shared DownloadManager gets a fixed pool of six threads, created once
                // together with the tracker.
                ExecutorService executor = Executors.newFixedThreadPool(6);
                DownloadManager downloadManager = new DownloadManager(playerViewContext, databaseProvider, downloadCache, httpFactory, executor);
                AppUtils.getDefaultInstance();
                Context applicationContext = playerViewContext.getApplicationContext();
                new DefaultRenderersFactory(applicationContext).setExtensionRendererMode(0);
                Context notifierContext = playerViewContext.getApplicationContext();
                Context helperContext = playerViewContext.getApplicationContext();
                DownloadNotificationHelper notificationHelper = new DownloadNotificationHelper(helperContext, "download_channel");
                new DownloadNotifier(notifierContext, notificationHelper, downloadManager);
                Context renderersContext = playerViewContext.getApplicationContext();
                new DefaultRenderersFactory(renderersContext).setExtensionRendererMode(0);
                AppUtils.getDefaultInstance();
                playerViewContext.getString(2132018443);
                playerViewContext.getString(2132018444);
                downloadManager.addListener(new DownloadStateListener());
                DownloadTracker downloadTracker = new DownloadTracker(downloadManager);
                downloadCallbacks = BootstrapHelper.instance = new MultiCallbacks(downloadTracker, 26);
            }
        }
        // The singleton's target is cast to DownloadTracker, which is what the creation block
        // stores in it.
        DownloadTracker database = (DownloadTracker)downloadCallbacks.target;
        // Downloads are loaded again on every build before the lookup, so a download finished
        // since the last build is found.
        database.loadDownloads();
        // Looked up by mediaId, which comes from the current or an earlier playlist item.
        Download download = (Download)database.downloads.get(playerViewKey);
        ExoPlayer player;
        // In media3, state 3 is Download.STATE_COMPLETED. Only a finished download plays from the
        // cache path below; queued, running or failed downloads stream from the network, as does
        // a build without a playlist item.
        if(download == null || download.state != 3 || playlistItem0 == null) {
            Context user_token = this.context;
            // Parsed once here; the asset test, content-type inference and hand-built media items
            // all use this Uri.
            Uri uri0 = Uri.parse(string);

            boolean breakAllManifest = this.playerSettings.isChunkLessPreparationEnabled();
            HashMap customRequestHeaders = this.httpHeaders;
            Handler mainHandler = this.mainHandler;
            MediaSource mediaSource0;

            // Only -1 is rewritten; any other code passes through, so the later switches either
            // use it or throw.
            switch(n5) {
                case -1: {
                    // Remaps the inferred result to this method's own codes: 0 becomes 1 (DASH), 1
                    // becomes 0 (SmoothStreaming), 2 stays 2 (HLS), and anything else becomes 3
                    // (progressive).
                    switch(SortedArrayUtils.inferContentType(uri0)) {
                        case 0: {
                            n5 = 1;
                            break;
                        }
                        case 1: {
                            n5 = 0;
                            break;
                        }
                        case 2: {
                            n5 = 2;
                            break;
                        }
                        default: {
                            n5 = 3;
                        }
                    }
                }
            }
            // Items that carry DRM get their media item from MediaFactoryUtils.buildMediaItem,
            // while other streams get one built by hand from the URL below.
            if(playlistItem0 != null && playlistItem0.drm != null) {
                DataSourceFactory dataSourceFactory0 = uri0.toString().startsWith("asset:///") ? new DefaultDataSourceFactory(user_token) : MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, defaultBandwidthMeter0, last_stream);
                MediaItem builtMediaItem = MediaFactoryUtils.buildMediaItem(playlistItem0);
                switch(n5) {
                    case 0: {
                        // SmoothStreaming and DASH take two factories: the chunk source wraps the
                        // main one, and the second, built without a bandwidth meter, is passed
                        // alongside it.
                        mediaSource0 = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory0), MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, null, last_stream)).createMediaSource(builtMediaItem);
                        break;
                    }
                    case 1: {
                        mediaSource0 = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory0), MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, null, last_stream)).createMediaSource(builtMediaItem);
                        break;
                    }
                    case 2: {
                        // Chunkless preparation follows the player setting read above.
                        mediaSource0 = new HlsMediaSource.Factory(dataSourceFactory0).setAllowChunklessPreparation(breakAllManifest).createMediaSource(builtMediaItem);
                        break;
                    }
                    case 3: {
                        // The flag is set on the factory before it is handed to the progressive
                        // factory.
                        ExtractorFactory defaultExtractorsFactory0 = new ExtractorFactory();
                        synchronized(defaultExtractorsFactory0) {
                            defaultExtractorsFactory0.constantBitrateSeekingEnabled = true;
                        }
                        mediaSource0 = new ProgressiveMediaSource.Factory(dataSourceFactory0, defaultExtractorsFactory0).createMediaSource(builtMediaItem);
                        break;
                    }
                    default: {
                        throw new IllegalStateException("Unsupported type: " + n5);
                    }
                }
                // Whichever type was built, the analytics ResultListener receives media source
                // events on mainHandler.
                mediaSource0.addEventListener(mainHandler, resultListener0);
            }
            else {
                // Same asset/network choice as the DRM branch; only the media item construction
                // and the DRM provider differ.
                DataSourceFactory dataSourceFactory1 = uri0.toString().startsWith("asset:///") ? new DefaultDataSourceFactory(user_token) : MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, defaultBandwidthMeter0, last_stream);
                switch(n5) {
                    case 0: {
                        // This and the next three cases build the same MediaItem from the bare URI
                        // with an empty id, default clipping and live settings, and no stream keys
                        // or subtitle configurations; only the factory differs.
                        SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory1), MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, null, last_stream)).setDrmSessionManagerProvider(drmSessionManagerProvider);
                        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
                        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder();
                        List streamKeys = Collections.EMPTY_LIST;
                        ImmutableList subtitleConfigurations = ImmutableList.of();
                        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
                        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.d;
                        Checks.checkState(drmBuilder.b == null || drmBuilder.a != null);
                        MediaItem.DrmConfiguration drmConfiguration = drmBuilder.a != null ? new MediaItem.DrmConfiguration(drmBuilder) : null;
                        MediaItem.LocalConfiguration localConfiguration = new MediaItem.LocalConfiguration(uri0, null, drmConfiguration, null, streamKeys, null, subtitleConfigurations, null, -9223372036854775807L);
                        Object mediaItemDefaults = MediaItem.g;
                        MediaItem.ClippingProperties clippingProperties = new MediaItem.ClippingProperties(clippingBuilder);
                        MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration(liveBuilder);
                        MediaMetadata mediaMetadata = MediaMetadata.f0;
                        // The item id is the empty string, unlike the downloaded path, which uses
                        // the download request id.
                        mediaSource0 = ssFactory.createMediaSource(new MediaItem("", clippingProperties, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata));
                        break;
                    }
                    case 1: {
                        DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(dataSourceFactory1), MediaFactoryUtils.createDataSourceFactory(user_token, customRequestHeaders, null, last_stream)).setDrmSessionManagerProvider(drmSessionManagerProvider);
                        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
                        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder();
                        List streamKeys = Collections.EMPTY_LIST;
                        ImmutableList subtitleConfigurations = ImmutableList.of();
                        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
                        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.d;
                        Checks.checkState(drmBuilder.b == null || drmBuilder.a != null);
                        MediaItem.DrmConfiguration drmConfiguration = drmBuilder.a != null ? new MediaItem.DrmConfiguration(drmBuilder) : null;
                        MediaItem.LocalConfiguration localConfiguration = new MediaItem.LocalConfiguration(uri0, null, drmConfiguration, null, streamKeys, null, subtitleConfigurations, null, -9223372036854775807L);
                        Object mediaItemDefaults = MediaItem.g;
                        MediaItem.ClippingProperties clippingProperties = new MediaItem.ClippingProperties(clippingBuilder);
                        MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration(liveBuilder);
                        MediaMetadata mediaMetadata = MediaMetadata.f0;
                        mediaSource0 = dashFactory.createMediaSource(new MediaItem("", clippingProperties, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata));
                        break;
                    }
                    case 2: {
                        // HLS has no separate manifest factory here; the one data source factory
                        // serves playlists and segments.
                        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory1).setDrmSessionManagerProvider(drmSessionManagerProvider).setAllowChunklessPreparation(breakAllManifest);
                        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
                        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder();
                        List streamKeys = Collections.EMPTY_LIST;
                        ImmutableList subtitleConfigurations = ImmutableList.of();
                        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
                        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.d;
                        Checks.checkState(drmBuilder.b == null || drmBuilder.a != null);
                        MediaItem.DrmConfiguration drmConfiguration = drmBuilder.a != null ? new MediaItem.DrmConfiguration(drmBuilder) : null;
                        MediaItem.LocalConfiguration localConfiguration = new MediaItem.LocalConfiguration(uri0, null, drmConfiguration, null, streamKeys, null, subtitleConfigurations, null, -9223372036854775807L);
                        Object mediaItemDefaults = MediaItem.g;
                        MediaItem.ClippingProperties clippingProperties = new MediaItem.ClippingProperties(clippingBuilder);
                        MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration(liveBuilder);
                        MediaMetadata mediaMetadata = MediaMetadata.f0;
                        mediaSource0 = hlsFactory.createMediaSource(new MediaItem("", clippingProperties, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata));
                        break;
                    }
                    case 3: {
                        ExtractorFactory defaultExtractorsFactory1 = new ExtractorFactory();
                        synchronized(defaultExtractorsFactory1) {
                            defaultExtractorsFactory1.constantBitrateSeekingEnabled = true;
                        }
                        // Progressive sources get the same extractor flag as in the DRM branch,
                        // plus the shared DRM provider.
                        ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory1, defaultExtractorsFactory1).setDrmSessionManagerProvider(drmSessionManagerProvider);
                        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
                        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder();
                        List streamKeys = Collections.EMPTY_LIST;
                        ImmutableList subtitleConfigurations = ImmutableList.of();
                        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
                        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.d;
                        Checks.checkState(drmBuilder.b == null || drmBuilder.a != null);
                        MediaItem.DrmConfiguration drmConfiguration = drmBuilder.a != null ? new MediaItem.DrmConfiguration(drmBuilder) : null;
                        MediaItem.LocalConfiguration localConfiguration = new MediaItem.LocalConfiguration(uri0, null, drmConfiguration, null, streamKeys, null, subtitleConfigurations, null, -9223372036854775807L);
                        Object mediaItemDefaults = MediaItem.g;
                        MediaItem.ClippingProperties clippingProperties = new MediaItem.ClippingProperties(clippingBuilder);
                        MediaItem.LiveConfiguration liveConfiguration = new MediaItem.LiveConfiguration(liveBuilder);
                        MediaMetadata mediaMetadata = MediaMetadata.f0;
                        mediaSource0 = progressiveFactory.createMediaSource(new MediaItem("", clippingProperties, localConfiguration, liveConfiguration, mediaMetadata, requestMetadata));
                        break;
                    }
                    default: {
                        throw new IllegalStateException("Unsupported type: " + n5);
                    }
                }
                // Registered before any merging, so events reported are those of the main source.
                mediaSource0.addEventListener(mainHandler, resultListener0);
            }

            // Caption files are loaded as extra sources merged with the main one, so their text
            // tracks appear next to the stream's own.
            ArrayList sideloadedTrackList = this.sideloadedTracks;
            MergingMediaSource mergingMediaSource0 = null;
            // With no sideloaded list, or an empty one, mergingMediaSource0 stays null and the
            // main source is used alone.
            if(sideloadedTrackList != null && !sideloadedTrackList.isEmpty()) {
                ArrayList mediaSources0 = new ArrayList();
                mediaSources0.add(mediaSource0);
                for(int i = 0; i < sideloadedTrackList.size(); ++i) {
                    CaptionTrack captionTrack0 = (CaptionTrack)sideloadedTrackList.get(i);
                    // Tracks with a null or empty file are skipped; if every track is skipped the
                    // merging source still wraps only the main source.
                    if(captionTrack0.file != null && !captionTrack0.file.isEmpty()) {
                        String filePath = captionTrack0.file;
                        DataSourceFactory dataSourceFactory;
                        // Paths starting with http use a bare HTTP factory with the app user
                        // agent; other paths wrap the same kind of HTTP factory in a
                        // ContextDataSourceFactory.
                        if(filePath.startsWith("http")) {
                            HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory();
                            dataSourceFactory = httpDataSourceFactory;
                            httpDataSourceFactory.userAgent = CheckBoxTint.getUserAgent(user_token);
                        }
                        else {
                            // Non-http paths include absolute files and asset paths, which the
                            // context-based factory reads, falling back to HTTP.
                            String userAgent = CheckBoxTint.getUserAgent(user_token);
                            HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory();
                            httpDataSourceFactory.userAgent = userAgent;
                            dataSourceFactory = new ContextDataSourceFactory(user_token, null, httpDataSourceFactory);
                        }
                        // Relative paths are loaded from the app assets
                        if(!filePath.startsWith("/") && !filePath.contains("//")) {
                            CaptionTrackBuilder networkMonitor0 = new CaptionTrackBuilder(captionTrack0);
                            networkMonitor0.file = "asset:///" + filePath;
                            captionTrack0 = new CaptionTrack(networkMonitor0);
                        }
                        MediaItem.SubtitleConfiguration mediaItem0 = CheckBoxTint.toSubtitleConfiguration(captionTrack0);
                        // The id is prefixed with SIDELOADED, which sets these tracks apart from
                        // the stream's own.
                        String id = "SIDELOADED" + com.jwplayer.api.b.a.h_2.d(captionTrack0);
                        mediaSources0.add(new SingleSampleMediaSource.Factory(dataSourceFactory).setTrackId(id).createMediaSource(mediaItem0, -9223372036854775807L));
                    }
                }
                // The main source goes first in the array, followed by the caption sources in list
                // order.
                mergingMediaSource0 = new MergingMediaSource(((MediaSource[])mediaSources0.toArray(new MediaSource[0])));
            }
            // The player runs on the main looper, so its callbacks and the setVideoSurface and
            // seek calls below go through the main thread.
            player = new ExoPlayer.Builder(this.context).setLooper(Looper.getMainLooper()).setTrackSelector(defaultTrackSelector0).setLoadControl(customLoadControl).build();
            if(mergingMediaSource0 != null) {
                player.setMediaSource(mergingMediaSource0);
            }
            else {
                player.setMediaSource(mediaSource0);
            }
            // Prepared here, before the TrackController exists; position and playWhenReady are
            // applied afterwards.
            player.prepare();
        }
        else {
            Context u = this.context;
            // The request saved with the download supplies the id, URI, MIME type, cache key,
            // stream keys and any offline DRM key set for the item.
            DownloadRequest downloadRequest = download.request;
            MediaItem mediaItem;
            if(playlistItem0 == null) {
                mediaItem = null;
            }
            else {
                // Starts from the same item MediaFactoryUtils builds for streaming and overrides
                // its fields with those of the stored request, so playback reads the downloaded
                // data.
                MediaItem.Builder mediaItemBuilder = MediaFactoryUtils.buildMediaItem(playlistItem0).a();
                MediaMetadata.Builder mediaItemMetadataBuilder = new MediaMetadata.Builder();
                mediaItemMetadataBuilder.a = playlistItem0.title;
                mediaItemBuilder.l = new MediaMetadata(mediaItemMetadataBuilder);
                String id1 = downloadRequest.id;
                // getClass() is called on the id so that a null id fails with NullPointerException
                // here.
                id1.getClass();
                mediaItemBuilder.a = id1;
                mediaItemBuilder.b = downloadRequest.uri;
                mediaItemBuilder.j = playlistItem0;
                mediaItemBuilder.c = downloadRequest.mimeType;
                mediaItemBuilder.g = downloadRequest.customCacheKey;
                mediaItemBuilder.c(downloadRequest.streamKeys);
                ArrayList captionTracks = new ArrayList<>();
                playlistItem0.getCaptionTracks();
                // Only caption tracks whose kind is 1 become subtitle configurations; if none
                // match, or the list is empty, an empty list is set.
                if(!((List)playlistItem0.getCaptionTracks()).isEmpty()) {
                    captionTracks = new ArrayList();
                    for(Object o1: playlistItem0.getCaptionTracks()) {
                        if(((CaptionTrack)o1).getKind() == 1) {
                            captionTracks.add(CheckBoxTint.toSubtitleConfiguration(((CaptionTrack)o1)));
                        }
                    }
                }
                mediaItemBuilder.h = ImmutableList.copyOf(captionTracks);
                // The key set is copied with Arrays.copyOf, so later changes to the request's
                // array do not reach the media item.
                if(downloadRequest.keySetId != null) {
                    UUID drmScheme = C.d;
                    MediaItem.DrmConfiguration.Builder drmConfigurationBuilder = new MediaItem.DrmConfiguration.Builder(drmScheme);
                    byte[] keySetId = downloadRequest.keySetId;
                    drmConfigurationBuilder.h = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null;
                    mediaItemBuilder.setDrmConfiguration(new MediaItem.DrmConfiguration(drmConfigurationBuilder));
                }
                mediaItem = mediaItemBuilder.a();
            }
            DefaultTrackSelector trackSelector = defaultTrackSelector0;
            ExoPlayer.Builder exoPlayerBuilder = new ExoPlayer.Builder(u).setLooper(Looper.getMainLooper()).setTrackSelector(trackSelector).setLoadControl(customLoadControl);
            // DefaultMediaSourceFactory picks the source type from the media item itself, so the
            // n5 type code is not used on this path.
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(u);
            WebviewConsentHelper consentHelper = this.downloadComponents;
            // Reading mediaItem.a relies on playlistItem0 being non-null, which the branch
            // condition guarantees.
            String mediaItemId = mediaItem.a;
            Context helperContext = consentHelper.context;
            CacheDataSourceFactory cacheDataSourceFactory;
            // The cache data source factory is created once and shared
            synchronized(AppUtils.class) {
                cacheDataSourceFactory = AppUtils.cacheDataSourceFactory;
                if(cacheDataSourceFactory == null) {
                    // Built from the application context and stored statically, so every later
                    // offline build reuses the same cache and upstream factory.
                    Context applicationContext = helperContext.getApplicationContext();
                    DataSourceFactory httpFactory = AppUtils.getDefaultInstance();
                    AppDataSourceFactory upstreamFactory = new AppDataSourceFactory(applicationContext, httpFactory);
                    Cache cache = AppUtils.getDownloadCache(applicationContext);
                    cacheDataSourceFactory = new CacheDataSourceFactory();
                    cacheDataSourceFactory.cache = cache;
                    cacheDataSourceFactory.upstreamFactory = upstreamFactory;
                    cacheDataSourceFactory.cacheEnabled = true;
                    cacheDataSourceFactory.flags = 2;
                    AppUtils.cacheDataSourceFactory = cacheDataSourceFactory;
                }
            }
            // Offline media is read through the cache data source factory, with the same DRM
            // provider, so segments already in the download cache play without fetching them
            // again.
            ExoPlayer.Builder playerBuilder = exoPlayerBuilder.setMediaSourceFactory(mediaSourceFactory.setDataSourceFactory(cacheDataSourceFactory).setDrmSessionManagerProvider(drmSessionManagerProvider));
            Context applicationContext = u.getApplicationContext();
            player = playerBuilder.setRenderersFactory(new DefaultRenderersFactory(applicationContext).setExtensionRendererMode(0)).build();
            // The offline path sets a media item rather than a prepared source, and no sideloaded
            // caption merging is done here.
            player.setMediaItem(mediaItem);
            player.prepare();
        }
        // Both paths meet here; the analytics listener is shared with the media sources built
        // above.
        InAppPlayerJWListener player_listener = new InAppPlayerJWListener(player, resultListener0);
        TrackController playback_controller = new TrackController(player, player_listener, defaultTrackSelector0);
        this.playerHolder = playback_controller;
        VideoSurfaceManager surfaceManager = this.surfaceController;
        // The surface manager gets the same controller, so its surface callbacks act on this
        // player until releasePlayer clears it.
        surfaceManager.playerController = playback_controller;
        // Counts the one-count latch from the top of the method down to zero.
        surfaceManager.surfaceLatch.countDown();
        // f is the playback speed; onAudioCapabilitiesChanged passes 1.0, so a rebuild plays at
        // normal speed.
        this.playerHolder.player.setPlaybackParameters(new PlaybackParameters(f));
        // A paused host wins over the request, so a player built between onPause and
        // onResume never starts playing by itself.
        this.playerHolder.setPlayWhenReady(b && !this.paused);
        // Adds this instance to the holder's playback and cue listener sets.
        this.playerHolder.listener.playbackListeners.add(this);
        this.playerHolder.listener.cueListeners.add(this);
        // The value goes to ExoPlayer.seekTo unchanged, and ExoPlayer reads it as milliseconds;
        // onAudioCapabilitiesChanged passes getCurrentPosition, which is also in milliseconds.
        // Zero or less falls back to the default position.
        if(playbackStartPositionSeconds > 0L) {
            this.playerHolder.player.seekTo(playbackStartPositionSeconds);
        }
        else {
            this.playerHolder.player.seekToDefaultPosition();
        }

        VideoSurfaceManager surfaceController = this.surfaceController;
        // If the surface view already has a valid surface it is attached at once instead of
        // waiting for a later surface callback.
        if(surfaceController.surfaceView != null) {
            Surface surface = ((SurfaceProvider)surfaceController.surfaceView).getSurface();
            if(surface != null && surface.isValid()) {
                surfaceController.playerController.setVideoSurface(surface);
            }
        }

        // Applies whatever surface the holder now holds, which may be null.
        this.playerHolder.player.setVideoSurface(this.playerHolder.videoSurface);

        // Paired with the removals in releasePlayer, so each build and release adds and removes
        // these listeners once.
        this.controlBarEventBus.addListener(ControlsEvent.CONTROLBAR_VISIBILITY, this);
        this.playerEventBus.addListener(ControlMode.FULLSCREEN, this);
        this.mainHandler.post(new PlayerAction(this, 1));

        // b3 decides whether ready listeners are told about the new holder;
        // onAudioCapabilitiesChanged passes true, so rebuilds are announced too.
        for(Object o: this.playerListeners) {
            if(b3) {
                // The cast means every element in playerListeners must be a PlayerReadyListener.
                PlayerReadyListener listener = (PlayerReadyListener)o;
                listener.onPlayerReady(this.playerHolder);
            }
        }

        return this.playerHolder;
    }

    @Override
    public final void onPlaybackEvent() {
    }

    /**
     * Computes a size fraction from the system font scale and the caption scale and writes it to
     * the subtitle view; a null event uses the same size as an event whose flag is false.
     */
    public final void updateSubtitleSize(LoadedFlagEvent uiHidden) {
        Context context = this.context;
        // The device font scale from the current configuration, compared with the caption scale
        // below.
        float f = context.getResources().getConfiguration().fontScale;
        CaptioningManager captioningManager = (CaptioningManager)context.getSystemService("captioning");
        float systemFontScale = 1.0f;
        scale: {
            // Larger system text with default caption scale enlarges the subtitles
            if(f > (captioningManager != null && captioningManager.isEnabled() ? captioningManager.getFontScale() : 1.0f)) {
                CaptioningManager captioningManager1 = (CaptioningManager)context.getSystemService("captioning");
                if((captioningManager1 != null && captioningManager1.isEnabled() ? captioningManager1.getFontScale() : 1.0f) == 1.0) {
                    systemFontScale = 1.5f;
                    break scale;
                }
            }
            CaptioningManager captioningManager2 = (CaptioningManager)context.getSystemService("captioning");
            if(captioningManager2 != null && captioningManager2.isEnabled()) {
                systemFontScale = captioningManager2.getFontScale();
            }
        }
        // Examples: font 1.3 with captions off gives 1.3 greater than 1.0 and a caption scale of
        // 1.0, so 1.5 times 0.0533 makes 0.07995; captions on at scale 2.0 with font 1.3 fails the
        // test and gives 2.0 times 0.0533, which is 0.1066; font 1.0 with captions off gives
        // 0.0533.
        float subtitleSize = systemFontScale * 0.0533f;
        // Orientation 1 is the platform's portrait value.
        boolean isPortrait = context.getResources().getConfiguration().orientation == 1;
        if(uiHidden != null) {
            // Only a set flag in portrait shrinks the size to a third, e.g. 0.07995 becomes
            // 0.02665; landscape or a clear flag keeps the full size.
            if(uiHidden.flag && isPortrait) {
                this.subtitleView.c = 1;
                this.subtitleView.d = subtitleSize / 3.0f;
                this.subtitleView.b();
                return;
            }
            this.subtitleView.c = 1;
            this.subtitleView.d = subtitleSize;
            this.subtitleView.b();
            return;
        }
        this.subtitleView.c = 1;
        this.subtitleView.d = subtitleSize;
        this.subtitleView.b();
    }

    /**
     * Rebuilds the player for new audio capabilities: play state and position are read before
     * releasePlayer clears the holder and URL, and the rebuild infers the type again, resets speed
     * to 1.0, keeps the surface and announces the new holder.
     */
    @Override
    public final void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities0) {
        // Without a player there is nothing to rebuild, which includes the time after
        // onDestroy.
        TrackController playbackController = this.playerHolder;
        if(playbackController == null) {
            return;
        }

        boolean playWhenReady = playbackController.player.getPlayWhenReady();
        long currentPosition = this.playerHolder.player.getCurrentPosition();
        String url = this.currentUrl;

        // false keeps the video surface attached, unlike onDestroy.
        this.releasePlayer(false);

        // Type -1 makes startPlayback infer the source type from the URL again, whatever type the
        // first build used.
        this.startPlayback(url, playWhenReady, currentPosition, true, -1, this.playlistItem, 1.0f, this.sideloadedTracks, false);
    }

    @Override
    public final void onVisibilityChanged(LoadedFlagEvent uiHidden) {
        // Called for UI visibility changes, so the subtitle size follows the flag carried in the
        // event.
        this.updateSubtitleSize(uiHidden);
    }

    @Override
    public final void onError(Exception exception0) {
    }

    @Override
    public final void onAdPlay(AdPlayEvent event) {
    }

    /**
     * When the holder has a subtitle override the new items go to a DispatchTask; otherwise a
     * PlayerAction is posted. Both run later on mainHandler.
     */
    @Override
    public final void onItemsChanged(List items) {
        Handler handler = this.mainHandler;
        if(this.playerHolder != null && this.playerHolder.subtitleOverride) {
            handler.post(new DispatchTask(0, this, items));
            return;
        }

        handler.post(new PlayerAction(this, 1));
    }

    @Override
    public final void onLayoutChange(View view0, int v, int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
        // Returns early when the size is unchanged: the current width is compared with old right
        // minus old left and the height with old bottom minus old top. For example, a width of
        // 1080 with old edges 0 and 1080, and an unchanged height, does nothing.
        if(view0.getWidth() == v6 - v4 && view0.getHeight() == v7 - v5) {
            return;
        }

        JWPlayerView playerView = this.jwPlayerView;
        // Resizes using the flag from the view's current player model, the same input
        // onVisibilityChanged passes.
        updateSubtitleSize(new LoadedFlagEvent(playerView.getPlayer(), ((PlayerEventHub)playerView.getPlayer()).uiModel.flag));
    }

    @Override
    public final void onMetadata(VideoSize videoSize) {
        VideoSurfaceManager controller = this.surfaceController;
        float aspectRatio = 0.0f;

        // Stays 0 unless both a and b are non-zero, which avoids a division by zero. Example: a
        // 1920, b 1080 and d 1.0 give about 1.78.
        if(videoSize.b != 0 && videoSize.a != 0) {
            aspectRatio = ((float)videoSize.a) * videoSize.d / ((float)videoSize.b);
        }

        // A null stretching value is treated as uniform.
        String aspect_ratio = controller.playbackConfig.playlistItem.stretching;
        if(aspect_ratio == null) {
            aspect_ratio = "uniform";
        }

        Handler handler = controller.handler;
        // uniform and none share mode 0 and fill uses mode 1; exactfit posts a
        // SurfaceRemoveRunnable instead, and any other value matches no case and posts nothing.
        switch(aspect_ratio) {
        case "exactfit": {
            handler.post(new SurfaceRemoveRunnable(controller, 0));
            return;
        }
        case "fill": {
            handler.post(new AspectRatioRunnable(controller, aspectRatio, 1));
            return;
        }
        case "uniform":
        case "none": {
            handler.post(new AspectRatioRunnable(controller, aspectRatio, 0));
            return;
        }
        }
    }

    /**
     * Order matters: released is set first so a startPlayback reached from any later callback
     * returns at once; the receiver is then unregistered so no capability change rebuilds, and the
     * release passes true so the surface is detached too.
     */
    @Override
    public final void onDestroy() {
        this.released = true;
        this.downloadComponents = null;
        this.setAudioReceiverEnabled(false);
        this.releasePlayer(true);
    }

    /**
     * Unregistering stops capability changes from rebuilding the player while paused; the paused
     * flag makes a build in this state start without playing.
     */
    @Override
    public final void onPause() {
        this.setAudioReceiverEnabled(false);
        this.paused = true;
    }

    @Override
    public final void onResume() {
        // Passes 0 when playerConfig.state is 1 and 4 otherwise, posted to the surface manager's
        // handler.
        int visibility = this.playerConfig.state == 1 ? 0 : 4;

        VideoSurfaceManager controller = this.surfaceController;

        Runnable visibility_task = new IndexedRunnable(visibility, 1, controller);
        controller.handler.post(visibility_task);

        // This method only re-enables the receiver and clears paused; it does not start a player
        // that was built while paused.
        this.setAudioReceiverEnabled(true);
        this.paused = false;
    }

    @Override
    public final void onStateChanged(int currentState, boolean z1) {
        // Only state 3 with z1 true posts the task, always with 4 as its first argument.
        if(z1 && currentState == 3) {
            VideoSurfaceManager controller = this.surfaceController;
            Runnable visibility_task = new IndexedRunnable(4, 1, controller);
            controller.handler.post(visibility_task);
        }
    }

    @Override
    public final void onVisibility(VisibilityEvent viewStateChangeEvent0) {
        // Nothing to pad until createSubtitleView has run.
        View view = this.subtitleChildView;
        if(view == null) {
            return;
        }

        int sidePadding = this.sidePadding;
        if(viewStateChangeEvent0.visible) {
            // While visible the bottom padding adds the subtitle bottom offset, so captions sit
            // above the control bar; otherwise all four sides use the side padding.
            view.setPadding(sidePadding, sidePadding, sidePadding, sidePadding + this.bottomPadding);
            return;
        }

        view.setPadding(sidePadding, sidePadding, sidePadding, sidePadding);
    }

    /**
     * Releases the holder's surface and then the player, and clears both references so
     * startPlayback can build again; z true also detaches the surface, which onDestroy asks for
     * and a rebuild does not.
     */
    public final void releasePlayer(boolean z) {
        sPlayerReady = false;
        this.currentUrl = null;
        final TrackController playbackController = this.playerHolder;
        VideoSurfaceManager surfaceController = this.surfaceController;
        if(playbackController != null) {
            if(playbackController.videoSurface != null) {
                playbackController.videoSurface.release();
                playbackController.videoSurface = null;
            }
            playbackController.player.release();
            this.playerHolder = null;
            surfaceController.playerController = null;
        }

        // Removed even when there was no holder, so this is harmless to call twice.
        this.controlBarEventBus.removeListener(ControlsEvent.CONTROLBAR_VISIBILITY, this);
        this.playerEventBus.removeListener(ControlMode.FULLSCREEN, this);
        if(z) {
            surfaceController.detachSurface();
        }
        if(this.subtitleView != null) {
            // Clears the cues still on screen, so old captions do not stay after the player is
            // gone.
            this.subtitleView.setCues(null);
        }
    }

    /**
     * The registered flag makes each transition happen once: enabling twice registers once, and
     * disabling when not registered does nothing.
     */
    public final void setAudioReceiverEnabled(boolean enabled) {
        AudioCapabilitiesReceiver receiver = this.audioCapabilitiesReceiver;
        if(enabled && !this.audioReceiverRegistered) {
            receiver.register();
            this.audioReceiverRegistered = true;
            return;
        }
        if(!enabled && this.audioReceiverRegistered) {
            receiver.unregister();
            this.audioReceiverRegistered = false;
        }
    }

    /**
     * Runs only after the surface manager marks its surface ready: applies the pending index to
     * the controller as track selection on group 0, posts a DispatchRunnable if there is no
     * surface view, then resets pendingIndex to -1 and surfaceReady to false so it runs once per
     * ready.
     */
    public final void commitPendingSurface() {
        VideoSurfaceManager controller = this.surfaceController;
        if(controller.surfaceReady) {
            if(controller.playerController != null) {
                controller.playerController.selectTrack(0, controller.pendingIndex);
            }

            if(controller.surfaceView == null) {
                boolean is_restart_required = controller.playbackConfig.playlistItem.surfaceRequired;
                DispatchRunnable runnable = new DispatchRunnable(0, controller, is_restart_required);
                controller.handler.post(runnable);
            }
            controller.pendingIndex = -1;
            controller.surfaceReady = false;
        }
    }

    public final void createSubtitleView() {
        // Both sizes are -1, the platform's match-parent value, and gravity 17 is center, so the
        // subtitle view fills the root layout centered.
        FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(-1, -1);
        layoutParams0.gravity = 17;
        this.subtitleView = new SubtitleView(this.context, null);
        this.subtitleView.setLayoutParams(layoutParams0);
        // The subtitle view's first child is what gets padded, here and in onVisibility.
        this.subtitleChildView = this.subtitleView.getChildAt(0);
        int padding = this.sidePadding;
        this.subtitleChildView.setPadding(padding, padding, padding, padding);
        CaptioningManager captioningManager0 = (CaptioningManager)this.context.getSystemService("captioning");
        // When system captioning is on, the user's foreground, background and edge colors are
        // used, with window color 0, edge type 1 and the default typeface; otherwise the view
        // keeps its own style.
        if(captioningManager0 != null && captioningManager0.isEnabled()) {
            CaptioningManager.CaptionStyle captionStyle0 = captioningManager0.getUserStyle();
            CaptionStyleCompat captionStyleCompat0 = new CaptionStyleCompat(captionStyle0.foregroundColor, captionStyle0.backgroundColor, 0, 1, captionStyle0.edgeColor, Typeface.DEFAULT);
            this.subtitleView.setStyle(captionStyleCompat0);
            this.subtitleView.a();
        }
        // Initial size uses a null event, so no portrait shrink applies until a visibility event
        // comes in.
        this.updateSubtitleSize(null);
        // Later layout changes that alter the view's size call onLayoutChange, which resizes the
        // subtitles.
        this.subtitleView.addOnLayoutChangeListener(this);
        FrameLayout frameLayout0 = (FrameLayout)this.jwPlayerView.findViewById(R.id.jw_root);
        // If the player view has no jw_root layout the subtitle view is created but never shown.
        if(frameLayout0 != null) {
            frameLayout0.addView(this.subtitleView);
        }
    }

    public PlayerManager(Context context, LifecycleEventDispatcher lifecycleEventDispatcher, JWPlayerView jWPlayerView, Handler mainHandler, PlaybackState2 appState, ExoPlayerSettingImpl playerSettings, HandlerDispatcher adEventsBus, HandlerDispatcher controlEventsBus, HandlerDispatcher playerEventBus, VideoSurfaceManager videoSurfaceController, AnalyticsSink analyticsSink, WebviewConsentHelper downloadComponents) {
        this.context = context;
        this.jwPlayerView = jWPlayerView;
        this.mainHandler = mainHandler;
        this.playerConfig = appState;
        this.playerSettings = playerSettings;
        this.controlBarEventBus = controlEventsBus;
        this.playerEventBus = playerEventBus;
        this.surfaceController = videoSurfaceController;
        this.analyticsSink = analyticsSink;
        this.audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context, this);
        this.downloadComponents = downloadComponents;
        // Registered from the start, so capability changes can rebuild a player before any
        // onResume.
        this.setAudioReceiverEnabled(true);
        // Installs the shared cookie manager only if another handler is the default, so
        // constructing several managers keeps one handler.
        if(CookieHandler.getDefault() != COOKIE_MANAGER) {
            CookieHandler.setDefault(COOKIE_MANAGER);
        }
        adEventsBus.addListener(AdEvent2.AD_PLAY, this);
        // Pause, resume and destroy are delivered through these observers, which call onPause,
        // onResume and onDestroy on this instance.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        Resources resources0 = context.getResources();
        // Both paddings are read once as pixel offsets; onVisibility and createSubtitleView use
        // them.
        this.bottomPadding = resources0.getDimensionPixelOffset(R.dimen.jw_exo_subtitle_bottom);
        Resources resources1 = context.getResources();
        this.sidePadding = resources1.getDimensionPixelOffset(R.dimen.jw_exo_subtitle_side);
    }
}
