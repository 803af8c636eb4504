/*
 * Shows a scrolling list of feed reads (healing, trying-to-conceive, pregnancy, child or a
 * sublanding page), loaded through a LoaderManager and configured entirely by an arguments bundle
 * built with one of the prepareArgs methods. Loader 0 fetches the list of entries. When its
 * response lists unresolved videos, a Handler message defers starting one video loader per video,
 * on ids 1 to 100. Each loaded video entry then replaces the matching placeholder entry in the
 * adapter's list. A weekByWeekCallback passed to the adapter turns clicks into activity launches
 * and history records. Tracking screen and section names are derived from the feed mode read in
 * onCreate.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.ObjectsCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.AddShallowEntryCommand;
import com.zennezo.content.loaders.DailyReadsContentFactory;
import com.zennezo.content.model.DailyFeedMode;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.Video;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.ActionBarCreator;
import com.zennezo.ui.ChildToolbarHandler;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.DailyReadsAdapter;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.DailyReadsEntryViewHolderProviderFactory;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.MoreDailyReadsItemDecoration;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.CallbackUtils;
import com.zennezo.utils.EntryUtils;
import com.zennezo.utils.HealingUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.MonthByMonthUtils;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.TryingToConceiveUtils;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be attached to a host that provides a ChildToolbarHandler, since onAttach looks one up and
 * initUI attaches the toolbar to it.
 */
public class DailyReadsFragment extends BaseFragment implements ActionBarCreator {
    public static final String TAG = DailyReadsFragment.class.getSimpleName();

    public static final String ARG_PREGNANCY_PASSED_DAYS = TAG + ".PREGNANCY_PASSED_DAYS";
    public static final String ARG_FEED_MODE = TAG + ".FEED_MODE";
    public static final String ARG_AD_EXTRA_PARAMS = TAG + ".AD_EXTRA_PARAMS";
    public static final String ARG_TITLE = TAG + ".TITLE";
    public static final String ARG_SECTION_NAME = TAG + ".SECTION_NAME";
    public static final String ARG_FEED_TYPE = TAG + ".FEED_TYPE";
    public static final String ARG_SUBLANDING_LINK = TAG + ".SUBLANDING_LINK";

    /**
     * Key for the single Video parcelable placed in each video loader's args bundle.
     */
    public static final String ARG_VIDEO_CONFIG = TAG + ".VIDEO_CONFIG";

    /**
     * Created in initUI, so it is only usable after onViewCreated. The article callbacks and
     * onVideoEntryLoaded dereference it directly.
     */
    public RecyclerView recyclerView;
    public View progressView;
    public DailyReadsAdapter adapter;
    public ChildToolbarHandler childToolbarHandler;
    public DailyFeedMode feedMode;
    /**
     * Local user row id from the arguments; it stays 0 when absent, which makes addToHistory do
     * nothing.
     */
    public long userLocalId;
    public Bundle adExtraParams;
    /**
     * Read from the arguments and returned only for feed modes that getTrackingSection does not
     * map to a fixed name, such as SUBLANDING.
     */
    @Nullable public String trackingSection;
    public boolean trackingAllowed;

    /**
     * Created in initUI and used by onDestroyView and onResume, so those callbacks rely on initUI
     * having run first.
     */
    public VideoHandler videoHandler;

    /**
     * Set from an ArticleLoaderResponse and cleared for other responses. It is handed to the
     * adapter together with feedName on every list update, and it supplies the ad unit and ad
     * extras for video playback.
     */
    @Nullable
    public NativeArticle nativeArticle;

    @Nullable
    public String feedName;

    @Override
    @Nullable
    public String getTrackingSection() {
        // Maps the four fixed modes to constant section names; any other mode, such as SUBLANDING,
        // falls back to the trackingSection argument, which may be null.
        switch (feedMode) {
            case HEALING:
                return "Healing";
            case TRYING_TO_CONCEIVE:
                return "TTC";
            case PREGNANCY:
                return "My_pregnancy";
            case CHILD:
                return "Parenting";
            default:
                return trackingSection;
        }
    }

    /**
     * Defers video loading to a later message on this handler instead of starting loaders inside
     * the article loader's onLoadFinished callback. Message code 0 is the only one it posts,
     * removes or handles.
     */
    public static class VideoHandler extends FragmentHandler<DailyReadsFragment> {
        public VideoHandler(DailyReadsFragment fragment) {
            super(fragment);
        }

