/*
 * Plays a list of feed videos inside a fragment and puts an IMA pre-roll ad before each one when
 * Play Services is available. The arguments carry the caller page, the ad unit, the video list and
 * a starting index. playVideo is the one entry point: it either requests an ad through the
 * AdsLoader or sets the content path on the VideoAdLayout and starts it. A Video object holds the
 * state of the current video and is saved across recreation: completed means the ad phase is over,
 * ended means the content finished, and position is where to resume. Player and ad callbacks feed
 * onPlayerStateChanged and showError, which switch between the progress, completed and error
 * overlays, while a connectivity receiver registered from onStart to onStop retries playback after
 * an error.
 */
package com.zennezo.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.squareup.picasso.Picasso;
import com.zennezo.ad.AdManager;
import com.zennezo.auth.AccountStoreProvider;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.AnalyticsTracker;
import com.zennezo.ui.BaseActivity;
import com.zennezo.ui.PlaybackControls;
import com.zennezo.ui.view.CustomMediaController2;
import com.zennezo.ui.view.VideoAdLayout;
import com.zennezo.utils.BitmapLoader;
import com.zennezo.utils.ConnectivityReceiver;
import com.zennezo.utils.ConnectivityUtils;
import com.zennezo.utils.FragmentLocator;
import com.zennezo.utils.PlayServicesCheck;
import com.zennezo.utils.share.ShareHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment to play video
 */
public class VideoPlayerFragment extends Fragment {

    private static final String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * Base ad tag that AdManager.buildIMAUrlTag combines with the unit id and the account to build
     * the request tag whenever useSkippableAd is false.
     */
    public static final Uri DEFAULT_AD_TAG_URL = Uri.parse(
            "https://pubads.g.doubleclick.net/gampad/ads?env=vp&" +
                    "gdfp_req=1&impl=s&output=xml_vast2&sz=8x8&unviewed_position_start=1&" +
                    "url=[referrer_url]&correlator=[timestamp]"
    );

    /**
     * Used exactly as written as the ad tag when useSkippableAd is true; onCreate always sets that
     * flag to false.
     */
    private final static String SKIP_AD_TAG_URL = "https://pubads.g.doubleclick.net/gampad/ads?" +
            "sz=640x360&iu=/6062/iab_vast_samples/skippable&ciu_szs=300x250,728x90&" +
            "impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&" +
            "correlator=[timestamp]";

    /**
     * Means no video is selected: putVideoFeed stores it for an out-of-range index, and playVideo
     * returns at once when given it.
     */
    private static int NO_INDEX = -1;
    /**
     * Means start from the beginning: playVideo skips seekTo for this value, and the replay button
     * resets the position to it.
     */
    private static int UNSET_POSITION = 0;

    private static final String KEY_PARAM_CALLER_PAGE = "caller_page";
    private static final String KEY_PARAM_UNIT_ID = "unit_id";
    private static final String KEY_PARAM_VIDEO_FEED = "video_feed";
    /**
     * This key serves both the starting index in the arguments and the current index in saved
     * state.
     */
    private static final String KEY_PARAM_INDEX = "index";

    /**
     * errorCode value for no error. showError only acts when the code changes, so resetting
     * errorCode to this lets the same error be shown again.
     */
    static int NO_ERROR = 0;

