/*
 * Shows a healing content feed in a list, loading one article for the active feed type through the
 * loader manager and then starting further loaders from its result. The feed loader (id 0)
 * delivers the article, whose section videos are posted through a handler and then resolved by one
 * loader per video (ids from 2). A featured discussions loader (id 1) may in turn start a group
 * status loader (id 103) for signed-in users. The feed type is fixed when the arguments carry one;
 * otherwise it follows the account's active mode, and a mode change clears saved adapter states
 * and restarts the feed. Fragment lifecycle events are relayed to adapter components through a
 * shared observer, and a failed feed load shows a retry snackbar.
 */
package com.zennezo.ui.fragment;

import com.zennezo.ad.Ad;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.ad.AdManager;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.WTEContract;
import com.zennezo.content.commands.AddShallowEntryCommand;
import com.zennezo.content.commands.CommunityGroupActionCommand;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.GroupStatusLoader;
import com.zennezo.content.model.FeaturedDiscussions;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.content.model.articles.PromoModule;
import com.zennezo.content.model.articles.Video;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GroupCommunityFeaturedGroupsLoader;
import com.zennezo.net.loaders.SublandingFeedLoader;
import com.zennezo.net.loaders.VideoLoader;
import com.zennezo.tracking.EntryTrackingManager;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.tracking.TrackingManager2Helper;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.DailyReadsActivity;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.HealingAdapter;
import com.zennezo.ui.adapter.MyPregnancyAdapterState;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.animation.MyPregnancyFeedItemAnimator;
import com.zennezo.ui.decoration.DailyReadsItemDecoration;
import com.zennezo.ui.decoration.FeaturedDiscussionsCardDecoration;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.fragment.dialogs.WelcomeGroupDialog;
import com.zennezo.ui.video.VideoActivity;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.HealingUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HealingFragment extends BaseAccountFragment {
    /**
     * Video loaders use ids from this base upward; loadNativeVideos caps the count at 100, so the
     * ids it uses run from 2 to 101, inside the 2 to 102 range the video callbacks accept.
     */
    public static final int LOADER_ID_NATIVE_VIDEOS_BASE = 2;
    public static final int LOADER_ID_NATIVE_VIDEOS_MAX_VALUE = LOADER_ID_NATIVE_VIDEOS_BASE + 100;

    public static final String FRAGMENT_TAG = FragmentUtils.getTag(HealingFragment.class);

    /**
     * Tag under which the welcome dialog is shown in the child fragment manager.
     */
    public static final String WELCOME_DIALOG_TAG = FRAGMENT_TAG.concat(".TAG_DIALOG_WELCOME");

    /**
     * One key serves three bundles: the fragment arguments (fixed type), the saved state (active
     * mode) and the feed loader arguments (feed type).
     */
    public static final String TYPE_KEY = FRAGMENT_TAG.concat(".TYPE");
    public static final String COMMUNITY_FEATURED_GROUP_GUID_KEY =
            FRAGMENT_TAG.concat(".COMMUNITY_FEATURED_DISCUSSIONS_GROUP_GUID");
    public static final String VIDEO_CONFIG_KEY = FRAGMENT_TAG.concat(".VIDEO_CONFIG");
    public static final String GROUP_KEY = FRAGMENT_TAG.concat(".GROUP");
    public static final String ADAPTER_STATES_KEY = FRAGMENT_TAG.concat(".ADAPTER_STATES");
    public static final String LAST_ARTICLE_GUID_KEY = FRAGMENT_TAG.concat(".LAST_HEALING_ARTICLE_GUID");

    /**
     * Relays this fragment's start, resume, pause, stop and destroy calls to listeners that
     * adapter components register through mLifecycleProvider; all observers are dropped in
     * onDestroyView.
     */
    @NonNull
    public final LifecycleListenerObserver mLifecycleObserver = new LifecycleListenerObserver();

    public RecyclerView mRecyclerView;
    @NonNull
    public View mProgressView;

    public LinearLayoutManager mLayoutManager;
    public HealingAdapter mAdapter;
    /**
     * -1 means no mode has been chosen yet; getFeedType reads that as feed type 0.
     */
    public int mActiveMode = -1;
    /**
     * True when the arguments carry a type; updateActiveMode then never changes mActiveMode, so
     * account changes do not switch the feed.
     */
    public boolean mHasFixedType;

    /**
     * Adapter state saved across recreation and passed to the adapter; it is emptied whenever the
     * active mode changes, so states from one feed are not applied to another.
     */
    public SparseArray<MyPregnancyAdapterState> mAdapterStates;
    /**
     * Guid of the last applied article, kept in saved state so that recreating the fragment does
     * not look like a new article in applySublandingResponse.
     */
    public String mLastArticleGuid;
    @Nullable
    public CustomSnackbar mSnackbar;
    /**
     * Created in initUI, so onResume and onDestroyView depend on the view having been created
     * first.
     */
    public VideoMessageHandler mVideoHandler;

    @Nullable
    public NativeArticle mHealingArticle;

    /**
     * Passing -1 behaves like passing no type: onCreate then treats the mode as not fixed and
     * takes it from the account.
     */
    public static HealingFragment getInstance(int type) {
        Bundle args = new Bundle(1);
        args.putInt(TYPE_KEY, type);
        HealingFragment fragment = new HealingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public int getFeedType() {
        // For example, -1 gives 0 and 3 gives 3.
        return mActiveMode == -1 ? 0 : mActiveMode;
    }

    @Nullable
    @Override
    public String getSnowplowTrackingScreenId() {
        return "1e384f54acc440478bebd74ff24d92d4";
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "Healing_feed";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Healing";
    }

    @Nullable
    @Override
    public String getTrackingSubSource() {
        return "homescreen";
    }

    @Override
    public boolean isTrackPageAllowed() {
        // Page tracking is held back until an article has been applied.
        return super.isTrackPageAllowed() && mHealingArticle != null;
    }

    @Override
    public boolean isTrackingAllowed() {
        return TrackingManager2.isTrackingAllowed(mHealingArticle);
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cached) {
        refreshForAccount(accountInfo);
    }

    @Override
    public void onAuthorizationComplete(int requestCode, @Nullable Bundle params) {
        // Request code 1 is the one mGroupClickListener uses when a signed-out user taps join; the
        // group travels under GROUP_KEY, so after sign-in the join goes ahead.
        if (requestCode == 1) {
            final Group group = params.getParcelable(GROUP_KEY);
            if (group != null) {
                joinGroup(group);
            }
        } else {
            super.onAuthorizationComplete(requestCode, params);
        }
    }

    public final void refreshForAccount(@NonNull AccountInfo accountInfo) {
        // Both flags take the change result, so a new mode restarts the feed loader and scrolls to
        // the top, while an unchanged mode reuses the existing loader and its data.
        final boolean activeModeChanged = updateActiveMode(accountInfo);
        updateFeed(activeModeChanged, activeModeChanged);
    }

    public final boolean updateActiveMode(@NonNull AccountInfo accountInfo) {
        if (!mHasFixedType) {
            // For example, with mActiveMode 0 and an account mode of 2, the saved states are
            // cleared, mode becomes 2 and the caller is told to reset.
            int mode = accountInfo.getHealingCurrentActiveMode();
            if (mode != mActiveMode) {
                mAdapterStates.clear();
                mActiveMode = mode;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResultCompat(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResultCompat(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.healing_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A type in the arguments wins; without one, the mode comes from saved state, or -1 on
        // first creation, and updateActiveMode below may then replace it with the account's mode.
        Bundle args = requireArguments();
        int urlType = args.getInt(TYPE_KEY, -1);
        mHasFixedType = (urlType != -1);
        mActiveMode = (mHasFixedType || savedInstanceState == null)
                ? urlType :
                savedInstanceState.getInt(TYPE_KEY, -1);
        // Falls back to an empty array, so mAdapterStates is never null by the time initUI hands
        // it to the adapter.
        mAdapterStates = savedInstanceState == null
                ? null
                : savedInstanceState.getSparseParcelableArray(ADAPTER_STATES_KEY);
        if (mAdapterStates == null) {
            mAdapterStates = new SparseArray<>();
        }
        // With no fixed type, the account's current mode overrides the restored one; e.g. a saved
        // mode 3 and an account mode 5 give 5 and clear the restored states.
        updateActiveMode(getAccountInfo());

        if (savedInstanceState != null) {
            mLastArticleGuid = savedInstanceState.getString(LAST_ARTICLE_GUID_KEY);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners get the destroy event before they are removed, and queued video messages are
        // cancelled so loadNativeVideos does not run against a view that is gone.
        mLifecycleObserver.notifyDestroy();
        mLifecycleObserver.deleteObservers();
        mVideoHandler.onDestroyView();
        dismissSnackbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLifecycleObserver.notifyPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mLifecycleObserver.notifyResume();
        mVideoHandler.onResume();

        // Track this screen visit if the last tracked screen is a different one.
        if (isTrackingAllowed() &&
                (getTrackingManager().getLastSnowplowScreen() == null ||
                        !getTrackingManager().getLastSnowplowScreen().getId()
                                .equals(getSnowplowTrackingScreenId()))) {
            trackHomeScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate only when the arguments carry no fixed type.
        outState.putInt(TYPE_KEY, mActiveMode);
        outState.putSparseParcelableArray(ADAPTER_STATES_KEY, mAdapterStates);
        outState.putString(LAST_ARTICLE_GUID_KEY, mLastArticleGuid);
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleObserver.notifyStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLifecycleObserver.notifyStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must come first, because updateFeed uses the adapter and the list it creates;
        // false, false reuses an existing loader, so after recreation its last result is
        // redelivered instead of fetched again.
        initUI(view);
        updateFeed(false, false);
    }

    @Override
    public void onDueDateChanged(long dueDate, boolean changedFromDefaultToRealValue) {
        // A due date change may change the account's active mode, so the mode is checked again and
        // the feed reloaded if needed.
        refreshForAccount(getAccountInfo());
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreen(requireActivity(), getTrackingScreen(), getTrackingSection());
    }

    /**
     * Passes the same screen id that onResume compares with the last tracked screen, so repeated
     * resumes on this screen do not track it again.
     */
    public final void trackHomeScreen() {
        getTrackingManager()
                .trackScreenHomeScreen(getTrackingScreen(), "healing", "feed", "homescreen_healing_feed", "healing",
                        "1e384f54acc440478bebd74ff24d92d4", "homescreen", "home");
    }

    public final void dismissSnackbar() {
        dismissBar(mSnackbar);
    }

    /**
     * Null or already hidden bars are ignored.
     */
    public final void dismissBar(@Nullable BaseTransientBottomBar<?> bar) {
        if (bar != null && bar.isShownOrQueued()) {
            bar.dismiss();
        }
    }

    public final void setProgressEnabled(boolean enabled) {
        // The spinner shows only while no article is displayed; later reloads keep the old content
        // without a spinner, and INVISIBLE keeps the view's layout space.
        mProgressView.setVisibility((enabled && mHealingArticle == null) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns NO_POSITION (-1) when v is not inside a list item.
     */
    public int getSectionIndex(@NonNull View v) {
        // We need index of Section the item view belongs to.
        View sv = mRecyclerView.findContainingItemView(v);
        if (sv != null) {
            RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(sv);
            return mAdapter.getSectionIdx(vh);
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * With force, restartLoader drops the previous result and fetches again; otherwise initLoader
     * keeps an existing loader 0 and its result, and the new arguments are not used.
     */
    public final void loadFeed(boolean force) {
        setProgressEnabled(true);

        int feedType = getFeedType();
        Bundle loaderArgs = new Bundle(2);
        loaderArgs.putInt(TYPE_KEY, feedType);
        // onCreateLoader reads the account and the feed type from these arguments.
        loaderArgs.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, getCached().getAccount());

        LoaderManager lm = LoaderManager.getInstance(this);
        if (force) {
            lm.restartLoader(0, loaderArgs, mSublandingLoaderCallbacks);
        } else {
            lm.initLoader(0, loaderArgs, mSublandingLoaderCallbacks);
        }
    }

    /**
     * Runs only for signed-in users, because the status loader needs the local user id.
     */
    public final void initFeaturedGroupLoader(@NonNull LoaderManager lm, @NonNull Group group) {
        UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            lm.initLoader(103,
                    buildGroupArgs(cached.getLocalUserId(), group),
                    mGroupStatusLoaderCallbacks);
        }
    }

    /**
     * Recorded only for a real local user id (above 0); onEntryClick passes -1 as the timestamp.
     */
    public final void addHistoryEntry(PregnancyFeed.Entry entry, long ackTime) {
        long userId = getCached().getLocalUserId();
        if (userId > 0) {
            AddShallowEntryCommand.from(WTEContract.History.CONTENT_URI, userId, entry)
                    .setTimestamp(ackTime)
                    .submit(getActivity(), null);
        }
    }

    /**
     * Loads the feed for the current feed type.
     * @param reset whether the feed loader is restarted.
     * @param reuse together with {@code reset}, whether the list is scrolled to the top.
     */
    public final void updateFeed(boolean reset, boolean reuse) {
        // Any retry snackbar from an earlier failure is removed before a new load.
        dismissSnackbar();

        int feedType = getFeedType();
        // Feed type 4 is never loaded here; RetryClickListener skips the same type.
        if (feedType == 4) {
            return;
        }
        // The list jumps to the top only when the caller asks for both a reset and reuse, as
        // refreshForAccount does after a mode change.
        if (reset && reuse) {
            mRecyclerView.scrollToPosition(0);
        }
        // The adapter learns the feed type before the load begins.
        mAdapter.setFeedType(feedType);
        loadFeed(reset);
    }

    /**
     * Given to the adapter for group cards: tapping a card opens the group, tapping its action
     * joins it.
     */
    public final EntryClickListener2<Group> mGroupClickListener =
            new EntryClickListener2<Group>() {
        @Override
        public void onEntryClick(View view, Group entry) {
            Intent intent = CommunityActivity.createIntent(view.getContext(), entry.getLink());
            startActivity(intent);
        }

        @Override
        public void onActionClick(View view, Group entry) {
            UserDataCache cached = getCached();
            if (cached.isAuthorized()) {
                joinGroup(entry);
            } else {
                // Trigger authorization flow first.
                Bundle params = new Bundle(1);
                params.putParcelable(GROUP_KEY, entry);
                requestAuthPrompt(1, params);
            }
        }
    };

    /**
     * The dismiss callback clears mSnackbar only while it still points at this bar.
     */
    public final void trackSnackbar(@NonNull CustomSnackbar snackbar) {
        snackbar.addCallback(new SnackbarDismissCallback(this));
        mSnackbar = snackbar;
    }

    public void joinGroup(Group group) {
        UserDataCache cached = getCached();
        Context c = requireContext();
        Account account = cached.getAccount();
        // The welcome dialog is shown at once; it does not wait for the join command to finish.
        showWelcomeDialog(group.getTitle().toString(), requireContext());
        CommunityGroupActionCommand.join(account, group, true).submit(c, null);
        getTrackingManager().trackJoinGroup(
                getTrackingScreen(), group.getTitle().toString(), group.getCategories()
        );
    }

    public void showWelcomeDialog(String groupName, Context context) {
        WelcomeGroupDialog.getInstance(context, groupName).show(getChildFragmentManager(), WELCOME_DIALOG_TAG);
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>> mGroupStatusLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>() {
        @Override
        public void onLoadFinished(
                @NonNull Loader<LoaderResponse<GroupStatus>> loader, LoaderResponse<GroupStatus> data
        ) {
            // Only loader 103 delivers group status; any other id is ignored.
            if (loader.getId() == 103) {
                setGroupStatus(data.getData());
            }
        }

        @NonNull
        @Override
        public Loader<LoaderResponse<GroupStatus>> onCreateLoader(int id, Bundle args) {
            // The user id and group come from buildGroupArgs.
            return id == 103
                    ? new GroupStatusLoader(
                            requireContext(),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID),
                            args.getParcelable(GROUP_KEY))
                    : null;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<GroupStatus>> loader) {
        }
    };

    public final void setGroupStatus(@Nullable GroupStatus status) {
        mAdapter.setGroupStatus(status);
    }

    /**
     * Null or empty lists and a fragment that is being removed start nothing; the handler defers
     * loader setup to a later pass of the main message loop, outside the current load callback.
     */
    public final void scheduleVideos(@Nullable List<Video> videos) {
        if (videos != null && !videos.isEmpty() && !isRemoving()) {
            mVideoHandler.sendVideos(videos.toArray(new Video[0]));
        }
    }

    public void loadNativeVideos(@NonNull Video[] videos) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // maximum 100 videos
        final int videoNum = Math.min(videos.length, 100);
        Bundle loaderArgs;
        Video video;
        for (int i = 0; i < videoNum; ++i) {
            video = videos[i];
            loaderArgs = new Bundle(1);
            loaderArgs.putParcelable(VIDEO_CONFIG_KEY, video);
            int loaderId = LOADER_ID_NATIVE_VIDEOS_BASE + i;

            // A slot that already holds a video loader is restarted if its video id, provider or
            // tracking flag differs; e.g. slot 3 that resolved video A and now gets video B is
            // restarted, while an unchanged slot keeps its loader and cached result through
            // initLoader.
            Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader = lm.getLoader(loaderId);
            if (loader instanceof VideoLoader) {
                VideoLoader videoLoader = (VideoLoader)loader;
                if (!ObjectsCompat.equals(video.getId(), videoLoader.getVideoId()) ||
                        !ObjectsCompat.equals(video.getProvider(), videoLoader.getProvider()) ||
                        video.isTrackingAllowed() != videoLoader.isTrackingAllowed()) {

                    lm.restartLoader(loaderId, loaderArgs, mVideoLoaderCallback);
                    continue;
                }
            }
            // Reached when the slot is empty, holds a loader of another type, or holds the same
            // video; initLoader then creates a loader or reuses the existing one.
            lm.initLoader(loaderId, loaderArgs, mVideoLoaderCallback);
        }
    }

    public final void initUI(@NonNull View rootView) {
        Context c = rootView.getContext();
        Resources res = c.getResources();

        // The same animator is set on the list and given to the adapter.
        MyPregnancyFeedItemAnimator itemAnimator =
                new MyPregnancyFeedItemAnimator(res);

        mProgressView = rootView.findViewById(android.R.id.progress);

        mRecyclerView = rootView.findViewById(android.R.id.list);
        mLayoutManager  = new LinearLayoutManager(c);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.addItemDecoration(
                new MaxWidthDecoration(res.getDimensionPixelSize(
                        R.dimen.feed_content_max_width
                ))
        );
        mRecyclerView.addItemDecoration(new DailyReadsItemDecoration(c));
        mRecyclerView.addItemDecoration(new FeaturedDiscussionsCardDecoration(c));
        // The adapter receives the lifecycle provider, the saved states and the week-by-week
        // callback, which routes its clicks and tracking queries back to this fragment.
        mAdapter = new HealingAdapter(c,
                mLifecycleProvider,
                mAdapterStates,
                itemAnimator,
                mWeekByWeekCallback
        );
        mAdapter.setJoinGroupClickListener(mGroupClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // The handler is created with the view, so messages can only be posted after initUI.
        mVideoHandler = new VideoMessageHandler(this);
    }

    @NonNull
    public final Bundle buildGroupArgs(long userId, @NonNull Group entry) {
        // Copies the fragment arguments, TYPE_KEY included, and adds the user id and group for
        // GroupStatusLoader.
        Bundle args = new Bundle(requireArguments());
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userId);
        args.putParcelable(GROUP_KEY, entry);
        return args;
    }

    public final WeekByWeekBuilder.Callback mWeekByWeekCallback =
            new WeekByWeekBuilder.CallbackAdapter() {

        @Override
        public String getAdUnitId() {
            // Built from the current article, which is still null before the first successful
            // load.
            return Ad.createNativeArticlesUnitId(mHealingArticle);
        }

        @Nullable
        @Override
        public NativeArticle getNativeArticle() {
            return mHealingArticle;
        }

        @Override
        public String getScreen() {
            return HealingFragment.this.getTrackingScreen();
        }

        @Override
        public String getSection() {
            return HealingFragment.this.getTrackingSection();
        }

        @Override
        public void onDailyReadsSeeMore(@NonNull View view) {
            // A found section (index above NO_POSITION) is matched to the topic section at the
            // same index of the adapter's article to get the title.
            int idx = getSectionIndex(view);
            if (idx > RecyclerView.NO_POSITION) {
                String title = mAdapter.getArticle().getTopicSections()[idx].getTitle();
                int feedType = mAdapter.getFeedType();
                DailyReadsActivity.start(requireContext(), feedType, title, idx, isTrackingAllowed());
            }
        }

        @Override
        public boolean isTrackingAllowed() {
            return HealingFragment.this.isTrackingAllowed();
        }

        @Override
        public void onContentUrlClick(@NonNull View view, @NonNull String url) {
            Intent intent = UriOpenHelper.getInstance()
                    .uri(url)
                    .trackingProvider(HealingFragment.this)
                    .build(requireContext());
            if (intent != null) {
                // Every content launch from this fragment uses this request code;
                // onActivityResultCompat only passes the result to the base class.
                startActivityForResultCompat(intent, 49374);
            }
        }

        @Override
        public void onVideoClick(
                @NonNull View view,
                @NonNull ArrayList<PregnancyFeed.Entry> playlist,
                int selectedIndex,
                boolean isTrackingAllowed
        ) {
            Context c = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Setting the package keeps this view intent inside the app.
            intent.setPackage(c.getPackageName());
            intent.setData(ZenneZoConfig.Intent.WTE_APP_URI_VIDEO_PLAYLIST);

            Bundle extras = new Bundle();
            VideoActivity.putTrackingParams(extras,
                    getSection(),
                    getScreen(),
                    "Inline_article");

            NativeArticle article = mAdapter.getArticle();
            // Ad extras are added only when the adapter holds an article.
            Bundle adsExtras = article != null ?
                    AdManager.buildNativeArticleAdExtras(article) : null;
            VideoActivity.putAdsExtras(extras, getAdUnitId(), adsExtras);
            VideoActivity.putPlaylist(extras, selectedIndex, playlist);
            intent.putExtras(extras);
            startActivityForResultCompat(intent, 49374);
        }

        @Override
        public void onEntryClick(@NonNull View view, PregnancyFeed.Entry entry) {
            // The history entry is written before the link opens, with -1 as the timestamp.
            addHistoryEntry(entry, -1L);
            Intent intent = UriOpenHelper.getInstance()
                    .uri(entry.getLink())
                    .title(entry.getTitle())
                    .trackingProvider(HealingFragment.this)
                    .curationSource(TrackingManager2Helper.getCurationSource(entry))
                    .build(requireContext());
            if (intent != null) {
                startActivityForResultCompat(intent, 49374);
            }
        }

        @Override
        public void onFeatureDiscussionTap(@NonNull View view, @NonNull String url) {
            // Tracking happens first; opening the link goes through onContentUrlClick either way.
            if (isTrackingAllowed()) {
                getTrackingManager().trackHealingFeatureDiscussionTap(getSection(), getScreen());
            }
            onContentUrlClick(view, url);
        }

        @Override
        public void onPromoModuleTap(@NonNull View view, @NonNull PromoModule promoModule) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackReportLossPromoTap(getSection(), getScreen());
            }
            onContentUrlClick(view, promoModule.getLink());
        }

        @Override
        public void onResourceClick(
            @NonNull View view,
            @NonNull String url,
            @NonNull String resourceName) {
            if (isTrackingAllowed()) {
                getTrackingManager().trackHealingResourceTap(
                    getSection(),
                    getScreen(),
                    resourceName,
                    getNativeArticle());
            }
            onContentUrlClick(view, url);
        }
    };

    /**
     * Adapter components register here to receive the events mLifecycleObserver relays from this
     * fragment's callbacks.
     */
    public final ViewLifecycleProvider mLifecycleProvider = new ViewLifecycleProvider() {

        @Override
        public void registerLifecycleListener(ViewLifecycleProvider.Listener listener) {
            mLifecycleObserver.addObserver(listener);
        }

        @Override
        public void unregisterLifecycleListener(ViewLifecycleProvider.Listener listener) {
            mLifecycleObserver.deleteObserver(listener);
        }
    };

    public final LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>> mVideoLoaderCallback =
            new LoaderManager.LoaderCallbacks<LoaderResponse<PregnancyFeed.VideoEntry>>() {
        @Override
        public void onLoadFinished(
                Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader,
                LoaderResponse<PregnancyFeed.VideoEntry> response
        ) {
            int loaderId = loader.getId();
            // Ids outside the video range are ignored.
            if (loaderId >= LOADER_ID_NATIVE_VIDEOS_BASE &&
                    loaderId <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE) {
                PregnancyFeed.VideoEntry video = response.getData();
                VideoLoader videoLoader = (VideoLoader)loader;

                // The result is matched to its video by the loader's video id; the entry may be
                // null, and setResolvedVideo receives it as it is.
                applyResolvedVideo(videoLoader.getVideoId(), video);
            }
        }

        @Override
        public Loader<LoaderResponse<PregnancyFeed.VideoEntry>> onCreateLoader(int id, Bundle args) {
            Video videoConfig = args.getParcelable(VIDEO_CONFIG_KEY);
            // Out-of-range ids or a missing video config give no loader.
            return id >= LOADER_ID_NATIVE_VIDEOS_BASE &&
                    id <= LOADER_ID_NATIVE_VIDEOS_MAX_VALUE &&
                    videoConfig != null
                    ? new VideoLoader(getContext(),
                    videoConfig.getProvider(),
                    videoConfig.getId(),
                    videoConfig.getVideoShareUrl(),
                    videoConfig.isTrackingAllowed())
                    : null;
        }

        @Override
        public void onLoaderReset(Loader<LoaderResponse<PregnancyFeed.VideoEntry>> loader) {
        }
    };

    public final void applyResolvedVideo(@NonNull String videoId, @Nullable PregnancyFeed.VideoEntry video) {
        HealingAdapter adapter = mAdapter;
        if (adapter != null) {
            adapter.setResolvedVideo(videoId, video);
        }
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<SublandingFeedLoader.Response>> mSublandingLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<SublandingFeedLoader.Response>>() {
        @Override
        public void onLoadFinished(
            @NonNull Loader<LoaderResponse<SublandingFeedLoader.Response>> loader,
            LoaderResponse<SublandingFeedLoader.Response> response) {
            // Results for other ids, or ones that arrive once the fragment has no host, are
            // dropped.
            if (loader.getId() != 0 ||
                getHost() == null) {
                return;
            }

            setProgressEnabled(false);

            SublandingFeedLoader.Response data = response.getData();
            // On failure the loader is destroyed, so the next loadFeed creates a new load instead
            // of redelivering the failed result; the response data is still applied below.
            if (response.getException() != null) {
                LoaderUtils.destroyLoader(LoaderManager.getInstance(HealingFragment.this),
                    loader.getId());
                showRetrySnackbar(response.getMessage());
            }
            applySublandingResponse(data);
        }

        @NonNull
        @Override
        public Loader<LoaderResponse<SublandingFeedLoader.Response>> onCreateLoader(int id, @Nullable Bundle args) {
            // The spinner shows whenever a new feed loader is created, including restarts.
            setProgressEnabled(true);
            Context c = requireContext();
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            // The feed URL is derived from the feed type stored in the loader arguments.
            String feedUrl = HealingUtils.getContentUrl(args.getInt(TYPE_KEY));
            return id == 0
                ? new SublandingFeedLoader(c, account, feedUrl).setTag("HealingFeed")
                : null;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<SublandingFeedLoader.Response>> loader) {
        }
    };

    public final LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>> mFeaturedDiscussionsLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<FeaturedDiscussions>>() {
        @Override
        public void onLoadFinished(
                @NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader,
                LoaderResponse<FeaturedDiscussions> data) {
            // A failed loader is destroyed so the next initLoader fetches again; its data,
            // possibly null, is still passed to the adapter.
            if (data.getException() != null) {
                LoaderUtils.destroyLoader(LoaderManager.getInstance(HealingFragment.this), loader.getId());
            }
            FeaturedDiscussions featuredDiscussions = data.getData();
            mAdapter.setFeaturedDiscussions(featuredDiscussions);
            // The group status loader is started only when the discussions name a group.
            if (featuredDiscussions != null) {
                Group featuredGroup = featuredDiscussions.getGroup();
                if (featuredGroup != null) {
                    LoaderManager lm = LoaderManager.getInstance(HealingFragment.this);
                    initFeaturedGroupLoader(lm, featuredGroup);
                }
            }
        }

        @NonNull
        @Override
        public Loader<LoaderResponse<FeaturedDiscussions>> onCreateLoader(
                int id, @Nullable Bundle args) {
            // The account and group guid are put into these arguments by applySublandingResponse.
            Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
            String groupUid =
                    args.getString(COMMUNITY_FEATURED_GROUP_GUID_KEY);
            return new GroupCommunityFeaturedGroupsLoader(requireContext(), account, groupUid);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<LoaderResponse<FeaturedDiscussions>> loader) {

        }
    };

    public final void applySublandingResponse(@Nullable SublandingFeedLoader.Response responseData) {
        // A null response leaves both null, so the adapter's article is cleared and
        // mHealingArticle becomes null.
        NativeArticle article = null;
        Spannable[] descriptions = null;
        if (responseData != null) {
            article = responseData.getArticle();
            descriptions = responseData.getDescriptions();
        }
        mHealingArticle = article;
        LinkedList<Video> videos = null;
        if (mHealingArticle != null) {
            videos = new LinkedList<>();
            // Gathers the videos of every topic section into one list for scheduleVideos.
            BaseNativeArticleFragment.collectSectionVideos(mHealingArticle.getTopicSections(), videos);
        }
        scheduleVideos(videos);

        // Measured before the adapter changes: false means the list is at the top, and it is then
        // pinned there so new content does not leave the view partway down.
        boolean isScrollableTop = mRecyclerView.canScrollVertically(-1);
        mAdapter.setArticle(article, descriptions);
        if (!isScrollableTop) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        // Accepted commands are cleared only when the guid differs from the last one; e.g. last
        // "a" and new "b" clear for "b" and store it, while reloading "b" clears nothing.
        if (mHealingArticle != null &&
                !TextUtils.equals(mLastArticleGuid, mHealingArticle.getGuid())) {
            EntryTrackingManager.getInstance(requireContext()).clearAcceptedCommands(mHealingArticle.getGuid());
        }
        if (mHealingArticle != null) {
            mLastArticleGuid = mHealingArticle.getGuid();
        }

        String healingFeaturedGroupGuid =
                HealingUtils.getCommunityFeaturedDiscussionsGroupUid(getFeedType());
        LoaderManager lm = LoaderManager.getInstance(this);
        // A feed type with no featured group destroys loader 1, so no discussions from another
        // feed are kept.
        if (TextUtils.isEmpty(healingFeaturedGroupGuid)) {
            LoaderUtils.destroyLoader(lm, 1);
        } else {
            boolean restart = false;
            Account account = getCached().getAccount();

            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
            args.putString(COMMUNITY_FEATURED_GROUP_GUID_KEY,
                    healingFeaturedGroupGuid);

            // The cast is safe here, because id 1 is only ever given to this loader type.
            GroupCommunityFeaturedGroupsLoader loader =
                    (GroupCommunityFeaturedGroupsLoader) (Loader<?>) lm.getLoader(1);

            // The loader restarts when the group guid or account differs from the running one;
            // otherwise initLoader reuses it, or creates it when none exists.
            if (loader != null) {
                restart = !ObjectsCompat.equals(healingFeaturedGroupGuid, loader.getGroupId()) ||
                        !ObjectsCompat.equals(account, loader.getAccount());
            }

            if (restart) {
                lm.restartLoader(1,
                        args,
                        mFeaturedDiscussionsLoaderCallbacks);
            } else {
                lm.initLoader(1,
                        args,
                        mFeaturedDiscussionsLoaderCallbacks);
            }
        }

        // Called on every response, including an empty or failed one.
        onContentLoaded();
    }

    public final void showRetrySnackbar(String message) {
        // Removing the current bar first means at most one retry bar is tracked.
        dismissSnackbar();

        // Indefinite length keeps the bar up until it is dismissed or the retry action is used.
        CustomSnackbar snackbar = SnackbarUtil.makeWithAction(mRecyclerView,
                message,
                Snackbar.LENGTH_INDEFINITE,
                R.color.secondary4_5,
                R.string.retry,
                new RetryClickListener(this));
        trackSnackbar(snackbar);
        snackbar.show();
    }

    /**
     * Static listener that gets the fragment as its host through the constructor rather than as an
     * inner class.
     */
    public static class RetryClickListener extends WeakSnackbarActionClickListener<HealingFragment> {

        public RetryClickListener(HealingFragment host) {
            super(host);
        }

        @Override
        public void onClick(View v, @NonNull HealingFragment host) {
            // Retry only when resumed and the feed type is one that gets loaded.
            if (host.isResumed() &&
                    host.getFeedType() != 4) {
                // Force a complete reset.
                host.loadFeed(true);
            }
        }
    }

    public static class SnackbarDismissCallback extends WeakSnackbarCallback<HealingFragment> {

        public SnackbarDismissCallback(HealingFragment host) {
            super(host);
        }

        @Override
        public void onDismissed(CustomSnackbar transientBottomBar, int event, @NonNull HealingFragment host) {
            // A newer bar may already be in mSnackbar when an older one finishes dismissing; e.g.
            // showRetrySnackbar dismisses bar A, then stores bar B, and A's later callback must
            // not clear B.
            if (host.mSnackbar == transientBottomBar) {
                host.mSnackbar = null;
            }
        }
    }

    /**
     * Message 0 carries an array of videos to hand to loadNativeVideos.
     */
    public static class VideoMessageHandler extends FragmentHandler<HealingFragment> {

        public VideoMessageHandler(HealingFragment fragment) {
            super(fragment);
        }

        public void sendVideos(@NonNull Video[] videos) {
            sendMessage(obtainMessage(0, videos));
        }

        @Override
        public void onHandleMessage(HealingFragment fragment, Message msg) {
            if (msg.what == 0) {
                fragment.loadNativeVideos((Video[]) msg.obj);
            }
        }

        @Override
        public void onDestroyView() {
            // Queued video messages are dropped before the base class cleanup, so none reach a
            // fragment without a view.
            cancelPending();
            super.onDestroyView();
        }

        public final void cancelPending() {
            removeMessages(0);
        }
    }
}
