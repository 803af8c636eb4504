/*
 * Shows a list of feed entries as one JW Player playlist and keeps the selected index, saved
 * position and per-item ad state across recreation. onCreate reads the entries and metadata under
 * lock. onViewStateRestored then either sends the non-video entries through a VideoResolver or
 * builds the playlist at once. setupPlaylist holds that request in pendingEntries until
 * getPlayerAsync hands the player to onPlayerReady. Once the player is ready,
 * PlayerEventController drives the error overlay, AdEventController tracks ads, plays, progress
 * and item changes, and PlaylistItemCallback can rewrite an item before it plays. Both the entries
 * list and playlistMetadata are guarded by lock and are read by the tracking calls.
 */
package com.zennezo.ui.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.UiGroup;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.configuration.UiConfig;
import com.jwplayer.pub.api.configuration.ads.ima.ImaAdvertisingConfig;
import com.jwplayer.pub.api.events.AdBreakEndEvent;
import com.jwplayer.pub.api.events.AdBreakIgnoredEvent;
import com.jwplayer.pub.api.events.AdBreakStartEvent;
import com.jwplayer.pub.api.events.AdCompleteEvent;
import com.jwplayer.pub.api.events.AdErrorEvent;
import com.jwplayer.pub.api.events.AdRequestEvent;
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.license.LicenseUtil;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.view.JWPlayerView;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.ad.AdUtils;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.commands.AddVideoHistoryEntryCommand;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.Subtitle;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.fragment.BaseFragment;
import com.zennezo.ui.video.resolver.VideoResolver;
import com.zennezo.ui.video.resolver.VideoResolverFactory;
import com.zennezo.utils.CollectionUtils;
import com.zennezo.utils.GooglePlayUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.log.Log;
import com.zennezo.utils.network.NetworkStateChangeManager;
import com.zennezo.utils.share.ShareUtils;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Built through getInstance. The arguments must carry a non-empty entry list, or onCreate finishes
 * the host activity before any other field is set.
 */
public class VideoJwPlayerFragment extends BaseFragment {

    public static final String TAG = VideoJwPlayerFragment.class.getName();

    /**
     * Key under which onSaveInstanceState stores playlistMetadata and onCreate reads it back. Like
     * isVideoPlayKey, it is prefixed with the class name.
     */
    public static final String playlistMetadataKey = TAG +
            ".PLAYLIST_METADATA";

    /**
     * Carries isVideoPlaying through recreation, so the screen-view event (action 8) is not sent
     * again after a configuration change.
     */
    public static final String isVideoPlayKey = TAG + ".IS_VIDEO_PLAY";

    /**
     * Registered in onStart and unregistered in onStop. Its only effect is to update
     * networkAvailable, which retryAction checks before it restarts playback.
     */
    public final NetworkStateChangeManager.Receiver networkReceiver = NetworkStateChangeManager.newReceiver(this::setNetworkAvailable);

    /**
     * A null argument becomes Bundle.EMPTY, which holds no entries, so onCreate ends up finishing
     * the activity.
     */
    public static @NonNull VideoJwPlayerFragment getInstance(@Nullable Bundle args) {
        VideoJwPlayerFragment f = new VideoJwPlayerFragment();
        f.setArguments(args != null ? args : Bundle.EMPTY);
        return f;
    }

    /**
     * Every control group is shown except the player's own error group, because errors are shown
     * by the ErrorOverlay that PlayerEventController drives.
     */
    public static @NonNull UiConfig createUiConfig() {
        return new UiConfig.Builder()
                .displayAllControls()
                .hide(UiGroup.ERROR)
                .build();
    }

    /**
     * Monitor that guards entries and playlistMetadata. Java monitors are reentrant, so a method
     * holding it, such as onTime, can call trackVideoEvent, which takes it again.
     */
    public final @NonNull Object lock = new Object();

    /**
     * Feed entries in the same order as the player's playlist items. onResolved replaces non-video
     * entries in place, so every index stays valid for playlistMetadata.getItem and for the
     * player's playlist index.
     */
    @GuardedBy("lock")
    public ArrayList<PregnancyFeed.Entry> entries;
    /**
     * Holds selectedIndex, rating (the saved playback position, or Double.MIN_VALUE for none),
     * enabled (used as autostart on setup), and the per-item state reached through getItem.
     */
    @GuardedBy("lock")
    public PlaylistMetadata playlistMetadata;
    public JWPlayerView playerView;
    /**
     * Null until onPlayerReady runs, and getPlayer callers must handle that. The three controllers
     * below are created only once the player exists and are detached in onDestroyView.
     */
    public JWPlayer player;
    public AudioManager audioManager;
    public PlayerEventController controlBarController;
    public AdEventController adEventController;
    public WindowFlagsController windowFlagsController;

    public String trackingSection;
    public String trackingScreen;
    public String trackingSubSource;
    public String trackingSource;
    /**
     * Set in onCreate from the entries. When it is false, trackVideoEvent returns at once and
     * buildAdConfig receives no publisher-provided id.
     */
    public boolean trackingAllowed = true;

    /**
     * True only when the launch argument allows ads (the default is true), Play services are
     * usable and AdManager is initialized. While it is false, buildAdBreaks returns null and no
     * item gets an ad schedule.
     */
    public boolean adsEnabled;
    public String adTagSource;
    public Bundle adExtras;

    /**
     * Holds a setupPlaylist request made before the player exists. onPlayerReady replays it and
     * clears both fields. An index of -1 means no request is waiting.
     */
    public List<PregnancyFeed.Entry> pendingEntries;
    public int pendingIndex = -1;