    /**
     * A null bundle is replaced by Bundle.EMPTY, so getArguments() in onCreate never returns null.
     */
    public static VideoPlayerFragment newInstance(Bundle args) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args != null ? args : Bundle.EMPTY);
        return fragment;
    }

    /**
     * Copies the caller page and unit id from src, using the default for each key that src lacks,
     * or both defaults when src is null. Example: a src with only caller_page "Home" gives dest
     * caller_page "Home" and unit_id defUnitId.
     */
    public static void putArgs(Bundle dest, Bundle src, String defCallerPage, String defUnitId) {
        if (src == null) {
            putCallerAndUnit(dest, defCallerPage, defUnitId);
        } else {
            dest.putString(KEY_PARAM_CALLER_PAGE, src.getString(KEY_PARAM_CALLER_PAGE, defCallerPage));
            dest.putString(KEY_PARAM_UNIT_ID, src.getString(KEY_PARAM_UNIT_ID, defUnitId));
        }
    }

    public static void putCallerAndUnit(Bundle dest, String callerPage, String unitId) {
        dest.putString(KEY_PARAM_CALLER_PAGE, callerPage);
        dest.putString(KEY_PARAM_UNIT_ID, unitId);
    }

    /**
     * Stores the list unchanged and replaces a bad starting index with NO_INDEX. With three
     * entries, 0 to 2 are kept, while 3 or -2 is stored as -1.
     */
    public static void putVideoFeed(Bundle dest, int index, ArrayList<PregnancyFeed.VideoEntry> videoEntries) {
        int count = videoEntries.size();
        dest.putParcelableArrayList(KEY_PARAM_VIDEO_FEED, videoEntries);
        dest.putInt(KEY_PARAM_INDEX, (index < 0 || index >= count ? NO_INDEX : index));
    }

    /**
     * Overlays shown after a video ends and after a playback error. onCreateView builds both from
     * layouts added to the player's controls container.
     */
    private CompletedControls completedControls;
    private ErrorControls errorControls;
    /**
     * Holds the content VideoView and also serves as the IMA VideoAdPlayer. Its completed flag
     * gates position saving, ended tracking and contentComplete.
     */
    private VideoAdLayout playerLayout;
    private CustomMediaController2 mediaController;
    private ProgressBar progressBar;
    /**
     * Created once in onActivityCreated and kept across view recreation. Its listeners are added
     * on each onActivityCreated and removed in onDestroyView.
     */
    private AdsLoader adsLoader;

    private boolean useSkippableAd;
    /**
     * Result of PlayServicesCheck. When false, playVideo skips ads, share stays available, and the
     * ad container is left alone.
     */
    private boolean adsSupported;

    // Params
    private String callerPage;
    private String unitId;
    private List<PregnancyFeed.VideoEntry> feedVideos;
    // ----------

    int currentIndex = NO_INDEX;
    /**
     * Last code passed to showError, or NO_ERROR. While it is non-zero, state updates keep the
     * error overlay, and the connectivity receiver retries playback.
     */
    int errorCode;
    /**
     * State for the entry at currentIndex; it stays null when no valid index was given.
     */
    private Video video;

    /**
     * Found through FragmentLocator and may be null; without a host, the fragment shows and hides
     * its own controls.
     */
    private PlaybackControls host;
    private AdsManager adsManager;
    private ImaSdkFactory sdkFactory;

    /**
     * Acts only while no video exists or the current one has not ended. Going offline shows the
     * no-connection error, and coming back online replays the current index only if an error is
     * showing.
     */
    private final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver() {
        @Override
        protected final void onConnectivityChanged(Context context) {
            boolean onLine = ConnectivityUtils.isConnected(context);
            if (video == null || !video.ended) {
                if (onLine) {
                    if (errorCode != NO_ERROR) {
                        playVideo(currentIndex, true);

                    }
                } else {
                    // Uses a code that showError maps to the no-connection texts. Repeated offline
                    // broadcasts change nothing because showError ignores an unchanged code.
                    showError(-1004);
                }
            }
        }
    };

    /**
     * Lets the host report its own controls toggling, so the media controller and the ad container
     * follow it.
     */
    private final PlaybackControls.PlaybackListener hostListener =
            new PlaybackControls.PlaybackListener() {
        @Override
        public final void onControlsVisibilityChanged(boolean visible) {
            updateControls(visible);
        }
    };

    /**
     * Called after adsLoader.requestAds in playVideo. The previous manager is destroyed first so
     * that only one has listeners attached; after init, its LOADED event reaches adEventListener,
     * which starts the ad.
     */
    private final AdsLoader.AdsLoadedListener adsLoadedListener = new AdsLoader.AdsLoadedListener() {
        @Override
        public final void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            releaseAdsManager();

            // Ads were successfully loaded, so get the AdsManager instance.
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            adsManager.addAdEventListener(adEventListener);
            adsManager.addAdErrorListener(adErrorListener);
            adsManager.init();
        }
    };

    /**
     * Registered on both the loader and each manager, so request failures and ad playback failures
     * are handled the same way. It marks the ad phase done, stops and suspends the view, then
     * calls playVideo again, which now takes the content branch because video.completed is true.
     */
    private final AdErrorEvent.AdErrorListener adErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public final void onAdError(AdErrorEvent adErrorEvent) {
            // An error occurred, so we just play the content.
            Log.e(TAG, "AdError: " + adErrorEvent.getError().getMessage());
            video.completed = true;
            releaseAdsManager();
            if (playerLayout.videoView.isPlaying()) {
                playerLayout.videoView.stopPlayback();
            }
            playerLayout.videoView.suspend();
            playVideo(currentIndex, true);
        }
    };

    /**
     * LOADED starts the ad. CLICKED and ALL_ADS_COMPLETED destroy the manager and hide the ad
     * container, then fall through to CONTENT_RESUME_REQUESTED, which marks the ad phase done and
     * plays the content. COMPLETED only marks it and stops the ad in the layout. Other event types
     * are ignored.
     */
    private final AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public final void onAdEvent(AdEvent adEvent) {
            switch (adEvent.getType()) {
                case LOADED:
                    adsManager.start();
                    break;
                case CLICKED:
                case ALL_ADS_COMPLETED:
                    releaseAdsManager();
                    setAdContainerVisible(false);
                    // Fall through
                case CONTENT_RESUME_REQUESTED:
                    video.completed = true;
                    playVideo(currentIndex, true);
                    break;
                case COMPLETED:
                    video.completed = true;
                    playerLayout.stopAd();
                    break;
            }
        }
    };

    /**
     * One instance, so the same object can be added in onViewCreated and removed in onDestroyView.
     */
    private final PlayerCallback playerCallback = new PlayerCallback();

    public VideoPlayerFragment() {}

    // Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This lookup is repeated in onViewCreated because onDestroyView clears host.
        host = FragmentLocator.findCallback(this, PlaybackControls.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Reset on every creation, so the ad tag built by AdManager is used.
        useSkippableAd = false;

        Bundle params = getArguments();
        callerPage = params.getString(KEY_PARAM_CALLER_PAGE);
        unitId = params.getString(KEY_PARAM_UNIT_ID);

        // getVideoEntry and shareVideo read this list directly.
        feedVideos = params.getParcelableArrayList(KEY_PARAM_VIDEO_FEED);

        // After recreation, the saved index and Video (position and flags included) take the place
        // of the argument index. If the ad had already finished, completed stays true and no new
        // ad is requested.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(KEY_PARAM_INDEX, NO_INDEX);
            video = savedInstanceState.getParcelable("current_video");
        } else {
            currentIndex = getArguments().getInt(KEY_PARAM_INDEX, NO_INDEX);
        }
        // Set the current for the first run
        PregnancyFeed.VideoEntry videoEntry;
        // Runs on the first run or when no Video was saved; an index with no entry leaves video
        // null.
        if (video == null) {
            videoEntry = getVideoEntry(currentIndex);
            if (videoEntry != null) {
                video = Video.fromEntry(videoEntry);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_player, container, false);
        playerLayout = (VideoAdLayout)root.findViewById(R.id.video_player);
        ViewGroup controlsContainer = playerLayout.getControlsContainer();
        // Both overlays go into the player's controls container, and their holders are then found
        // from root by id.
        controlsContainer.addView(inflater.inflate(R.layout.video_completed_controls, controlsContainer, false));
        controlsContainer.addView(inflater.inflate(R.layout.video_error_controls, controlsContainer, false));

        mediaController = playerLayout.getMediaController();
        // Reports controller touches to the host. Returning false leaves the event unconsumed.
        mediaController.setOnDispatchTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (host != null) {
                    host.onMediaControllerTouched();
                }
                return false;
            }
        });

        progressBar = (ProgressBar)root.findViewById(R.id.progress);

        ViewGroup holder = (ViewGroup)root.findViewById(R.id.video_completed_controls_holder);
        completedControls = new CompletedControls(holder,
                holder.findViewById(R.id.video_controls_replay),
                holder.findViewById(R.id.video_controls_share),
                new CompletedControls.NavButton(holder.findViewById(R.id.video_controls_prev)),
                new CompletedControls.NavButton(holder.findViewById(R.id.video_controls_next)));

        holder = (ViewGroup)root.findViewById(R.id.video_error_controls_holder);
        errorControls = new ErrorControls(holder);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener listener;
        {
            // Kept for comparison by identity in the shared click listener below.
            final View replayButton = completedControls.replayButton;
            final View prevButton = completedControls.prevButton.root;
            final View nextButton = completedControls.nextButton.root;

            // One listener for replay, previous and next, each choosing a target index and an
            // analytics action. At index 2, previous asks for 1 and next asks for 3. Replay
            // rewinds and clears ended, so the same Video plays from the start. bindNavButton
            // hides previous or next when there is no neighbouring entry.
            listener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final int nextIndex;
                    final NavAction action;
                    if (v == replayButton) {
                        action = NavAction.REPLAY;
                        nextIndex = currentIndex;
                        if (video != null) {
                            video.position = UNSET_POSITION;
                            video.ended = false;
                        }
                    } else if (v == prevButton) {
                        action = NavAction.PREV;
                        nextIndex = currentIndex - 1;
                    } else if (v == nextButton) {
                        action = NavAction.NEXT;
                        nextIndex = currentIndex + 1;
                    } else {
                        throw new IllegalArgumentException("Unknown view " + v);
                    }
                    // Analytics
                    trackNavAction(nextIndex, action);
                    // --
                    setHostControlsVisible(true);
                    showControls(false);
                    playVideo(nextIndex, true);
                }
            };

            replayButton.setOnClickListener(listener);
            prevButton.setOnClickListener(listener);
            nextButton.setOnClickListener(listener);
        }

        completedControls.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                shareVideo();
            }
        });

        // The same callback receives VideoAdPlayer events and the MediaPlayer error and prepared
        // events.
        playerLayout.addCallback(playerCallback);
        playerLayout.setOnErrorListener(playerCallback);
        playerLayout.setOnPreparedListener(playerCallback);

        // onDestroyView sets host to null, so a view recreated on the same fragment looks the host
        // up again.
        if (host == null) {
            host = FragmentLocator.findCallback(this, PlaybackControls.class);
        }
        if (host != null) {
            host.addPlaybackListener(hostListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        adsSupported = PlayServicesCheck.isAvailable(activity);
        if (adsSupported) {
            // The factory and loader survive view recreation. Only the listeners are attached on
            // every call, and onDestroyView removes them again.
            if (sdkFactory == null) {
                sdkFactory = ImaSdkFactory.getInstance();
            }
            if (adsLoader == null) {
                // Create an AdsLoader.
                ImaSdkSettings settings = sdkFactory.createImaSdkSettings();
                adsLoader = sdkFactory.createAdsLoader(activity, settings);
            }
            // Add listeners for when ads are loaded and for errors.
            adsLoader.addAdsLoadedListener(adsLoadedListener);
            adsLoader.addAdErrorListener(adErrorListener);
        }

        // Logged once per fresh creation; a restored fragment does not count a new view.
        if (savedInstanceState == null && video != null) {
            trackVideoView(video);
        }
    }

    private AnalyticsTracker getTracker() {
        // Casts the activity to BaseActivity, which throws ClassCastException for any other
        // activity.
        return ((BaseActivity)getActivity()).getAnalyticsTracker();
    }

    private void trackVideoView(Video video) {
        AnalyticsTracker tracker = getTracker();
        Map<String, String> params = tracker.createParams(callerPage, "Content", String.valueOf(video.videoId));
        params.put("videoview", "video view");
        tracker.trackEvent("video view", params);
    }

    /**
     * Uses the entry at the target index, so the event carries the id of the video being moved to;
     * for replay that is the current id. Nothing is logged when the target index has no entry.
     */
    private void trackNavAction(int index, NavAction action) {
        PregnancyFeed.VideoEntry entry = getVideoEntry(index);
        if (entry != null) {
            switch (action) {
                case NEXT: {
                    AnalyticsTracker tracker = getTracker();
                    Map<String, String> params = tracker.createParams(callerPage, "Content", String.valueOf(entry.id));
                    params.put("Nextvideo", "Next video");
                    tracker.trackEvent("Next video", params);
                    break;
                }
                case PREV: {
                    AnalyticsTracker tracker = getTracker();
                    Map<String, String> params = tracker.createParams(callerPage, "Content", String.valueOf(entry.id));
                    params.put("Previousvideo", "Previous video");
                    tracker.trackEvent("Previous video", params);
                    break;
                }
                case REPLAY: {
                    AnalyticsTracker tracker = getTracker();
                    Map<String, String> params = tracker.createParams(callerPage, "Content", String.valueOf(entry.id));
                    params.put("replayvideo", "Replay video");
                    tracker.trackEvent("Replay video", params);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Undoes the listener wiring of onViewCreated and onActivityCreated and destroys the ad
     * manager. The loader itself is kept for the next view.
     */
    @Override
    public void onDestroyView() {
        if (host != null) {
            host.removePlaybackListener(hostListener);
            host = null;
        }
        releaseAdsManager();
        if (adsLoader != null) {
            adsLoader.removeAdErrorListener(adErrorListener);
            adsLoader.removeAdsLoadedListener(adsLoadedListener);
        }
        playerLayout.removeCallback(playerCallback);
        mediaController.hideControls();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PARAM_INDEX, currentIndex);
        outState.putInt("error_code", errorCode);

        // The position is captured before the Video is parceled, so a restored fragment can resume
        // from it.
        saveCurrentPosition();
        outState.putParcelable("current_video", video);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set current video
        playVideo(currentIndex, video != null && video.playing);
        // Listen to connectivity changes
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onStop, so retries only happen while the fragment is
        // started.
        getActivity().registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        BitmapLoader.resumeView(playerLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCurrentPosition();
    }

    /**
     * Saves only when the layout's completed flag is set and the reported time is positive, so a
     * zero reading never replaces a saved position.
     */
    private void saveCurrentPosition() {
        int currentPos = playerLayout.getCurrentPosition();
        if (playerLayout.completed && currentPos > 0) {
            video.position = currentPos;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the layout's completed flag set, the position is kept and playback fully stopped;
        // otherwise the player is only paused.
        if (playerLayout.videoView.isPlaying()) {
            if (playerLayout.completed) {
                video.position = playerLayout.getCurrentPosition();
                playerLayout.videoView.stopPlayback();
            } else {
                playerLayout.videoView.pause();
            }
        }
        Context activity = getActivity();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is ignored here.
        try {
            activity.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered
        }
    }

    // UI

    private PregnancyFeed.VideoEntry getVideoEntry(int index) {
        // Returns null for any index outside the list, NO_INDEX included. Callers rely on this to
        // hide nav buttons and to end playVideo.
        return (index >= 0 && index < feedVideos.size() ? feedVideos.get(index) : null);
    }

    /**
     * Only the value 3, named playing here, shows the progress bar, and any other value hides it.
     * While an error is set, only a call with 3 clears it and the overlays. The value 1 shows the
     * completed overlay, binds previous and next to the neighbouring entries, logs completion and
     * hands control visibility back from the host.
     */
    final void onPlayerStateChanged(int state) {
        boolean playing = (state == 3);
        setViewsVisible(playing, progressBar);

        if (errorCode == NO_ERROR || playing) {
            errorCode = NO_ERROR;
            setViewsVisible(false, errorControls.container);

            boolean showCompletedControls = (state == 1);
            setViewsVisible(showCompletedControls, completedControls.container);
            if (showCompletedControls) {
                completedControls.bindNavButton(getVideoEntry(currentIndex - 1),
                        completedControls.prevButton);
                completedControls.bindNavButton(getVideoEntry(currentIndex + 1),
                        completedControls.nextButton);
                // The entry at currentIndex supplies the id for the completion event.
                PregnancyFeed.VideoEntry videoEntry = getVideoEntry(currentIndex);
                // Analytics
                AnalyticsTracker tracker = getTracker();
                Map<String, String> params = tracker.createParams(callerPage,
                        "Content", String.valueOf(videoEntry.id));
                params.put("videocomplete", "video complete");
                tracker.trackEvent("video complete", params);

                setHostControlsVisible(false);
                showControls(true);
                // After the fragment's controls are shown, the media controller is hidden again,
                // and so is the ad container while ads are pending.
                updateControls(false);
            }
            if (playing) {
                showControls(true);
            }
        }
    }

    final void setHostControlsVisible(boolean visible) {
        if (host != null) {
            host.setHostControlsVisible(visible);
        }
    }

    /**
     * With a host, its shown state is changed only when it differs from the request; without a
     * host, the fragment updates its own controls directly.
     */
    final void showControls(boolean show) {
        if (host != null) {
            if (host.areControlsShown() != show) {
                host.setControlsShown(show);
            }
        } else {
            updateControls(show);
        }
    }

    /**
     * Does nothing while the fragment is being removed or has no view. While ads are supported and
     * the ad phase is not over, the ad container follows the controls.
     */
    private void updateControls(boolean visible) {
        if (!isRemoving() && getView() != null) {
            if (visible) {
                mediaController.showControls(0);
            } else {
                mediaController.hideControls();
            }
            if (adsSupported && !video.completed) {
                setAdContainerVisible(visible);
            }
        }
    }

    private void setAdContainerVisible(boolean visible) {
        View adContainer = playerLayout.getAdContainer();
        // INVISIBLE rather than GONE keeps the container's layout space.
        adContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only a code different from errorCode changes the UI, so a repeated error is shown once.
     * Codes -1004 and -110 pick the no-connection texts, and all others pick the generic texts.
     * The completed overlay and the progress bar are hidden before the error overlay is filled.
     */
    final void showError(int errorCode) {
        Log.e(TAG, "onError: " + errorCode);
        if (this.errorCode != errorCode) {
            this.errorCode = errorCode;
            String title;
            String subtitle;
            switch (errorCode) {
                case -1004:
                case -110:
                    title = getString(R.string.error_player_no_connection_title);
                    subtitle = getString(R.string.error_player_no_connection_text);
                    break;
                default:
                    title = getString(R.string.error_player_other_title);
                    subtitle = getString(R.string.error_player_other_text);
                    break;
            }
            setViewsVisible(false, completedControls.container, progressBar);
            ErrorControls controls = errorControls;
            setViewsVisible(true, controls.container);
            controls.titleText.setText(title);
            controls.messageText.setText(subtitle);
        }
    }

    // Video

    final void playVideo(int index, boolean autoStart) {
        // Runs at most two passes: the second happens only when ads are unsupported, after marking
        // the ad phase done so the content branch is taken. Each pass clears errorCode. A new
        // index rebuilds video and logs a view, while the same index keeps its state.
        while (index != NO_INDEX) {
            errorCode = NO_ERROR;
            PregnancyFeed.VideoEntry videoEntry = getVideoEntry(index);
            if (videoEntry == null) {
                break;
            }
            if (currentIndex != index) {
                video = Video.fromEntry(videoEntry);
                trackVideoView(video);
                currentIndex = index;
            }
            if (video.completed) {
                playerLayout.setVideoPath(videoEntry.url);
                int position = video.position;
                // Example: a video stopped at 42000 that has not ended seeks to 42000. After
                // replay the position is UNSET_POSITION, so there is no seek.
                if (position != UNSET_POSITION && !video.ended) {
                    playerLayout.videoView.seekTo(position);
                }
                if (autoStart) {
                    playerLayout.videoView.start();
                }
                FragmentActivity activity = getActivity();
                BitmapLoader.forActivity(activity).setTitle(videoEntry.title);
                // Refreshing the menu re-runs onPrepareOptionsMenu, which shows share now that the
                // ad phase is done.
                activity.supportInvalidateOptionsMenu();
                break;
            } else if (!adsSupported) {
                // Don't play ad
                autoStart = true;
                video.completed = true;
                index = currentIndex;
                continue;
            }
            // Observe VideoAdPlayer interface.
            AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
            adDisplayContainer.setPlayer(playerLayout);
            adDisplayContainer.setAdContainer(playerLayout.getAdContainer());
            // An AdsRequest defines the ad tag and ad container used to load ads.
            AdsRequest adsRequest = sdkFactory.createAdsRequest();
            if (useSkippableAd) {
                adsRequest.setAdTagUrl(SKIP_AD_TAG_URL);
            } else {
                FragmentActivity activity = getActivity();
                AdManager adManager = AdManager.getInstance(activity);
                String adUnit = adManager.buildIMAUrlTag(DEFAULT_AD_TAG_URL, unitId,
                        AccountStoreProvider.getAccount(activity));
                adsRequest.setAdTagUrl(adUnit);
            }
            adsRequest.setAdDisplayContainer(adDisplayContainer);

            adsLoader.requestAds(adsRequest);
            FragmentActivity activity = getActivity();
            BitmapLoader.forActivity(activity)
                    .setTitle(R.string.video_sponsored_message);
            activity.supportInvalidateOptionsMenu();
            break;
        }
    }

    /**
     * Both listeners are removed before destroy so no later events reach this fragment. Calling it
     * again does nothing because the field is set to null.
     */
    final void releaseAdsManager() {
        if (adsManager != null) {
            adsManager.removeAdEventListener(adEventListener);
            adsManager.removeAdErrorListener(adErrorListener);
            adsManager.destroy();
            adsManager = null;
        }
    }

    // Options menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.video_sharing, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Share shows when a video exists and either ads are off or the ad phase is over.
        menu.findItem(R.id.share).setVisible(video != null && (!adsSupported || video.completed));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.share) {
            shareVideo();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void shareVideo() {
        // Shares the feed entry at currentIndex rather than the Video object.
        ShareHelper.create(getActivity(), feedVideos.get(currentIndex)).share(getActivity());
    }

    // Utility

    private static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Error overlay and its title and message views, found by the platform ids text1 and text2
     * inside the holder.
     */
    private static final class ErrorControls {
        final View container;
        final TextView titleText;
        final TextView messageText;

        public ErrorControls(View container) {
            this.container = container;
            this.titleText = (TextView)container.findViewById(android.R.id.text1);
            this.messageText = (TextView)container.findViewById(android.R.id.text2);
        }
    }

    /**
     * Views of the end-of-video overlay, plus a Picasso instance used to load the thumbnails of
     * neighbouring entries.
     */
    private static final class CompletedControls {
        public final NavButton prevButton;
        public final NavButton nextButton;
        final View shareButton;
        public final View replayButton;

        public final ViewGroup container;

        final private Picasso picasso;

        CompletedControls(ViewGroup container,
                          View replayButton, View shareButton, NavButton prevButton, NavButton nextButton) {
            this.picasso = BitmapLoader.getPicasso(container.getContext());
            this.replayButton = replayButton;
            this.prevButton = prevButton;
            this.nextButton = nextButton;
            this.container = container;
            this.shareButton = shareButton;
        }

        /**
         * Shows the button with the entry's thumbnail and a label formatted from its id when an
         * entry exists; otherwise hides it. onPlayerStateChanged passes the entries just before
         * and after currentIndex.
         */
        public final void bindNavButton(PregnancyFeed.VideoEntry entry, NavButton navButton) {
            if (entry != null) {
                setViewsVisible(true, navButton.root);
                Context context = container.getContext();
                picasso.load(entry.thumbnailUrl)
                        .into(navButton.thumbnail);
                navButton.label.setText(
                        context.getString(R.string.player_player_next_prev_fmt, entry.id));
            } else {
                setViewsVisible(false, navButton.root);
            }
        }

        /**
         * Wraps one previous or next view with its icon child and its first text child.
         */
        private static final class NavButton {

            final View root;
            final ImageView thumbnail;
            final TextView label;

            private NavButton(View view) {
                this.root = view;
                this.thumbnail = (ImageView)view.findViewById(android.R.id.icon);
                this.label = (TextView)view.findViewById(android.R.id.text1);
            }
        }
    }

    /**
     * Chooses which analytics event trackNavAction logs.
     */
    private enum NavAction {
        NEXT,
        PREV,
        REPLAY
    }

    /**
     * Passes player events to the Video flags and onPlayerStateChanged. Every handler except
     * onVolumeChanged and the no-argument onError writes to video or errorCode.
     */
    private final class PlayerCallback implements MediaPlayer.OnErrorListener,
                MediaPlayer.OnPreparedListener, VideoAdPlayer.VideoAdPlayerCallback {

        @Override
        public final void onVolumeChanged(int percentage) {}

        @Override
        public final void onPlay() {
            // Passes 2 when the view already reports playing and 3 otherwise, so the progress bar
            // shows until playback is underway.
            video.playing = true;
            boolean playing = playerLayout.videoView.isPlaying();
            onPlayerStateChanged((playing ? 2 : 3));
        }

        @Override
        public final void onPause() {
            video.playing = false;
            onPlayerStateChanged(4);
        }

        @Override
        public final void onResume() {
            video.playing = true;
            onPlayerStateChanged(2);
        }

        @Override
        public final void onEnded() {
            // Only when the layout's completed flag is set is the end marked: ended is set, the
            // completed overlay shows and the loader is told the content is complete. Otherwise
            // only playing is cleared.
            video.playing = false;
            if (playerLayout.completed) {
                video.ended = true;
                onPlayerStateChanged(1);
                if (adsSupported) {
                    adsLoader.contentComplete();
                }
            }
        }

        @Override
        public final void onError() {}

        @Override
        public final void onPrepared(MediaPlayer mp) {
            // A prepared video clears any error, then shows the completed overlay if it already
            // ended or the normal state otherwise, and hides the progress bar.
            errorCode = NO_ERROR;
            onPlayerStateChanged(video.ended ? 1 : 2);
            setViewsVisible(false, progressBar);
        }

        @Override
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            // Errors after the content ended are ignored; otherwise the extra code goes to
            // showError. Returning true marks the error handled, so MediaPlayer does not go on to
            // report completion.
            video.playing = false;
            if (!video.ended) {
                showError(extra);
            }
            return true; // Handled
        }
    }

    /**
     * State of one video, parceled into saved instance state. writeToParcel and the Parcel
     * constructor must keep the same field order.
     */
    private static class Video implements Parcelable {
        private String title;
        private String url;
        int videoId;
        int position = UNSET_POSITION;
        boolean completed;
        boolean playing;
        boolean ended;

        public static Video fromEntry(PregnancyFeed.VideoEntry entry) {
            Video video = new Video();
            video.title = entry.title;
            video.url = entry.url;
            video.videoId = entry.id;
            return video;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
            dest.writeInt(position);
            // Booleans are written as single bytes, where 1 is true and 0 is false.
            dest.writeByte(completed ? (byte) 1 : 0);
            dest.writeByte(playing ? (byte) 1 : 0);
            dest.writeByte(ended ? (byte) 1 : 0);
            dest.writeInt(videoId);
        }

        protected Video() {}

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads in the order writeToParcel writes: title, url, position, the three flag bytes,
         * then the id.
         */
        protected Video(Parcel in) {
            title = in.readString();
            url = in.readString();
            position = in.readInt();
            completed = in.readByte() != 0;
            playing = in.readByte() != 0;
            ended = in.readByte() != 0;
            videoId = in.readInt();
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public final Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public final Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }
}