        public void requestVideos(@NonNull Video[] videoConfig) {
            // The array travels as the message object and is cast back to Video[] in
            // onHandleMessage.
            sendMessage(obtainMessage(0, videoConfig));
        }

        public void cancelPending() {
            // Drops queued requests so no video loaders are started from a message that was posted
            // before the view was destroyed.
            removeMessages(0);
        }

        @Override
        public void onHandleMessage(DailyReadsFragment fragment, Message msg) {
            if (msg.what == 0) {
                Video[] videos = (Video[]) msg.obj;
                fragment.loadNativeVideos(videos);
            }
        }
    }

    /**
     * Returns a copy of dailyReads in which the first ContentEntry holding a video with the given
     * entry's guid is replaced by that entry. It returns null when nothing matches, and the input
     * list is never modified. For example, with entries [A, B, C] where B's video id equals the
     * guid, the result is [A, entry, C].
     */
    @Nullable
    public static List<PregnancyFeed.Entry> replaceVideoEntry(
            @NonNull List<PregnancyFeed.Entry> dailyReads,
            @NonNull PregnancyFeed.VideoEntry video) {
        for (int i = 0, size = dailyReads.size(); i < size; ++i) {
            PregnancyFeed.Entry entry = dailyReads.get(i);
            if (entry instanceof PregnancyFeed.ContentEntry) {
                PregnancyFeed.ContentEntry contentEntry = (PregnancyFeed.ContentEntry) entry;
                int articleContentType = contentEntry.getArticleContentType();
                // Only content entries of this one article content type are inspected for an
                // attached video; entries of any other type are skipped.
                if (articleContentType == 131073) {
                    Video videoContentEntry = contentEntry.getVideo();
                    if (videoContentEntry != null &&
                            ObjectsCompat.equals(videoContentEntry.getId(), video.getGuid())) {
                        // Copying before the remove and add keeps the adapter's current list
                        // untouched, so setDailyReads receives a new list instance.
                        List<PregnancyFeed.Entry> result = new ArrayList<>(dailyReads);
                        result.remove(i);
                        result.add(i, video);
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Id 0 belongs to the article loader, so video loader ids start at 1. Both callbacks accept
     * ids 1 through 101 inclusive, while loadNativeVideos uses at most ids 1 through 100.
     */
    public static final int LOADER_ID_NATIVE_VIDEOS_BASE = 1;
    public static final int LOADER_ID_NATIVE_VIDEOS_MAX_VALUE =
            LOADER_ID_NATIVE_VIDEOS_BASE + 100;

    /**
     * Null or empty lists send nothing, so no message is queued when every video was already
     * resolved.
     */
    public final void dispatchNativeVideos(@Nullable List<Video> videos) {
        if (videos != null && !videos.isEmpty()) {
            videoHandler.requestVideos(videos.toArray(new Video[videos.size()]));
        }
    }

    /**
     * Starts one VideoLoader per video, with loader id equal to the array index plus 1. An
     * existing loader is restarted only when its video id, provider or tracking flag differs from
     * the new config; otherwise initLoader reuses it and redelivers any data it already has. For
     * example, 3 videos use ids 1, 2 and 3, while 150 videos are capped so that only the first 100
     * are loaded.
     */
    public void loadNativeVideos(@NonNull Video[] videos) {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // The cap is 101 - 1 = 100 loaders.
        int maxSize = Math.min(videos.length, LOADER_ID_NATIVE_VIDEOS_MAX_VALUE -
                LOADER_ID_NATIVE_VIDEOS_BASE);
        for (int i = 0; i < maxSize; ++i) {
            Video videoConfig = videos[i];
            Bundle args = new Bundle(1);
            args.putParcelable(ARG_VIDEO_CONFIG, videoConfig);
            int loaderId = i + LOADER_ID_NATIVE_VIDEOS_BASE;
            Loader<?> loader = loaderManager.getLoader(loaderId);
            // When no loader exists for this id, or it is not a VideoLoader, control falls through
            // to initLoader, which creates one through videoLoaderCallbacks.
            if (loader instanceof VideoLoader) {
                VideoLoader videoLoader = (VideoLoader) loader;
                if (!ObjectsCompat.equals(videoConfig.getId(), videoLoader.getVideoId()) ||
                        !ObjectsCompat.equals(videoConfig.getProvider(), videoLoader.getProvider()) ||
                        videoConfig.isTrackingAllowed() != videoLoader.isTrackingAllowed()) {
                    loaderManager.restartLoader(loaderId, args, videoLoaderCallbacks);
                    continue;
                }
            }
            loaderManager.initLoader(loaderId, args, videoLoaderCallbacks);
        }
    }

    /**
     * Swaps a loaded video entry into the adapter's current list. A null entry, meaning the loader
     * produced no data, and a list with no matching placeholder both leave the adapter unchanged.
     * The videoIdx argument is not used when finding the entry; matching relies on the video guid
     * alone.
     */
    public final void onVideoEntryLoaded(int videoIdx, @Nullable PregnancyFeed.VideoEntry videoEntry) {
        DailyReadsAdapter adapter = this.adapter;
        if (adapter != null && videoEntry != null) {
            List<PregnancyFeed.Entry> items = adapter.getDailyReads();
            if (items != null) {
                List<PregnancyFeed.Entry> newItems = replaceVideoEntry(items, videoEntry);
                if (newItems != null) {
                    this.adapter.setDailyReads(newItems, nativeArticle, feedName);
                    // Because replaceVideoEntry keeps positions, the new first item equals
                    // videoEntry only when the placeholder that was replaced sat at index 0.
                    PregnancyFeed.Entry firstReplacedEntry = newItems.get(0);
                    // Only scroll to top, if first entry was initially replaced.
                    if (firstReplacedEntry.equals(videoEntry)) {
                        LinearLayoutManager linearLayoutManager =
                                (LinearLayoutManager) this.recyclerView.getLayoutManager();
                        if (linearLayoutManager != null &&
                                linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            // Scroll to the first element
                            linearLayoutManager.scrollToPosition(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bridges adapter events to this fragment: it reads the fragment's current nativeArticle,
     * feedMode and tracking values each time it is called, so results follow the latest loader
     * response.
     */
    public final WeekByWeekBuilder.Callback weekByWeekCallback =
            new WeekByWeekBuilder.CallbackAdapter() {
        @Override
        public int getConceptionType() {
            // Returns 0 when no account is present; otherwise it returns the conception type of
            // the account's active trying-to-conceive record.
            AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(requireContext());
            return accountInfo.hasAccount() ?
                    AccountInfo.getActiveTryingToConceive(accountInfo).getConceptionType() :
                    0;
        }

        @Override
        public void onVideoClick(@NonNull View view, @NonNull ArrayList<PregnancyFeed.Entry> entries,
                                 int position, boolean resume) {
            // Opens the video playlist screen through an explicit in-app ACTION_VIEW intent,
            // passing tracking values, the ad unit, the playlist and the tapped position as
            // extras.
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(context.getPackageName());
            intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);
            Bundle args = new Bundle();
            VideoActivity.putTrackingParams(args, getSection(), getScreen(), getVideoSource());
            NativeArticle nativeArticle = getNativeArticle();
            // Ad extras are only built when an article response supplied a native article;
            // otherwise null is passed along with a null ad unit id.
            Bundle videoExtras = nativeArticle != null ?
                    AdManager.buildNativeArticleAdExtras(nativeArticle) :
                    null;
            VideoActivity.putAdsExtras(args, getAdUnitId(), videoExtras);
            VideoActivity.putPlaylist(args, position, entries);
            intent.putExtras(args);
            startActivity(intent);
        }

        @NonNull
        public final String getVideoSource() {
            // HEALING, TRYING_TO_CONCEIVE and SUBLANDING report inline-article playback;
            // PREGNANCY, CHILD and any other mode report daily reads.
            switch (feedMode) {
                case HEALING:
                case TRYING_TO_CONCEIVE:
                case SUBLANDING:
                    return "Inline_article";
                default:
                    return "Daily_reads";
            }
        }

        @Override
        public String getAdUnitId() {
            // Null whenever no native article has been loaded, for example before loader 0
            // delivers or after a response that was not an ArticleLoaderResponse.
            return getNativeArticle() == null ?
                    null : Ad.createNativeArticlesUnitId(
                            getNativeArticle().getAdConfig());
        }

        @Nullable
        @Override
        public NativeArticle getNativeArticle() {
            return DailyReadsFragment.this.nativeArticle;
        }

        @Override
        public String getScreen() {
            return getTrackingScreen();
        }

        @Override
        public String getSection() {
            return getTrackingSection();
        }

        @Override
        public boolean isTrackingAllowed() {
            return DailyReadsFragment.this.isTrackingAllowed();
        }

        @Override
        public void onEntryClick(@NonNull View view, PregnancyFeed.Entry entry) {
            // History is recorded before the link check, so entries without a link are still added
            // to history even though nothing opens.
            addToHistory(entry);

            String link = entry.getLink();
            if (TextUtils.isEmpty(link)) {
                return;
            }

            Bundle args = new Bundle();
            // Only video entries get tracking params, and their source is always the daily reads
            // value, unlike getVideoSource in onVideoClick.
            if (EntryUtils.isVideoEntry(entry)) {
                VideoActivity.putTrackingParams(args, getSection(), getScreen(), "Daily_reads");
            }
            Intent intent = UriOpenHelper.getInstance()
                    .uri(link)
                    .title(entry.getTitle())
                    .trackingProvider(DailyReadsFragment.this)
                    .curationSource(TrackingManager2Helper.getCurationSource(entry))
                    .build(requireContext());
            // The builder can return null for a link it cannot turn into an intent; in that case
            // the tap only records history.
            if (intent != null) {
                intent.putExtras(args);
                startActivity(intent);
            }
        }
    };

    /**
     * Reads the fragment arguments on behalf of DailyReadsContentFactory, so the loader never
     * needs to know the argument key names.
     */
    public final DailyReadsContentFactory.ArgsProvider argsProvider =
            new DailyReadsContentFactory.ArgsProvider() {
        @Override
        public int getArticleModuleIdx(@NonNull Bundle args) {
            // Reads the int stored under ARG_SECTION_NAME by every prepareArgs variant;
            // Bundle.getInt returns 0 when the key is missing.
            return args.getInt(ARG_SECTION_NAME);
        }

        @Override
        public String getArticleLink(@NonNull Bundle args) {
            // HEALING builds the URL from ARG_FEED_TYPE and TRYING_TO_CONCEIVE uses a fixed URL.
            // Every other mode returns the sublanding link, which is null unless the SUBLANDING
            // prepareArgs set it.
            switch (feedMode) {
                case HEALING:
                    return HealingUtils.getContentUrl(
                            args.getInt(ARG_FEED_TYPE));
                case TRYING_TO_CONCEIVE:
                    return TryingToConceiveUtils.getContentUrl();
                default:
                    return args.getString(ARG_SUBLANDING_LINK);
            }
        }

        @Override
        public long getDueDate(@NonNull Bundle args) {
            // Returns 0 when the key is absent, as only the full prepareArgs variant stores a due
            // date.
            return args.getLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE);
        }

        @Override
        public long getActiveChildId(@NonNull Bundle args) {
            // Defaults to -1 when absent; the server id below uses the same default.
            return args.getLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, -1L);
        }

        @Override
        public long getUserServerId(@NonNull Bundle args) {
            return args.getLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, -1L);
        }

        @Override
        @Nullable
        public Account getAccount(@NonNull Bundle args) {
            return args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
        }
    };

    /**
     * Handles loader 0 only. It shows the progress view while the loader is created, copies
     * article metadata into fields, pushes the entries to the adapter and hands any unresolved
     * videos on to the video loaders.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<List<PregnancyFeed.Entry>>>
            articleLoaderCallbacks = new LoaderManager.LoaderCallbacks
            <LoaderResponse<List<PregnancyFeed.Entry>>>() {
        @NonNull
        @Override
        public Loader<LoaderResponse<List<PregnancyFeed.Entry>>> onCreateLoader(
                int id, Bundle args) {
            // Runs only when a new loader is created; when initLoader reuses an existing loader
            // this is skipped and progress stays hidden.
            setProgressVisible(true);
            return DailyReadsContentFactory.getLoader(requireContext(),
                    feedMode, argsProvider, args, isTrackingAllowed());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader,
                                   LoaderResponse<List<PregnancyFeed.Entry>> data) {
            // Ignores deliveries for other ids and those that arrive while the fragment has no
            // host.
            if (loader.getId() == 0 && getHost() != null) {
                setProgressVisible(false);
                if (data.getException() == null) {
                    if (data instanceof DailyReadsContentFactory.ArticleLoaderResponse) {
                        DailyReadsContentFactory.ArticleLoaderResponse response =
                                (DailyReadsContentFactory.ArticleLoaderResponse) data;
                        // The fields are assigned before updateDailyReads because that method
                        // passes nativeArticle and feedName to the adapter together with the
                        // entries.
                        nativeArticle = response.getArticle();
                        feedName = response.getFeedName();
                    } else {
                        nativeArticle = null;
                        feedName = null;
                    }
                    updateDailyReads(data.getData());
                    // A response may carry both entries and unresolved videos; the entries are
                    // shown first with their placeholders, and the videos replace them later as
                    // each loader finishes.
                    if (data instanceof DailyReadsContentFactory.VideoLoaderResponse) {
                        DailyReadsContentFactory.VideoLoaderResponse response =
                                (DailyReadsContentFactory.VideoLoaderResponse) data;
                        List<Video> unresolvedVideos = response.getUnresolvedVideos();
                        dispatchNativeVideos(unresolvedVideos);
                    }
                } else {
                    // Destroying the failed loader makes the next initLoader call, such as the one
                    // in onViewCreated, create a new loader rather than redeliver the cached
                    // error.
                    LoaderUtils.destroyLoader(LoaderManager.getInstance(DailyReadsFragment.this),
                            loader.getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<List<PregnancyFeed.Entry>>> loader) {

        }
    };

    /**
     * Creates and receives the per-video loaders on ids 1 to 101. Each result is forwarded to
     * onVideoEntryLoaded with its zero-based video index.
     */
    public final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>
            videoLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>() {
                @Override
                public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(
                        int id, Bundle args) {
                    Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader;
                    // Returns no loader when the id is out of range or the args lack a video
                    // config; only args built by loadNativeVideos carry one.
                    Video videoConfig = args.getParcelable(ARG_VIDEO_CONFIG);
                    if (id >= LOADER_ID_NATIVE_VIDEOS_BASE &&
                            id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE &&
                            videoConfig != null) {
                        loader = new VideoLoader(requireContext(),
                                videoConfig.getProvider(),
                                videoConfig.getId(),
                                videoConfig.getVideoShareUrl(),
                                videoConfig.isTrackingAllowed());
                    } else {
                        loader = null;
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                                           LoaderResponse<PregnancyFeed.VideoEntry> data) {
                    int loaderId = loader.getId();
                    if (loaderId >= LOADER_ID_NATIVE_VIDEOS_BASE &&
                            loaderId <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE) {
                        PregnancyFeed.VideoEntry videoEntry = data.getData();
                        // Converts the loader id back to the array position, so id 1 gives index
                        // 0.
                        int vIdx = loaderId - LOADER_ID_NATIVE_VIDEOS_BASE;
                        onVideoEntryLoaded(vIdx, videoEntry);
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {

                }
            };

    /**
     * Creates instance of this fragment
     *
     * @param args Could be created by {@link DailyReadsFragment#prepareArgs(String, int, int, boolean)},
     *             {@link DailyReadsFragment#prepareArgsTryingToConceive(String, int, boolean)} or
     *             {@link DailyReadsFragment#prepareArgs(String, Account, DailyFeedMode, long, int, long, long, long, Bundle, boolean)}
     * @return An instance of the {@link DailyReadsFragment}
     */
    @NonNull
    public static Fragment getInstance(@Nullable Bundle args) {
        // onCreate calls requireArguments and reads the feed mode, so the bundle passed here must
        // come from one of the prepareArgs methods.
        Fragment fragment = new DailyReadsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prepares arguments for me fragment
     *
     * @param title         Title to display
     * @param feedType      Type of feed
     * @param sectionName   String resource with module name
     * @param trackingAllowed whether we can track fragment
     * @return Bundle with arguments
     */
    @NonNull
    public static Bundle prepareArgs(@Nullable String title, int feedType,
                                     int sectionName, boolean trackingAllowed) {
        // Always builds a HEALING feed; feedType selects the content URL in
        // argsProvider.getArticleLink.
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FEED_MODE, DailyFeedMode.HEALING.name());
        arguments.putString(ARG_TITLE, title);
        arguments.putInt(ARG_FEED_TYPE, feedType);
        arguments.putInt(ARG_SECTION_NAME, sectionName);
        arguments.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
        return arguments;
    }

    /**
     * Prepares arguments for fragment.
     *
     * @param title           Title to display
     * @param sectionName     String resource containing daily reads name
     * @param trackingAllowed whether we can track fragment
     * @return Bundle with arguments
     */
    @NonNull
    public static Bundle prepareArgsTryingToConceive(@Nullable String title,
                                                     int sectionName, boolean trackingAllowed) {
        Bundle args = new Bundle();
        // Always builds a TRYING_TO_CONCEIVE feed, which uses a fixed content URL and needs no
        // feed type.
        args.putString(ARG_FEED_MODE, DailyFeedMode.TRYING_TO_CONCEIVE.name());
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_SECTION_NAME, sectionName);
        args.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
        return args;
    }

    /**
     * Builds a SUBLANDING feed that loads the given link. The tracking section stored here is what
     * getTrackingSection returns in this mode.
     */
    @NonNull
    public static Bundle prepareArgs(@Nullable String title,
                                     @NonNull String sublandingLink,
                                     int sectionName,
                                     @Nullable String trackingSection,
                                     boolean trackingAllowed) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FEED_MODE, DailyFeedMode.SUBLANDING.name());
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_SUBLANDING_LINK, sublandingLink);
        arguments.putInt(ARG_SECTION_NAME, sectionName);
        arguments.putString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION, trackingSection);
        arguments.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
        return arguments;
    }

    /**
     * Prepares arguments for fragment.
     *
     * @param title                  Title to display
     * @param account                User account or null
     * @param feedMode               Mode for feed request
     * @param dueDate                User's due date
     * @param passedPregnancyDays    Number of days that passed in the pregnancy
     * @param accountUserId          ID of user in the local database
     * @param userServerId           User's server ID or -1 if unknown
     * @param firstActiveChildId     First active child ID in local database.
     * @param adExtraParams          Ad extra params
     * @param trackingAllowed        Whether we can track user
     * @return Bundle with arguments
     */
    @NonNull
    public static Bundle prepareArgs(@Nullable String title,
                                     @Nullable Account account,
                                     @NonNull DailyFeedMode feedMode,
                                     long dueDate,
                                     int passedPregnancyDays,
                                     long accountUserId,
                                     long userServerId,
                                     long firstActiveChildId,
                                     @Nullable Bundle adExtraParams,
                                     boolean trackingAllowed) {
        // Used for modes that need account data; the due date, ids and ad params are only stored
        // by this variant.
        Bundle arguments = new Bundle();
        arguments.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
        arguments.putString(ARG_FEED_MODE, feedMode.name());
        arguments.putString(ARG_TITLE, title);
        arguments.putLong(ZenneZoConfig.Intent.EXTRA_DUE_DATE, dueDate);
        arguments.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, accountUserId);
        arguments.putLong(ZenneZoConfig.Intent.EXTRA_USER_SERVER_ID, userServerId);
        arguments.putLong(ZenneZoConfig.Intent.EXTRA_ACTIVE_CHILD_ID, firstActiveChildId);
        arguments.putInt(ARG_PREGNANCY_PASSED_DAYS, passedPregnancyDays);
        arguments.putBundle(ARG_AD_EXTRA_PARAMS, adExtraParams);
        arguments.putBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, trackingAllowed);
        return arguments;
    }

    public final void setProgressVisible(boolean visible) {
        // Shows or hides progressView; it must run after initUI has assigned the view.
        this.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateDailyReads(@Nullable List<PregnancyFeed.Entry> items) {
        // Passing a null list is allowed by the signature and is forwarded as is to the adapter.
        this.adapter.setDailyReads(items, nativeArticle, feedName);
        // Invalidating forces the item decorations to recompute offsets for the new items.
        this.recyclerView.invalidateItemDecorations();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_reads, container, false);
    }

    /**
     * Must run before any loader callback, because those callbacks use progressView, adapter and
     * recyclerView, all assigned here.
     */
    public final void initUI(@NonNull View view) {
        Context context = view.getContext();

        CollapsingToolbarLayout collapsingToolbar =
                view.findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);

        AppBarLayout appbar = view.findViewById(R.id.appbar);
        // The listener recolors the toolbar title and navigation icon as the app bar collapses and
        // expands.
        appbar.addOnOffsetChangedListener(
                ToolbarTintListener.create(context, collapsingToolbar, toolbar));

        // childToolbarHandler was found in onAttach, which always precedes view creation.
        childToolbarHandler.attachToolbar(toolbar);

        Bundle arguments = requireArguments();

        // Get fragment title
        String title = arguments.getString(ARG_TITLE);
        if (TextUtils.isEmpty(title)) {
            // if title is empty, fall back to the default title
            title = getString(R.string.wte);
        }

        TextView actionBarTitle = view.findViewById(R.id.action_bar_header_title);
        actionBarTitle.setText(title);

        progressView = view.findViewById(android.R.id.progress);

        // The row layout provider depends on feedMode, so onCreate must have read it first.
        adapter = new DailyReadsAdapter(
                context,
                DailyReadsEntryViewHolderProviderFactory.getLayoutProvider(context, feedMode));

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Add decoration with max width
        recyclerView.addItemDecoration(
                new MaxWidthDecoration(
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_content_max_width)));

        recyclerView.addItemDecoration(new MoreDailyReadsItemDecoration(context));

        // The callback is set after the adapter is attached; clicks on rows reach
        // weekByWeekCallback.
        adapter.setFeedCallback(weekByWeekCallback);
        videoHandler = new VideoHandler(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        childToolbarHandler =
                CallbackUtils.getCallback(this, ChildToolbarHandler.class);
    }

    /**
     * Reads all per-instance settings from the arguments. ARG_FEED_MODE must hold a DailyFeedMode
     * name, because valueOf throws on null or an unknown name. Tracking is allowed when its key is
     * absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = requireArguments();
        this.userLocalId = arguments.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
        this.adExtraParams = arguments.getBundle(ARG_AD_EXTRA_PARAMS);
        this.feedMode = DailyFeedMode.valueOf(arguments.getString(ARG_FEED_MODE));
        this.trackingSection = arguments.getString(ZenneZoConfig.Intent.EXTRA_TRACKING_SECTION);
        this.trackingAllowed = arguments.getBoolean(ZenneZoConfig.Intent.EXTRA_TRACKING_ALLOWED, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI runs before initLoader because initLoader may deliver an already loaded result at
        // once, which then needs the adapter and progress view.
        initUI(view);

        Bundle arguments = requireArguments();
        LoaderManager.getInstance(this)
                .initLoader(0, arguments, articleLoaderCallbacks);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The handler survives view destruction, so pending messages are removed here rather than
        // left to start loaders for a view that is gone.
        videoHandler.cancelPending();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.videoHandler.onResume();
    }

    public final void addToHistory(PregnancyFeed.Entry entry) {
        // Records history only for a positive local user id; the default of 0 from the shorter
        // prepareArgs variants skips it.
        if (userLocalId > 0) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, userLocalId, entry)
                    .submit(getActivity(), null);
        }
    }

    @Override
    @Nullable
    public String getTrackingSubSource() {
        return "community";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        // HEALING and TRYING_TO_CONCEIVE share one screen name, SUBLANDING has its own, and
        // PREGNANCY, CHILD and any other mode use the daily reads screen.
        switch (feedMode) {
            case HEALING:
            case TRYING_TO_CONCEIVE:
                return "Content_Feed";
            case SUBLANDING:
                return "Native_article";
            default:
                return "Daily_reads";
        }
    }

    @Override
    public boolean isTrackingAllowed() {
        return trackingAllowed;
    }

    @Override
    public void onTrackPage() {
        // Goes through the callback, which returns getTrackingScreen, so both tracking calls use
        // the same screen name.
        String screen = weekByWeekCallback.getScreen();
        getTrackingManager().trackScreen(requireActivity(), screen, getTrackingSection());

        AccountInfo accountInfo = AccountManagerHelper.getAccountInfo(requireContext());
        // The pregnancy week and month are computed for every mode but are only used by the
        // PREGNANCY and CHILD branches.
        PregnancyController pregnancyController =
                new PregnancyController(accountInfo.getDueDateSafe());
        int pregnancyWeek = pregnancyController.getPregnancyWeek();
        int screenMonth = MonthByMonthUtils.getScreenId(pregnancyController);

        String userType = "";
        String contentStage = "";
        String contentCategory = "";

        // SUBLANDING matches no case and leaves all three strings empty.
        switch (feedMode) {
            case HEALING:
                userType = "healing";
                contentStage = "healing";
                contentCategory = "healing_daily_reads";
                break;
            case TRYING_TO_CONCEIVE:
                userType = "ttc";
                contentStage = "ttc";
                contentCategory = "ttc_daily_reads";
                break;
            case PREGNANCY:
                userType = "preg";
                contentStage = AdManager.buildContentStagePregnancyNoTrimester(pregnancyWeek);
                break;
            case CHILD:
                userType = "baby";
                contentStage = AdManager.buildContentStageBabyJustMonth(
                        MonthByMonthUtils.getMonth(screenMonth), MonthByMonthUtils.getWeek(screenMonth));
                break;
        }

        // contentCategory is only set for HEALING and TRYING_TO_CONCEIVE, so only those two modes
        // send this second event. PREGNANCY and CHILD set a user type and stage but still fail the
        // check on the empty category.
        if (!TextUtils.isEmpty(userType) && !TextUtils.isEmpty(contentCategory)
                && !TextUtils.isEmpty(contentStage)) {
            getTrackingManager().trackScreenHomeScreen(getTrackingScreen(),
                    userType,
                    "more_reads",
                    contentCategory,
                    contentStage,
                    "29da54c0c9d94b68864f608496df27d1",
                    "homescreen",
                    "more_reads");
        }
    }

    /**
     * Swaps the toolbar title and navigation icon between two colors based on how far the app bar
     * has collapsed.
     */
    public static class ToolbarTintListener implements AppBarLayout.OnOffsetChangedListener {
        @ColorInt
        public int expandedTitleColor;
        @ColorInt
        public int collapsedTitleColor;
        @Nullable public final CollapsingToolbarLayout collapsingToolbar;
        @Nullable public final Toolbar toolbar;
        /**
         * SRC_IN keeps the icon's alpha shape and replaces its pixels with the solid color.
         */
        @NonNull public final PorterDuffColorFilter expandedTitleFilter;
        @NonNull public final PorterDuffColorFilter collapsedTitleFilter;

        public ToolbarTintListener(@NonNull Context context,
                                   @Nullable CollapsingToolbarLayout collapsingToolbar,
                                   @Nullable Toolbar toolbar) {
            this.collapsingToolbar = collapsingToolbar;
            this.toolbar = toolbar;
            expandedTitleColor =
                    UIUtils.getColor(context, R.color.text_color_primary_inverse3);
            expandedTitleFilter =
                    new PorterDuffColorFilter(expandedTitleColor, PorterDuff.Mode.SRC_IN);
            collapsedTitleColor =
                    UIUtils.getColor(context, R.color.neutral2_5);
            collapsedTitleFilter =
                    new PorterDuffColorFilter(collapsedTitleColor, PorterDuff.Mode.SRC_IN);
        }

        public final void applyTitleColor(boolean isExpanded) {
            // Sets the title color and tints the navigation icon with the matching filter; an icon
            // that is null is left alone.
            toolbar.setTitleTextColor(isExpanded ? expandedTitleColor : collapsedTitleColor);
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(isExpanded ? expandedTitleFilter : collapsedTitleFilter);
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Nothing is recolored unless both views were found in the layout.
            if (collapsingToolbar != null && toolbar != null) {
                // verticalOffset is 0 when the bar is fully expanded and negative as it collapses.
                // With a height of 300 and a scrim trigger of 150, an offset of -200 leaves 100
                // visible, which is below 150, so true is passed and the expandedTitle colors are
                // used. At offset 0, 300 is not below 150, so the collapsedTitle colors are used.
                applyTitleColor(
                        collapsingToolbar.getHeight() + verticalOffset <
                                collapsingToolbar.getScrimVisibleHeightTrigger());
            }
        }

        @NonNull
        public static ToolbarTintListener create(
                @NonNull Context context,
                @Nullable CollapsingToolbarLayout collapsingToolbar,
                @Nullable Toolbar toolbar) {
            return new ToolbarTintListener(context, collapsingToolbar, toolbar);
        }
    }
}