    public boolean networkAvailable;
    /**
     * Last playing flag seen by onPlay, so onPlay reacts only to changes. onPlaylistItem sets it
     * back to false.
     */
    public boolean playing;
    public boolean inAdBreak;
    /**
     * True right after the user lifts a finger on the next-up, next or previous controls, or taps
     * a playlist row. onPlaylistItem reads and clears it to tell a user-chosen item from an
     * auto-advance.
     */
    public boolean touchReleased;
    /**
     * Becomes true the first time playback starts and is never set back to false, so the
     * screen-view event is sent once for this screen, recreations included.
     */
    public boolean isVideoPlaying;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_jwplayer_video, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The share action is inflated in onCreateOptionsMenu, and only for a video entry outside
        // an ad break.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args == null) {
            finishActivity();
            return;
        }

        synchronized (lock) {
            // Restore entries stack
            entries = (savedInstanceState != null ?
                    savedInstanceState : args).
                    getParcelableArrayList(VideoActivity.EXTRA_ENTRIES);

            if (entries == null || entries.isEmpty()) {
                finishActivity();
                return;
            }
            // Computed from the whole entry list before any tracking call can run, since
            // trackVideoEvent checks it first.
            trackingAllowed = VideoActivity.isTrackingAllowed(entries);
            // Restore playlist metadata
            PlaylistMetadata playlistMetadata = null;
            if (savedInstanceState != null) {
                playlistMetadata = savedInstanceState.getParcelable(playlistMetadataKey);
                isVideoPlaying = savedInstanceState.getBoolean(isVideoPlayKey);
            }
            // Saved metadata wins over the launch arguments, so after recreation the selected
            // item, position and ad state come back as they were. A start index of -1 means none
            // was given and is read as 0.
            if (playlistMetadata == null) {
                playlistMetadata = new PlaylistMetadata(entries.size());
                int startIndex = args.getInt(VideoActivity.EXTRA_START_INDEX, -1);
                playlistMetadata.selectedIndex = startIndex != -1 ? startIndex : 0;
            }
            this.playlistMetadata = playlistMetadata;
        }

        trackingSection = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION);
        trackingScreen = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SCREEN);
        trackingSubSource = args.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SUB_SOURCE);
        trackingSource = args.getString(VideoActivity.EXTRA_TRACKING_SOURCE);
        adTagSource = args.getString(VideoActivity.EXTRA_AD_TAG_SOURCE);
        adExtras = args.getBundle(VideoActivity.EXTRA_AD_EXTRAS);

        Context context = requireContext();
        // All three conditions must hold. If the AdManager is not initialized, for example, no ad
        // breaks are built even when the argument asks for ads.
        adsEnabled = args.getBoolean(VideoActivity.EXTRA_ADS_ENABLED, true) &&
                GooglePlayUtils.canUseServiceSilent(context) &&
                AdManager.getInstance(context).isInitialized();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // The license key is set here, before onViewCreated asks the player view for a player.
        LicenseUtil lu = new LicenseUtil();
        lu.setLicenseKey(context, ZenneZoConfig.Keys.getJwPlayerKey());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the support action bar, which refreshTitle titles and
        // onControlBarVisibilityChanged shows or hides.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);

        Context context = view.getContext();
        playerView = view.findViewById(R.id.player_view);
        // The player arrives asynchronously and is tied to the view lifecycle. Until onPlayerReady
        // runs, setupPlaylist only records its arguments as pending.
        playerView.getPlayerAsync(context, getViewLifecycleOwner(), this::onPlayerReady);

        // Reads the selected entry directly, so the title is right even before the player exists.
        refreshTitle();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        List<PregnancyFeed.Entry> entries;
        SparseArrayCompat<PregnancyFeed.Entry> restResolve;
        int index;

        synchronized (lock) {
            // A selected index of -1 is treated as the first item.
            index = playlistMetadata.selectedIndex != -1 ? playlistMetadata.selectedIndex : 0;
            entries = this.entries;

            // 1. Spread resolving tasks over sparse array
            int len = entries.size();
            // Keyed by entry index, so each resolved entry can later be put back at its original
            // position. For example, entries [video, article, video] give {1: article}.
            restResolve = new SparseArrayCompat<>(len);
            for (int i = 0; i < len; i++) {
                PregnancyFeed.Entry e = entries.get(i);
                if (isNonVideoEntry(e)) {
                    restResolve.put(i, e);
                }
            }
        }

        // 2. Run resolving for special entries if any, otherwise proceed w playlist initialization.
        if (!restResolve.isEmpty()) {
            // The playlist is built only from onResolved once resolving finishes. Without this
            // wait, the player would be set up with the non-video entries' fixed file.
            scheduleResolving(restResolve);
        } else {
            setupPlaylist(entries, index);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        synchronized (lock) {
            // Save current playing position and state
            JWPlayer player = getPlayer();
            // The position is captured only outside an ad break, so an ad's playhead never
            // overwrites the content position. Enabled records whether playback was running, and
            // it is later used as autostart.
            if (player != null && playlistMetadata != null && !isInAdBreak()) {
                playlistMetadata.rating = player.getPosition();
                playlistMetadata.enabled = player.getState() == PlayerState.PLAYING;
            }

            outState.putParcelable(playlistMetadataKey, playlistMetadata);
            // The entries are saved so that replacements made by resolving survive recreation,
            // matching the restore in onCreate.
            outState.putParcelableArrayList(VideoActivity.EXTRA_ENTRIES, entries);
            outState.putBoolean(isVideoPlayKey, isVideoPlaying);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        boolean canShare;
        synchronized (lock) {
            // Share is offered only for a video entry outside an ad break. refreshTitle
            // invalidates the options menu, so this is evaluated again on every item change and ad
            // start or end.
            canShare = !entries.isEmpty() && !isNonVideoEntry(entries.get(playlistMetadata.selectedIndex)) &&
                    !isInAdBreak();
        }
        if (canShare) {
            inflater.inflate(R.menu.video_sharing, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // Each controller removes its listeners from the player, so none of them outlives the view
        // whose player it was attached to.
        super.onDestroyView();
        AdEventController adEventController = this.adEventController;
        if (adEventController != null) {
            adEventController.detach();
        }
        PlayerEventController controlBarController = this.controlBarController;
        if (controlBarController != null) {
            controlBarController.detach();
        }
        WindowFlagsController windowFlagsController = this.windowFlagsController;
        if (windowFlagsController != null) {
            windowFlagsController.detach();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.share) {
            PregnancyFeed.Entry e;
            int index;
            synchronized (lock) {
                // The index comes from playlistMetadata rather than the player, which is the same
                // index that onPlaylistItem keeps in step.
                index = playlistMetadata.selectedIndex;
                e = entries.get(index);
            }
            // A non-video entry falls through to the superclass handling, so nothing is shared or
            // tracked for it.
            if (e instanceof PregnancyFeed.VideoEntry) {
                ShareUtils.createVideoShareIntent(requireContext(),
                        (PregnancyFeed.VideoEntry) e)
                        .share(requireContext());
                // Share
                trackEventAt(index, 7);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public int getCurrentIndex() {
        synchronized (lock) {
            return playlistMetadata.selectedIndex;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Network changes are watched only while the fragment is started. Between onStop and
        // onStart, networkAvailable keeps its last value.
        NetworkStateChangeManager.register(requireContext(), networkReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkStateChangeManager.unregister(requireContext(), networkReceiver);
    }

    @Override
    public @Nullable String getTrackingScreen() {
        return trackingScreen;
    }

    @Override
    public @Nullable String getTrackingSection() {
        return trackingSection;
    }

    public @Nullable String getTrackingSubSource() {
        return trackingSubSource;
    }

    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    public final @Nullable JWPlayer getPlayer() {
        return player;
    }

    public final void finishActivity() {
        requireActivity().finish();
    }

    private void setNetworkAvailable(boolean available) {
        this.networkAvailable = available;
    }

    /**
     * Called only for the selected item while the playlist is built. A restored rating of 42.5
     * becomes a start time of 42.5 seconds, and Double.MIN_VALUE means no saved position. When the
     * item's per-item enabled flag is false, meaning onAdFinished has already run for it, its ad
     * schedule is cleared so the ad does not play again after recreation.
     */
    public final void configureItemStart(@NonNull PlaylistItem.Builder itemBuilder,
            int index) {
        synchronized (lock) {
            // 1. Restore rating if needed
            double rating = playlistMetadata.rating;
            if (rating != Double.MIN_VALUE) {
                itemBuilder.startTime(rating);
            }
            // 2. Disable all premature ads
            if (!playlistMetadata.getItem(index).enabled) {
                itemBuilder.adSchedule(null);
            }
        }
    }

    public final void setupPlayerControls(@NonNull View rootView,
            @NonNull JWPlayerView view,
            @NonNull JWPlayer player) {
        // The control bar's playlist button is passed as the anchor view for the overlay
        // controller.
        controlBarController = new PlayerEventController();
        controlBarController.attach(player, ErrorOverlay.create(rootView),
                view.findViewById(R.id.controlbar_playlist_btn));
    }

    public final void setupPlaylistViews(@NonNull JWPlayerView view,
            @NonNull final JWPlayer player) {
        // Lets PlaylistItemCallback replace an item just before the player moves to it.
        player.setPlaylistItemCallbackListener(new PlaylistItemCallback());

        View nu = view.findViewById(R.id.container_nextup_view),
                nbtn = view.findViewById(R.id.center_next_playlist_item_btn),
                pbtn = view.findViewById(R.id.center_previous_playlist_item_btn);

        // The listener only records whether the action was ACTION_UP into touchReleased. It
        // returns false, so the buttons still handle the touch themselves.
        View.OnTouchListener tl = VideoJwPlayerFragment.this::onPlaylistTouch;
        nu.setOnTouchListener(tl);
        nbtn.setOnTouchListener(tl);
        pbtn.setOnTouchListener(tl);

        // Track selection

        RecyclerView playlist = view.findViewById(R.id.playlist_recycler_view),
                recommended = view.findViewById(R.id.playlist_recommended_recycler_view);
        // Shared by both playlist lists. A single tap marks touchReleased and clicks the row under
        // the finger, consuming the tap. When no row is hit, or no list has been touched yet, the
        // tap is not consumed.
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView list = playlistRecyclerView;
                if (list != null) {
                    touchReleased = true;
                    View child = list.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        child.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
        // Each callback first records which RecyclerView is being touched, so the shared detector
        // hit-tests the right list. Returning the detector's result from onInterceptTouchEvent
        // stops the RecyclerView from handling a tap the detector has already clicked.
        RecyclerView.OnItemTouchListener l = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                playlistRecyclerView = rv;
                return gestureDetector.onTouchEvent(e);
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                playlistRecyclerView = rv;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };
        playlist.addOnItemTouchListener(l);
        recommended.addOnItemTouchListener(l);

        // Both controllers are attached here, after the playlist listeners, and onDestroyView
        // detaches them together with controlBarController.
        adEventController = new AdEventController();
        adEventController.attach(player);

        windowFlagsController = new WindowFlagsController();
        windowFlagsController.attach(requireActivity().getWindow(), player);
    }

    /**
     * Most recent list to receive a touch, set by the item touch listener and read by the gesture
     * detector.
     */
    public RecyclerView playlistRecyclerView;
    public GestureDetector gestureDetector;

    private boolean onPlaylistTouch(View v, MotionEvent event) {
        // Every action other than ACTION_UP clears the flag. A press followed by a release leaves
        // it true, so the item change that follows counts as user-initiated.
        touchReleased = event.getAction() == MotionEvent.ACTION_UP;
        return false;
    }

    /**
     * Index -1 fails the bounds check in trackVideoEvent, so no entry is looked up. This is used
     * for the ad events 0 to 2, which need no video.
     */
    public final void trackPlaylistEvent(int action) {
        trackVideoEvent(-1, action, null);
    }

    public final void trackEventAt(int entryIndex, int action) {
        trackVideoEvent(entryIndex, action, null);
    }

    /**
     * Actions 0, 1 and 2 report ad call, ad view and ad complete. Action 3 reports progress for
     * the key in arg, and 4 to 7 report complete, previous, next and share. Action 8 reports a
     * screen view. Actions 3 to 8 do nothing when the index does not point at a VideoEntry, and
     * any other action throws IllegalArgumentException.
     */
    public final void trackVideoEvent(int entryIndex, int action, @Nullable Object arg) {
        if (!isTrackingAllowed()) {
            return;
        }
        PregnancyFeed.Entry entry;
        synchronized (lock) {
            // An index that is out of range, such as -1, yields a null entry instead of an
            // exception.
            entry = CollectionUtils.inBounds(entryIndex, entries) ? entries.get(entryIndex) : null;
        }
        PregnancyFeed.VideoEntry video = entry instanceof PregnancyFeed.VideoEntry ?
                (PregnancyFeed.VideoEntry) entry : null;
        switch (action) {
            case 0:
                getTrackingManager().trackVideoPrerollAdCall(getTrackingSection(),
                        getTrackingScreen(),
                        trackingSource);
                break;
            case 1:
                getTrackingManager().trackVideoPrerollView(getTrackingSection(),
                        getTrackingScreen(),
                        trackingSource);
                break;
            case 2:
                getTrackingManager().trackVideoPrerollComplete(getTrackingSection(),
                        getTrackingScreen(),
                        trackingSource);
                break;
            case 3:
                // Progress needs a String key. onTime passes "Video_view" and the key from
                // TrackingManager2Helper, and both are called on every time event.
                if (video != null && arg instanceof String) {
                    String s = (String) arg;
                    boolean trackProgress;
                    // Assure tracking progress at specific position only once per playback.
                    synchronized (lock) {
                        PlaylistItem2 item = playlistMetadata.getItem(entryIndex);
                        trackProgress = !item.isProgressTracked(s);
                        if (trackProgress) {
                            item.markProgressTracked(s);
                        }
                    }
                    if (trackProgress) {
                        getTrackingManager().trackVideoViewProgress(s,
                                getTrackingSection(),
                                getTrackingScreen(),
                                trackingSource,
                                getVolumeState(),
                                getPlaybackInitiator(entryIndex),
                                getCaptionsState(video),
                                video);
                    }
                }
                break;
            case 4:
                if (video != null) {
                    getTrackingManager().trackVideoComplete(getTrackingSection(),
                            getTrackingScreen(),
                            trackingSource,
                            getVolumeState(),
                            getPlaybackInitiator(entryIndex),
                            getCaptionsState(video),
                            video);
                }
                break;
            case 5:
                if (video != null) {
                    getTrackingManager().trackPrevVideo(getTrackingSection(),
                            getTrackingScreen(),
                            trackingSource,
                            getVolumeState(),
                            getPlaybackInitiator(entryIndex),
                            video);
                }
                break;
            case 6:
                if (video != null) {
                    getTrackingManager().trackNextVideo(getTrackingSection(),
                            getTrackingScreen(),
                            trackingSource,
                            getVolumeState(),
                            getPlaybackInitiator(entryIndex),
                            video);
                }
                break;
            case 7:
                if (video != null) {
                    getTrackingManager().trackShareVideo(getTrackingSection(),
                            getTrackingScreen(),
                            trackingSource,
                            video.getVideoContentUri(),
                            getVolumeState(),
                            getPlaybackInitiator(entryIndex),
                            video);
                }
                break;
            case 8:
                if (video != null) {
                    Context ctx = requireContext();
                    // Stays empty when there is no account or when the status is none of the four
                    // checked.
                    String accountTag = "";
                    AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(ctx);
                    AccountInfo.AccountStatus accountStatus = accountInfo.getAccountStatus();
                    if (accountInfo.account != null) {
                        if (accountStatus == AccountInfo.AccountStatus.TRYING_TO_CONCEIVE_MODE) {
                            accountTag = "ttc";
                        } else if (accountStatus == AccountInfo.AccountStatus.PREGNANCY) {
                            accountTag = "preg";
                        } else if (accountStatus == AccountInfo.AccountStatus.CHILD) {
                            accountTag = "baby";
                        } else if (accountStatus == AccountInfo.AccountStatus.HEALING_MODE) {
                            accountTag = "healing";
                        }
                    }
                    getTrackingManager().trackScreenVideoView(getTrackingScreen(),
                            getTrackingSection(),
                            video,
                            accountTag);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown type: " + action);
        }
    }

    /**
     * Runs only while the fragment has a host. Each item is added to history at most once, tracked
     * by its viewed flag, and only when an account exists. Without an account the flag stays
     * false, so a later play checks again.
     */
    public final void markAsViewed(int index) {
        if (getHost() != null) {
            PregnancyFeed.Entry e;
            synchronized (lock) {
                PlaylistItem2 item = playlistMetadata.getItem(index);
                if (!item.viewed) {
                    AccountInfo ai = AccountManagerHelper.getAccountInfo(requireContext());
                    if (ai.hasAccount()) {
                        new StringBuilder().append("markAsViewed: ").append(index);
                        item.viewed = true;
                        e = entries.get(index);
                        AddVideoHistoryEntryCommand c = new AddVideoHistoryEntryCommand(ai.getLocalId(), e);
                        c.submit(requireContext(), null);
                    }
                } else {
                    new StringBuilder().append("markAsViewed: already viewed ").append(index);
                }
            }
        }
    }

    /**
     * Enabled set to true lets shouldResetStartTime and configureItemStart treat the item's ad as
     * not yet shown, and adStarted set to false lets its next ad start be tracked again.
     * autoAdvance is then overwritten by onPlaylistItem.
     */
    public final void resetVideoState(@NonNull PlaylistItem2 item) {
        item.enabled = true;
        item.adStarted = false;
        item.autoAdvance = false;
        item.markReset();
    }

    /**
     * The player is stored even if the view is already gone. Controls, listeners and the pending
     * playlist are set up only when both the player view and the root view exist.
     */
    public final void onPlayerReady(@NonNull JWPlayer player) {
        this.player = player;
        JWPlayerView playerView = this.playerView;
        View rootView = getView();
        if (playerView != null && rootView != null) {
            setupPlayerControls(rootView, playerView, player);
            setupPlaylistViews(playerView, player);

            List<PregnancyFeed.Entry> entries = pendingEntries;
            int selectedPosition = pendingIndex;
            if (entries != null) {
                pendingEntries = null;
                pendingIndex = -1;
                setupPlaylist(entries, selectedPosition);
            }
        }
    }

    /**
     * The items are built under lock because configureItemStart reads playlistMetadata, while
     * player.setup runs outside it. Without a player, the request is stored, and a later call
     * replaces an earlier one that was still waiting.
     */
    public final void setupPlaylist(@NonNull List<PregnancyFeed.Entry> entries,
            int selectedPosition) {
        JWPlayer player = getPlayer();
        if (player != null) {
            List<PlaylistItem> items;
            boolean enabled;
            boolean allowTracking;
            synchronized (lock) {
                items = buildPlaylistItems(entries, selectedPosition);
                enabled = playlistMetadata.enabled;
                allowTracking = isTrackingAllowed();
            }
            player.setup(buildPlayerConfig(items, selectedPosition, enabled, allowTracking));
        } else {
            pendingEntries = entries;
            pendingIndex = selectedPosition;
        }
    }

    /**
     * Autostart comes from playlistMetadata.enabled. A fresh ad config is built on every setup, so
     * the publisher id follows the current account.
     */
    public final @NonNull PlayerConfig buildPlayerConfig(@NonNull List<PlaylistItem> items,
            int selectedPosition,
            boolean autostart,
            boolean isTrackingAllowed) {
        return new PlayerConfig.Builder()
                .playlist(items)
                .playlistIndex(selectedPosition)
                .autostart(autostart)
                .advertisingConfig(buildAdConfig(requireContext(), isTrackingAllowed))
                .uiConfig(createUiConfig())
                .build();
    }

    /**
     * Only the item at selectedPosition gets the saved start time and the ad-schedule removal, so
     * every other item starts from its default.
     */
    public final @NonNull List<PlaylistItem> buildPlaylistItems(@NonNull List<PregnancyFeed.Entry> entries,
            int selectedPosition) {
        int len = entries.size();
        List<PlaylistItem> items = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            PlaylistItem.Builder b = buildPlaylistItem(entries.get(i));
            if (i == selectedPosition) {
                configureItemStart(b, selectedPosition);
            }
            items.add(b.build());
        }
        return items;
    }

    /**
     * A non-video entry gets a fixed file URI with its title, image and description, but no
     * captions and no ad schedule. A video entry gets one caption track per subtitle, labelled
     * with the language's display name in the default locale (a tag of "fr" gives "French" in an
     * English locale). When there are no subtitles, the caption list stays null.
     */
    public final @NonNull PlaylistItem.Builder buildPlaylistItem(@NonNull PregnancyFeed.Entry e) {
        if (isNonVideoEntry(e)) {
            return new PlaylistItem.Builder()
                    .file("wte-app://com.qualalia.view/resolve.mp4")
                    .title(e.getTitle())
                    .image(e.getCoverImageUrl())
                    .description(e.getDescription());
        } else {
            PregnancyFeed.VideoEntry e2 = (PregnancyFeed.VideoEntry) e;
            Subtitle[] subtitles = e2.getSubtitles();
            List<Caption> captions = null;
            if (subtitles.length != 0) {
                captions = new ArrayList<>(subtitles.length);
                for (Subtitle s : subtitles) {
                    captions.add(new Caption.Builder()
                            .label(Locale.forLanguageTag(s.getLanguageTag()).getDisplayName())
                            .file(s.getUrl())
                            .kind(CaptionType.CAPTIONS)
                            .build());
                }
            }
            return new PlaylistItem.Builder()
                    .file(e2.getLink())
                    .title(e2.getTitle())
                    .image(e2.getCoverImageUrl())
                    .tracks(captions)
                    .description(e.getDescription())
                    .adSchedule(buildAdBreaks(e2));
        }
    }

    /**
     * Debug mode is turned off. The PPID is set only when the caller allows it, an account exists
     * and AdUtils returns a non-empty id.
     */
    public final @NonNull ImaAdvertisingConfig buildAdConfig(@NonNull Context context,
            boolean allowPublisherId) {
        ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance()
                .createImaSdkSettings();
        imaSdkSettings.setDebugMode(false);

        // PPID
        AccountInfo ai = AccountManagerHelper.getAccountInfo(context);
        String publisherProvidedId = allowPublisherId && ai.hasAccount() ?
                AdUtils.getPublisherProvidedId(ai.getUserUid()) : null;
        if(!TextUtils.isEmpty(publisherProvidedId)){
            imaSdkSettings.setPpid(publisherProvidedId);
        }

        return new ImaAdvertisingConfig.Builder()
                .imaSdkSettings(imaSdkSettings)
                .build();
    }

    /**
     * Returns null when ads are disabled. Otherwise the content URI is the video content URI for a
     * VideoEntry or the entry link for any other entry, and AdManager combines it with the base
     * tag, adTagSource and adExtras into the tag of one single ad break.
     */
    public final @Nullable List<AdBreak> buildAdBreaks(@NonNull PregnancyFeed.Entry entry) {
        if (!adsEnabled) return null;
        Context context = requireContext();
        String contentUri;
        if (entry instanceof PregnancyFeed.VideoEntry) {
            contentUri = ((PregnancyFeed.VideoEntry) entry).getVideoContentUri();
        } else {
            contentUri = entry.getLink();
        }

        Uri baseAdTag = Uri.parse("https://pubads.g.doubleclick.net/gampad/ads?env=vp&gdfp_req=1" +
                "&impl=s&output=xml_vast2&sz=8x8&unviewed_position_start=1" +
                "&url=[referrer_url]&correlator=[timestamp]");
        AdManager adManager = AdManager.getInstance(context);
        Uri adUri = adManager.buildIMAUrlTag(baseAdTag, adTagSource, contentUri, adExtras);

        List<AdBreak> breaks = new ArrayList<>(1);
        AdBreak b = new AdBreak.Builder()
                .tag(adUri.toString())
                .build();
        breaks.add(b);

        return breaks;
    }

    /**
     * True when the item carries a non-zero start time, such as the restored 42.5 set by
     * configureItemStart, or when ads are on, the item's ad has already finished and its schedule
     * was removed. PlaylistItemCallback then rebuilds the item with start time 0 and a new ad
     * schedule.
     */
    public final boolean shouldResetStartTime(@NonNull PlaylistItem item, int index) {
        synchronized (lock) {
            return (item.getStartTime() != null && Double.compare(item.getStartTime(), 0d) != 0) ||
                    (adsEnabled && !playlistMetadata.getItem(index).enabled && item.getAdSchedule() == null);
        }
    }

    public final boolean isInAdBreak() {
        return inAdBreak;
    }

    public final String getCaptionsState(@NonNull PregnancyFeed.VideoEntry video) {
        boolean signEnabled = false;

        JWPlayer player = getPlayer();
        // getCurrentCaptions is below 0 when no caption track is selected.
        if (player != null && player.getCurrentCaptions() >= 0) {
            Subtitle[] subtitles = video.getSubtitles();
            // Treat video as 'Captions' only in case there is currently selected caption track
            // and there is at least one subtitle track
            if (subtitles.length > 0) {
                signEnabled = true;
            }
        }

        return signEnabled ? "Captions" : "No_captions";
    }

    /**
     * Reported as unmuted only when both the player volume and the music stream volume are
     * non-zero. A missing player or AudioManager counts as 0. For example, a player volume of 50
     * with a system volume of 0 gives "Muted".
     */
    public final String getVolumeState() {
        boolean muted = true;
        JWPlayer player = getPlayer();
        int playerVolume = player != null ? player.getVolume() : 0;
        int systemVolume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        if (systemVolume != 0 && playerVolume != 0) {
            muted = false;
        }
        return muted ? "Muted" : "Unmuted";
    }

    /**
     * Reads the autoAdvance flag that onPlaylistItem stored for the item.
     */
    public final String getPlaybackInitiator(int position) {
        boolean autoPlayed;
        synchronized (lock) {
            PlaylistItem2 item = playlistMetadata.getItem(position);
            autoPlayed = item.autoAdvance;
        }
        return autoPlayed ? "Autoadvance" : "User_initiated";
    }

    /**
     * Does nothing without a host, because player callbacks can arrive after detachment. During an
     * ad break the sponsored message is shown, and a non-video entry gets a null title.
     * Invalidating the options menu makes the share visibility follow the new state.
     */
    public final void refreshTitle() {
        if (getHost() != null) {
            @Nullable String title = null;
            PregnancyFeed.Entry e;
            synchronized (lock) {
                e = entries.get(playlistMetadata.selectedIndex);
            }
            if (isInAdBreak()) {
                title = getString(R.string.video_sponsored_message);
            } else if (e instanceof PregnancyFeed.VideoEntry) {
                title = ((PregnancyFeed.VideoEntry) e).getVideoName();
            }
            FragmentActivity activity = requireActivity();
            UIUtils.getSupportActionBar(activity).setTitle(title);
            activity.invalidateOptionsMenu();
        }
    }

    public static boolean isNonVideoEntry(@NonNull PregnancyFeed.Entry entry) {
        return !(entry instanceof PregnancyFeed.VideoEntry);
    }

    /**
     * Flattens the sparse array into parallel arrays. SparseArrayCompat iterates keys in ascending
     * order, so positions[i] is the original index of entries[i].
     */
    public final void scheduleResolving(@NonNull SparseArrayCompat<PregnancyFeed.Entry> compat) {
        int len = compat.size();

        PregnancyFeed.Entry[] entries = new PregnancyFeed.Entry[len];
        int[] positions = new int[len];

        for (int i = 0; i < len; i++) {
            PregnancyFeed.Entry e = compat.valueAt(i);
            entries[i] = e;
            positions[i] = compat.keyAt(i);
        }

        resolveEntries(entries, positions);
    }

    /**
     * Builds a resolver for these entries and positions that reports to resolverCallback, then
     * starts it.
     */
    public final void resolveEntries(@NonNull PregnancyFeed.Entry[] entries,
            int[] positions) {
        // Schedule resolving task
        VideoResolver resolver = VideoResolverFactory.createResolver(resolverCallback,
                entries,
                positions);
        resolver.resolve(0);
    }

    /**
     * Bridges the resolver to this fragment. The resolver gets this fragment's context and
     * LoaderManager, and its results come back through onResolved.
     */
    public final VideoResolver.Callback2 resolverCallback = new VideoResolver.Callback2() {

        @Override
        public @NonNull Context requireContext() {
            return VideoJwPlayerFragment.this.requireContext();
        }

        @Override
        public @NonNull LoaderManager getLoaderManager() {
            return LoaderManager.getInstance(VideoJwPlayerFragment.this);
        }

        @Override
        public void startResolving() {
        }

        // Each resolved entry replaces the one at its position. The remove and add pair keeps the
        // list length and every index unchanged, so positions [1] with [v] sets entries[1] to v.
        // When handleResolveErrors reports a temporary error, the method returns inside the lock
        // and leaves the playlist unset until ResolveErrorAction resolves again. Otherwise the
        // playlist is set up and loader 0 is destroyed.
        @Override
        public void onResolved(int[] positions,
                @NonNull PregnancyFeed.Entry[] entries,
                int[] errors,
                int[] temporaryErrors) {
            ArrayList<PregnancyFeed.Entry> entries_;
            int selectedPosition;
            synchronized (lock) {
                entries_ = VideoJwPlayerFragment.this.entries;
                selectedPosition = playlistMetadata.selectedIndex;
                // Update stack
                for (int i = 0; i < positions.length; i++) {
                    PregnancyFeed.Entry oe = entries[i];
                    int p = positions[i];
                    entries_.remove(p);
                    entries_.add(p, oe);
                }
                // Handle errors if any
                if (temporaryErrors.length > 0 && controlBarController != null) {
                    boolean handlingErrors = controlBarController.handleResolveErrors(entries_,
                            errors,
                            temporaryErrors);
                    if (handlingErrors) {
                        // Awaiting another attempt
                        return;
                    }
                }
            }
            setupPlaylist(entries_, selectedPosition);
            LoaderUtils.destroyLoader(LoaderManager.getInstance(VideoJwPlayerFragment.this), 0);
        }
    };

    /**
     * Immutable content for the error overlay. A null action means the overlay shows no action
     * button, and the three-argument constructor leaves actionLabel null.
     */
    public static class ErrorInfo {

        public final @Nullable
        String title;
        public final @Nullable String message;
        public final @Nullable ErrorAction action;
        public final @Nullable String actionLabel;

        public ErrorInfo(@Nullable String title,
                @Nullable String message,
                @Nullable ErrorAction action) {
            this(title, message, action, null);
        }

        public ErrorInfo(@Nullable String title,
                @Nullable String message,
                @Nullable ErrorAction action,
                @Nullable String actionLabel) {
            this.title = title;
            this.message = message;
            this.action = action;
            this.actionLabel = actionLabel;
        }

        public @Nullable String getTitle() {
            return title;
        }

        public @Nullable String getMessage() {
            return message;
        }

        public @Nullable ErrorAction getAction() {
            return action;
        }

        public final @Nullable String getActionLabel() {
            return actionLabel;
        }

        public boolean hasAction() {
            return action != null;
        }
    }

    /**
     * Work run when the overlay's action button is clicked. PlayerEventController stores the
     * current action in pendingAction.
     */
    public abstract static class ErrorAction {
        public abstract void perform();
    }

    /**
     * Owns the error overlay. Errors and resolve failures show it, and a new playlist item or the
     * start of an ad break hides it again.
     */
    public class PlayerEventController implements
            VideoPlayerEvents.OnErrorListener,
            VideoPlayerEvents.OnPlaylistItemListener,
            AdvertisingEvents.OnAdBreakStartListener {

        public JWPlayer player;
        public ErrorOverlay controlBar;
        public View anchorView;
        public ErrorAction pendingAction;

        public void attach(@NonNull JWPlayer player,
                @NonNull ErrorOverlay controlBar,
                @NonNull View anchorView) {
            this.player = player;
            this.anchorView = anchorView;
            this.controlBar = controlBar;
            player.addListeners(this,
                    EventType.ERROR,
                    EventType.PLAYLIST_ITEM,
                    EventType.AD_BREAK_START);
            controlBar.getActionButton().setOnClickListener(this::onActionClick);
            // The overlay's obstruction view is registered as a friendly obstruction, so the ad
            // SDK does not count it as covering the ad.
            player.getFriendlyAdObstructions().add(controlBar.getObstructionView());
        }

        /**
         * The player field is cleared before the listeners are removed, so a second detach does
         * nothing. Any exception is logged rather than thrown.
         */
        public void detach() {
            try {
                if (player != null) {
                    JWPlayer player = this.player;
                    this.player = null;
                    player.removeListeners(this,
                            EventType.ERROR,
                            EventType.PLAYLIST_ITEM,
                            EventType.AD_BREAK_START);
                }
            } catch (Exception e) {
                Log.crashlytics(TAG, "Failed to detach errorListener", e);
            }
        }

        /**
         * A code below 0 leaves ei null, so the overlay is hidden. Code 270001 gets the
         * no-connection strings and retryAction, and 271000 gets the generic strings with
         * skipAction and the skip label. Every other non-negative code gets the generic strings
         * with no button.
         */
        @Override
        public void onError(ErrorEvent ev) {
            int code = ev.getErrorCode();
            Exception e = ev.getException();
            new StringBuilder("Playback error: ").append(code).
                    append(", msg=").append(ev.getMessage()).append("e=").
                    append(android.util.Log.getStackTraceString(e));
            ErrorInfo ei = null;
            if (code > -1) {
                if (code == 270001) {
                    ei = new ErrorInfo(getString(R.string.error_player_no_connection_title),
                            getString(R.string.error_player_no_connection_text),
                            retryAction);
                } else if (code == 271000) {
                    ei = new ErrorInfo(getString(R.string.error_player_other_title),
                            getString(R.string.error_player_other_text),
                            skipAction,
                            getString(R.string.player_skip));
                } else {
                    ei = new ErrorInfo(getString(R.string.error_player_other_title),
                            getString(R.string.error_player_other_text),
                            null);
                }
            }
            showError(ei);
        }

        /**
         * The second array is read as positions and the third as codes, so the third must be at
         * least as long as the second and hold at least one element. With positions [2, 4] and
         * codes [1, 3], only entry 2 is collected, code ends as 1, the no-connection message
         * offers a ResolveErrorAction, and the method returns true. With codes [3, 5], code falls
         * back to 3, the generic message has no action, and it returns false.
         */
        public boolean handleResolveErrors(@NonNull ArrayList<PregnancyFeed.Entry> entries,
                int[] positions,
                int[] errors) {
            new StringBuilder("Resolve errors: positions=").
                    append(Arrays.toString(positions)).append(", codes=").
                    append(codesToString(errors));
            boolean temporary = false;
            int len = positions.length;
            SparseArrayCompat<PregnancyFeed.Entry> temporaryErrors = new SparseArrayCompat<>(len);
            int code = 0;
            for (int i = 0; i < len; i++) {
                int e = errors[i];
                // 1 is a connection error
                boolean isTemporary = e == 1;
                temporary |= isTemporary;
                if (isTemporary) {
                    int position = positions[i];
                    temporaryErrors.put(position, entries.get(position));
                    code = e;
                }
            }
            ErrorInfo ei;
            // Fallback to first arrived error
            if (code == 0) {
                code = errors[0];
            }
            if (code == 1) {
                ei = new ErrorInfo(getString(R.string.error_player_no_connection_title),
                        getString(R.string.error_player_no_connection_text),
                        temporaryErrors.isEmpty() ? null :
                                new ResolveErrorAction(temporaryErrors));
            } else {
                ei = new ErrorInfo(getString(R.string.error_player_other_title),
                        getString(R.string.error_player_other_text),
                        null);
            }
            showError(ei);
            return temporary;
        }

        /**
         * Does nothing while no overlay is attached. A null value hides the overlay and drops the
         * stored action, while any other value stores its action and shows the action button only
         * when one exists.
         */
        public final void showError(@Nullable ErrorInfo errorInfo) {
            ErrorOverlay overlay = controlBar;
            if (overlay != null) {
                if (errorInfo == null) {
                    overlay.hide();
                    pendingAction = null;
                } else {
                    pendingAction = errorInfo.getAction();
                    overlay.show(errorInfo.hasAction(),
                            errorInfo.getTitle(),
                            errorInfo.getMessage(),
                            errorInfo.getActionLabel());
                }
            }
            onErrorCleared();
        }

        /**
         * Turns each code into text through VideoResolver.toReadableError, for example "[a, b]",
         * and returns "null" for a null array.
         */
        @NonNull
        public String codesToString(int[] codes) {
            if (codes == null) {
                return "null";
            }
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            boolean first = true;
            for (int c : codes) {
                if (first) first = false;
                else sb.append(", ");
                sb.append(VideoResolver.toReadableError(c));
            }
            sb.append(']');
            return sb.toString();
        }

        @Override
        public void onPlaylistItem(PlaylistItemEvent playlistItemEvent) {
            showError(null);
        }

        @Override
        public void onAdBreakStart(AdBreakStartEvent adBreakStartEvent) {
            showError(null);
        }

        public final void onErrorCleared() {
        }

        /**
         * Runs the action stored by the last showError, and does nothing after the overlay has
         * been cleared.
         */
        private void onActionClick(View v) {
            ErrorAction a = pendingAction;
            if (a != null) {
                a.perform();
            }
        }

        /**
         * While offline it does nothing, so the overlay stays up and can be tried again. Otherwise
         * it hides the overlay and calls stop and then play to restart the current item.
         */
        public final ErrorAction retryAction = new ErrorAction() {
            @Override
            public void perform() {
                JWPlayer player = getPlayer();
                if (player != null && networkAvailable) {
                    // 1. Reset error controller
                    showError(null);
                    // 2. Restart playback of the current playlist item
                    player.stop();
                    player.play();
                }
            }
        };

        /**
         * Searches for the next VideoEntry after the player's current index. With entries [video,
         * article, video] and item 0 playing, the search starts at 1 and returns 2. When no video
         * follows, the result is -1 and the activity finishes.
         */
        public final ErrorAction skipAction = new ErrorAction() {
            @Override
            public void perform() {
                JWPlayer player = getPlayer();
                if (player != null) {
                    // 1. Reset error controller
                    showError(null);
                    // 2. Advance playlist if possible.
                    int advanceTo = player.getPlaylistIndex();
                    synchronized (lock) {
                        if (CollectionUtils.inBounds(advanceTo, entries)) {
                            advanceTo = findNextPlayableIndex(entries, advanceTo + 1);
                        }
                    }
                    if (advanceTo > -1) {
                        player.playlistItem(advanceTo);
                        return;
                    }
                    finishActivity();
                }
            }
        };

        /**
         * Keeps the entries, keyed by position, that failed with a temporary error. perform hides
         * the overlay and resolves only those entries again, and onResolved then completes the
         * playlist setup.
         */
        public class ResolveErrorAction extends ErrorAction {

            public final @NonNull SparseArrayCompat<PregnancyFeed.Entry> entries;

            public ResolveErrorAction(@NonNull SparseArrayCompat<PregnancyFeed.Entry> entries) {
                if (entries.isEmpty()) {
                    throw new IllegalArgumentException("Nothing to resolve");
                }
                this.entries = entries;
            }

            @Override
            public void perform() {
                if (getHost() != null) {
                    // 1. Reset error
                    showError(null);
                    // 2. Run resolver
                    scheduleResolving(entries);
                }
            }
        }
    }

    /**
     * Runs before the player moves to an item. The item is replaced with a copy that starts at 0
     * and has new ad breaks when shouldResetStartTime holds, and is passed on unchanged otherwise.
     */
    public class PlaylistItemCallback implements VideoPlayerEvents.PlaylistItemCallbackListener {

        @Override
        public void onBeforeNextPlaylistItem(VideoPlayerEvents.PlaylistItemCallbackListener.PlaylistItemDecision decision,
                PlaylistItem item,
                int index) {
            PlaylistItem result = null;
            synchronized (lock) {
                if (shouldResetStartTime(item, index)) {
                    new StringBuilder().append("onBeforeNextPlaylistItem(). Reset video[").
                            append(index).append("]: ").append(item.getTitle());
                    PlaylistItem.Builder b = new PlaylistItem.Builder(item).startTime(0d);
                    // The ad breaks are rebuilt from the entry at the same index, so they are null
                    // when ads are disabled.
                    b.adSchedule(buildAdBreaks(entries.get(index)));
                    result = b.build();
                }
            }
            if (result != null) {
                decision.modify(result);
            } else {
                decision.continuePlayback();
            }
        }
    }

    /**
     * Keeps inAdBreak and the per-item ad flags current, shows or hides the action bar with the
     * control bar, and sends the playback, progress and item-change tracking events.
     */
    public class AdEventController implements AdvertisingEvents.OnAdRequestListener,
            AdvertisingEvents.OnAdBreakStartListener,
            AdvertisingEvents.OnAdBreakEndListener,
            AdvertisingEvents.OnAdBreakIgnoredListener,
            AdvertisingEvents.OnAdCompleteListener,
            AdvertisingEvents.OnAdErrorListener,

            VideoPlayerEvents.OnControlBarVisibilityListener,
            VideoPlayerEvents.OnTimeListener,
            VideoPlayerEvents.OnPlayListener,
            VideoPlayerEvents.OnPlaylistCompleteListener,
            VideoPlayerEvents.OnPlaylistItemListener {

        public JWPlayer player;

        public void attach(@NonNull JWPlayer player) {
            this.player = player;
            player.addListeners(this,
                    EventType.AD_REQUEST,
                    EventType.AD_BREAK_START,
                    EventType.AD_BREAK_END,
                    EventType.AD_BREAK_IGNORED,
                    EventType.AD_COMPLETE,
                    EventType.AD_ERROR,
                    EventType.CONTROLBAR_VISIBILITY,
                    EventType.PLAY,
                    EventType.PLAYLIST_COMPLETE,
                    EventType.PLAYLIST_ITEM,
                    EventType.TIME);
        }

        public void detach() {
            try {
                if (player != null) {
                    JWPlayer player = this.player;
                    this.player = null;
                    player.removeListeners(this,
                            EventType.AD_REQUEST,
                            EventType.AD_BREAK_START,
                            EventType.AD_BREAK_END,
                            EventType.AD_BREAK_IGNORED,
                            EventType.AD_COMPLETE,
                            EventType.AD_ERROR,
                            EventType.CONTROLBAR_VISIBILITY,
                            EventType.PLAY,
                            EventType.PLAYLIST_COMPLETE,
                            EventType.PLAYLIST_ITEM,
                            EventType.TIME);
                }
            } catch (Exception e) {
                Log.crashlytics(TAG, "Failed to detach innerListener", e);
            }
        }

        /**
         * Called by both onAdComplete and onAdBreakEnd. The adStarted check makes sure the
         * ad-complete event is sent once even when both fire. Setting enabled to false tells
         * configureItemStart and shouldResetStartTime that this item's ad has already run.
         */
        public final void onAdFinished() {
            inAdBreak = false;
            synchronized (lock) {
                PlaylistItem2 item = playlistMetadata.getItem(playlistMetadata.selectedIndex);
                if (item.adStarted) {
                    item.adStarted = false;
                    // Ads end
                    trackPlaylistEvent(2);
                }
                item.enabled = false;
            }
            refreshTitle();
        }

        @Override
        public void onAdRequest(AdRequestEvent adRequestEvent) {
            // Ads request
            trackPlaylistEvent(0);
        }

        /**
         * The adStarted flag keeps repeated break starts on the same item from sending the ad-view
         * event twice. refreshTitle then switches the title to the sponsored message.
         */
        @Override
        public void onAdBreakStart(AdBreakStartEvent adBreakStartEvent) {
            inAdBreak = true;
            synchronized (lock) {
                PlaylistItem2 item1 = playlistMetadata.getItem(playlistMetadata.selectedIndex);
                if (!item1.adStarted) {
                    item1.adStarted = true;
                    // Ads start
                    trackPlaylistEvent(1);
                }
            }
            refreshTitle();
        }

        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Log.e(TAG, "onAdError [" + adErrorEvent.getAdErrorCode() + "]" + ": " + adErrorEvent.getMessage());
        }

        @Override
        public void onAdBreakIgnored(AdBreakIgnoredEvent event) {
            // Only clears inAdBreak. Neither the item's ad flags nor the title change.
            inAdBreak = false;
        }

        @Override
        public void onAdComplete(AdCompleteEvent adCompleteEvent) {
            onAdFinished();
        }

        @Override
        public void onAdBreakEnd(AdBreakEndEvent adBreakEndEvent) {
            onAdFinished();
        }

        @Override
        public void onControlBarVisibilityChanged(ControlBarVisibilityEvent event) {
            // Guarded by getHost because the event can arrive after the fragment is detached.
            if (getHost() != null) {
                ActionBar ab = UIUtils.getSupportActionBar(requireActivity());
                if (event.isVisible()) {
                    ab.show();
                } else {
                    ab.hide();
                }
            }
        }

        /**
         * Reacts only when the playing flag changes, in either direction. Each change marks the
         * current item as viewed and refreshes the title, and the first change to any state also
         * sends the screen-view event once.
         */
        @Override
        public void onPlay(PlayEvent event) {
            PlayerState playerState = event.getPlayer().getState();
            new StringBuilder().append("onPlay: newState=").append(playerState).
                    append(", oldState=").append(event.getOldState());
            boolean playing;
            switch (playerState) {
                case PLAYING:
                    playing = true;
                    break;
                default:
                    playing = false;
            }
            if (VideoJwPlayerFragment.this.playing != playing) {
                VideoJwPlayerFragment.this.playing = playing;
                int p = getCurrentIndex();
                markAsViewed(p);
                refreshTitle();
                if (!isVideoPlaying) {
                    // Screen view
                    trackEventAt(p, 8);
                    isVideoPlaying = true;
                }
            }
        }

        @Override
        public void onPlaylistItem(PlaylistItemEvent event) {
            int p = event.getIndex();
            new StringBuilder().append("onPlaylistItem: ").append(p);
            // An item change that no user release came before is counted as an auto-advance. The
            // flag is cleared so the next change starts fresh.
            boolean autoAdvance = !touchReleased;
            touchReleased = false;

            int previousIndex;
            synchronized (lock) {
                previousIndex = playlistMetadata.selectedIndex;
                // A change to the already selected index is ignored, which keeps restored per-item
                // state. For example, when playback restores to index 2 and the player reports 2,
                // nothing is reset.
                if (previousIndex == -1 || previousIndex == p) {
                    return;
                }
                new StringBuilder().append("onPlaylistItemInternal: ").append(p).
                        append(", autoAdvance: ").append(autoAdvance).append(", hasAds: ").
                        append(event.getPlaylistItem().getAdSchedule() != null);
                playlistMetadata.selectedIndex = p;
                // Clearing rating keeps the old position from becoming the new item's start time,
                // and enabled set to true means a recreated player autostarts.
                playlistMetadata.rating = Double.MIN_VALUE;
                playlistMetadata.enabled = true;
                PlaylistItem2 playlistItem = playlistMetadata.getItem(p);
                // Assure playlist item is ready for another tracking.
                resetVideoState(playlistItem);
                playlistItem.autoAdvance = autoAdvance;
            }
            // A new item, next or previous, resets the playing state so the next play event marks it
            // as viewed and refreshes the title.
            playing = false;
            // Next or previous video
            trackEventAt(p, p > previousIndex ? 6 : 5);
        }

        /**
         * The video-complete event (action 4) is sent only here, for the item current at the end
         * of the playlist, and then the activity finishes.
         */
        @Override
        public void onPlaylistComplete(PlaylistCompleteEvent playlistCompleteEvent) {
            int p = getCurrentIndex();
            // Complete
            trackEventAt(p, 4);
            finishActivity();
        }

        @Override
        public void onTime(TimeEvent timeEvent) {
            // Positions and durations are cut to whole seconds, so 12.9 becomes 12. Both progress
            // calls are deduplicated per item in trackVideoEvent.
            long position = (long) timeEvent.getPosition();
            long duration = (long) timeEvent.getDuration();
            synchronized (lock) {
                // Progress
                trackVideoEvent(playlistMetadata.selectedIndex,
                        3,
                        "Video_view");
                trackVideoEvent(playlistMetadata.selectedIndex,
                        3,
                        TrackingManager2Helper.getVideoProgressEvent(position, duration));
            }
        }
    }
    /**
     * Scans forward from index, including it, for the first VideoEntry and returns -1 when none is
     * found. An index at or past the end returns -1 at once, and entries [article, video] searched
     * from 0 give 1.
     */
    public static int findNextPlayableIndex(@NonNull List<PregnancyFeed.Entry> entries, int index) {
        int len = entries.size();
        while (index < len) {
            PregnancyFeed.Entry e = entries.get(index);
            if (!isNonVideoEntry(e)) {
                return index;
            }
            index ++;
        }
        return -1;
    }
}
