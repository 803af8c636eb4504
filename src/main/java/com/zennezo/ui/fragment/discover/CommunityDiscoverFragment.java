/*
 * Builds the community discover screen: a list driven by DiscoverAdapter with recommended and
 * popular group carousels, group categories, a paged feed of the user's joined groups, a
 * create-account entry and a no-internet placeholder. loadContent reads UserDataCache and picks
 * one of three content modes (authorized, token-only or signed out), and each mode starts or
 * restarts some loaders by id and destroys the others. Loader callbacks push results into the
 * adapter and set the loaded flags, which, together with networkAvailable, decide whether the
 * no-internet placeholder shows. Call order matters: the carousel controllers are built in
 * onCreate, and the adapter, page helper, loader callbacks and observers in onViewCreated, before
 * the first loadContent(false). The joined-groups feed survives recreation in Storage under the
 * class name. A signed-out join goes through an auth prompt whose result returns through
 * ActionHandler to onActionComplete.
 */
package com.zennezo.ui.fragment.discover;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.community2.DelayedRefreshObserver;
import app.community2.TransientBarDismissListener;

import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.WTECommunityContract;
import com.zennezo.content.commands.CommunityGroupActionCommand;
import com.zennezo.content.loaders.FeedPagesLoader;
import com.zennezo.content.loaders.GetCommunityPageGroupLoader;
import com.zennezo.content.loaders.GroupStatus;
import com.zennezo.content.loaders.GroupStatusLoader;
import com.zennezo.content.model.community.Category;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Group;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.net.loaders.GroupCategoriesLoader;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CommunityCarouselController;
import com.zennezo.ui.CommunityPopularGroupsController;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.adapter.CarouselGroupsAdapter;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.ProgressAdapter;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.decoration.PaginationButtonDecoration;
import com.zennezo.ui.fragment.ActionHandler;
import com.zennezo.ui.fragment.BasicPageLoadHelper;
import com.zennezo.ui.fragment.CommunityErrorBroadcastReceiver;
import com.zennezo.ui.fragment.CommunityFeedLoaderCallbacks;
import com.zennezo.ui.fragment.dialogs.DialogClickListener;
import com.zennezo.ui.fragment.dialogs.Dialogs;
import com.zennezo.ui.fragment.dialogs.WelcomeGroupDialog;
import com.zennezo.ui.storage.Storage;
import com.zennezo.ui.view.DoubleAxisRecyclerViewTouchListener;
import com.zennezo.utils.CommunityUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.network.NetworkStateChangeManager;
import com.zennezo.utils.network.NetworkUtils;
import com.qualalia.view.R;

import java.util.List;

public class CommunityDiscoverFragment extends BaseDiscoverFragment
        implements BasicPageLoadHelper.Callback,
        ActionHandler.Callback, DialogClickListener {

    /**
     * Loader ids keep each LoaderManager slot apart. LOADER_ID_POPULATE_ADAPTER carries pages of
     * joined groups and LOADER_ID_DUE_DATE the signed-out due-date group feed. The popular and
     * recommended ids are public because the carousel controllers are built with them.
     */
    private static final int LOADER_ID_POPULATE_ADAPTER = 0;
    private static final int LOADER_ID_GROUP_STATUS = 2;
    private static final int LOADER_ID_CATEGORIES = 3;
    private static final int LOADER_ID_DUE_DATE = 4;
    public static final int LOADER_ID_POPULAR = 5;
    public static final int LOADER_ID_RECOMMENDED = 6;

    /**
     * Prefix for the extra keys below, and also the Storage key under which the joined-groups feed
     * is saved and restored.
     */
    public static final String CLASS_NAME9 = CommunityDiscoverFragment.class.getName();

    /**
     * Bundle keys read back in the loaders' onCreateLoader: EXTRA_PAGE and EXTRA_PAGE_COUNT by the
     * joined-groups loader and EXTRA_GROUP_ID by the due-date loader. EXTRA_PENDING_ITEM carries
     * the group a signed-out user tapped join on through the auth prompt.
     */
    public static final String EXTRA_PAGE = CLASS_NAME9.concat(".PAGE");
    public static final String EXTRA_PAGE_COUNT = CLASS_NAME9.concat(".PAGE_COUNT");
    public static final String EXTRA_PENDING_ITEM = CLASS_NAME9.concat(".PENDING_ITEM");
    public static final String EXTRA_GROUP_ID = CLASS_NAME9.concat(".GROUP_ID");
    public static final String TAG_DIALOG_WELCOME = CLASS_NAME9.concat(".TAG_DIALOG_WELCOME");

    /**
     * Request codes handed to requestAuthPrompt and matched again in onActionComplete to decide
     * which action resumes after sign-in.
     */
    private static final int REQUEST_AUTH_FOR_GROUP = 1;
    private static final int REQUEST_AUTH_FOR_DISCOVER = 2;

    /**
     * Null until onViewCreated. loadContent, onDueDateChanged, updateNoInternetPlaceholder and the
     * loader callbacks check for that; most other methods assume it is already set.
     */
    @Nullable
    public DiscoverAdapter adapter;

    public View progressView;
    /**
     * Created in onViewCreated with button pagination; it calls onLoad when a page is requested.
     */
    @Nullable
    public BasicPageLoadHelper pageLoadHelper;
    public RecyclerView recyclerView;
    /**
     * Created once and kept across view recreations. Each new view registers it on the
     * joined-groups content URI, and onDestroyView unregisters it.
     */
    public DelayedRefreshObserver joinedGroupsObserver;

    public CommunityGroupsRecommendedController recommendedGroupsController;
    public CommunityPopularGroupsController popularGroupsController;

    /**
     * Each flag is true only when its last load produced at least one item. While all four are
     * false and the network is down, updateNoInternetPlaceholder shows the placeholder.
     */
    public boolean recommendedGroupsLoaded;
    public boolean popularGroupsLoaded;
    public boolean joinedGroupsLoaded;
    public boolean categoriesLoaded;

    public NetworkStateChangeManager.Receiver networkReceiver;
    /**
     * Starts true, is set from isOnline in onViewCreated, and is then updated by network
     * broadcasts in onNetworkStateChanged.
     */
    public boolean networkAvailable = true;

    /**
     * Built by initLoaders. They must exist before any load method passes them to LoaderManager.
     */
    public LoaderManager.LoaderCallbacks<LoaderResponse<List<FeedPage<Group>>>> feedLoaderCallbacks;
    public LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Category>>> categoriesLoaderCallbacks;
    public LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>> groupStatusLoaderCallbacks;
    public CommunityFeedLoaderCallbacks<Group, ProgressAdapter<Group>> groupsLoaderCallbacks;

    /**
     * Most recent snackbar handed to showSnackbar. setMenuVisibility uses it to show or dismiss
     * the bar as the fragment's menu becomes visible or hidden.
     */
    public CustomSnackbar snackbar;
    public LocalBroadcastManager localBroadcastManager;

    // Error receiver.
    public final BroadcastReceiver errorReceiver = new CommunityErrorBroadcastReceiver(
            CommunityErrorBroadcastReceiver.PageType.GROUP,
            messageResId -> showErrorSnackbar(messageResId));

    /**
     * Created in onViewCreated. Auth results are posted to it, this fragment is the Callback whose
     * onActionComplete it calls, and the fragment forwards its onResume and onDestroyView to it.
     */
    public ActionHandler<CommunityDiscoverFragment> actionHandler;

    /**
     * Last status delivered by the group-status loader. It starts as EMPTY and is then replaced by
     * whatever the loader returned, which may be null. While it is null, the popular carousel's
     * join click does nothing.
     */
    public GroupStatus groupStatus = GroupStatus.EMPTY;

    public CommunityDiscoverFragment() {
    }

    public static CommunityDiscoverFragment getInstance() {
        return new CommunityDiscoverFragment();
    }

    /**
     * Bundle holding only the account. The capacity is just an initial sizing hint for the Bundle.
     */
    @NonNull
    public static Bundle buildAccountArgs(int capacity, Account account) {
        Bundle bundle = new Bundle(capacity);
        bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, account);
        return bundle;
    }

    /**
     * Returns a bundle in every case. The group id is added only when getDueDateSafe returns
     * something other than Long.MIN_VALUE; otherwise the due-date loader reads a null group id.
     */
    @Nullable
    public static Bundle buildDueDateGroupArgs(AccountInfo accountInfo) {
        final Bundle bundle = new Bundle(2);
        bundle.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, accountInfo.account);
        long dueDate = accountInfo.getDueDateSafe();
        if (dueDate != Long.MIN_VALUE) {
            bundle.putString(EXTRA_GROUP_ID, CommunityUtils.getDueDateGroupId(dueDate));
        }
        return bundle;
    }

    public static Bundle buildUserArgs(long localUserId) {
        final Bundle bundle = new Bundle(1);
        bundle.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
        return bundle;
    }

    /**
     * Asks the joined-groups loader for nRequestedPages pages starting at firstRequestedPage. For
     * example, (1, 1) fetches the first page, while (first page number, totalPages) refreshes
     * every page already shown.
     */
    public static Bundle buildFeedPageArgs(
            UserDataCache cache,
            int firstRequestedPage,
            int nRequestedPages) {
        final Bundle bundle = new Bundle(3);
        bundle.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, cache.getLocalUserId());
        bundle.putInt(EXTRA_PAGE, firstRequestedPage);
        bundle.putInt(EXTRA_PAGE_COUNT, nRequestedPages);
        return bundle;
    }

    /**
     * Called for each network broadcast. The placeholder is recomputed first so it reflects the
     * new state at once. When the network is back, every loader for the current mode is restarted,
     * which gives failed loads another try.
     */
    private void onNetworkStateChanged(boolean isOnline) {
        networkAvailable = isOnline;
        updateNoInternetPlaceholder();
        if (isOnline) {
            loadContent(true);
        }
    }

    /**
     * The anonymous subclass routes feed results into popularGroupsLoaded and errors into
     * handleLoadError with this controller's own page helper. restoreState receives the saved
     * bundle, which is null on first creation.
     */
    public final void initPopularGroupsController(@Nullable Bundle savedInstanceState) {
        (popularGroupsController = new CommunityPopularGroupsController(
                this,
                getStorage(),
                LOADER_ID_POPULAR) {

            @Override
            public void onFeed(@NonNull ProgressAdapter<Group> adapter, @NonNull Loader<LoaderResponse<FeedPage<Group>>> loader, @NonNull LoaderResponse<FeedPage<Group>> data, @Nullable FeedPage<Group> feed) {
                // super runs first so the adapter already holds the new feed when
                // onPopularGroupsLoaded reads its size.
                super.onFeed(adapter, loader, data, feed);
                onPopularGroupsLoaded(adapter);
            }

            @Override
            public void onError(@NonNull ProgressAdapter<Group> adapter, @NonNull Loader<LoaderResponse<FeedPage<Group>>> loader, @NonNull LoaderResponse<FeedPage<Group>> data) {
                handleLoadError(adapter, loader, data, getPopularGroupsController(CommunityDiscoverFragment.this).getPageLoadHelper());
            }
        }).setPopular(true);
        popularGroupsController.restoreState(savedInstanceState);
    }

    /**
     * Same wiring as the popular controller, but results update recommendedGroupsLoaded and no
     * setPopular call is made.
     */
    public final void initRecommendedGroupsController(Bundle savedInstanceState) {
        (recommendedGroupsController = new CommunityGroupsRecommendedController(
                this,
                getStorage(),
                LOADER_ID_RECOMMENDED) {

            @Override
            public void onFeed(@NonNull ProgressAdapter<Group> adapter, @NonNull Loader<LoaderResponse<FeedPage<Group>>> loader, @NonNull LoaderResponse<FeedPage<Group>> data, @Nullable FeedPage<Group> feed) {
                // super runs first so the adapter's feed is current before its size is checked.
                super.onFeed(adapter, loader, data, feed);
                onRecommendedGroupsLoaded(adapter);
            }

            @Override
            public void onError(@NonNull ProgressAdapter<Group> adapter, @NonNull Loader<LoaderResponse<FeedPage<Group>>> loader, @NonNull LoaderResponse<FeedPage<Group>> data) {
                handleLoadError(adapter, loader, data, getRecommendedGroupsController(CommunityDiscoverFragment.this).getPageLoadHelper());
            }
        }).restoreState(savedInstanceState);
    }

    /**
     * Records the tap under the "Discover" screen name with the category title, then opens
     * CommunityActivity with the category-details arguments.
     */
    private void onCategoryClick(View view, Category category) {
        getTrackingManager()
                .trackCommunityCategoryTap(
                        "Discover",
                        category.getTitle());
        Intent groupIntent = new Intent(view.getContext(), CommunityActivity.class);
        Bundle groupIntentArgs = new Bundle();
        CommunityActivity.prepareGroupCategoryDetailsArgs(groupIntentArgs, category);
        groupIntent.putExtras(groupIntentArgs);
        startActivity(groupIntent);
    }

    /**
     * The Void argument comes from the EntryClickListener<Void> type and carries nothing; the
     * all-groups arguments are built from the context alone.
     */
    private void onViewAllClick(View v, Void param) {
        Intent groupIntent = new Intent(v.getContext(), CommunityActivity.class);
        Bundle groupIntentArgs = new Bundle();
        CommunityActivity.prepareAllGroupsArgs(groupIntentArgs, v.getContext());
        groupIntent.putExtras(groupIntentArgs);
        startActivity(groupIntent);
    }

    public final void openGroup(@NonNull View v, @NonNull Group group) {
        // The group's link alone decides what CommunityActivity opens.
        Intent groupIntent = CommunityActivity.createIntent(v.getContext(), group.getLink());
        startActivity(groupIntent);
    }

    /**
     * Used by the create-account entry. Its result comes back under REQUEST_AUTH_FOR_DISCOVER,
     * which reloads all content in onActionComplete.
     */
    private void requestAccountAuth() {
        requestAuthPrompt(REQUEST_AUTH_FOR_DISCOVER, Bundle.EMPTY);
    }

    /**
     * The welcome dialog is shown before the join command is submitted, and the command is
     * submitted with a null second argument, so this method neither waits for nor reacts to the
     * join's outcome. Tracking then records the title and categories.
     */
    public final void joinGroup(Group group) {
        final String groupTitle = group.getTitle().toString();
        showWelcomeDialog(groupTitle, requireContext());
        CommunityGroupActionCommand
                .join(getCached().getAccount(), group, true)
                .submit(requireContext(), null);
        getTrackingManager()
                .trackJoinGroup(
                        "Discover",
                        group.getTitle().toString(),
                        group.getCategories());
    }

    /**
     * initLoader reuses an existing loader with the same id together with its last result, for
     * example after a configuration change. restartLoader discards it and loads again with the new
     * args. The same pattern repeats in the other load methods.
     */
    public final void loadCategories(boolean isRestart) {
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Bundle args = buildAccountArgs(1, getAccountInfo().account);
        if (isRestart) {
            loaderManager.restartLoader(
                    LOADER_ID_CATEGORIES,
                    args,
                    categoriesLoaderCallbacks);
        } else {
            loaderManager.initLoader(
                    LOADER_ID_CATEGORIES,
                    args,
                    categoriesLoaderCallbacks);
        }
    }

    /**
     * Authorized mode shows the joined-groups feed, both carousels, group status and categories.
     * It destroys the due-date loader, which only signed-out mode uses, and hides create-account.
     * reloadFeed ignores isRestart and always restarts or starts a fresh load.
     */
    public final void loadAuthorizedContent(boolean isRestart) {
        reloadFeed();
        showRecommendedGroups();
        showPopularGroups();
        loadGroupStatus(isRestart);
        loadCategories(isRestart);
        destroyGroupsLoader();
        hideCreateAccount();
    }

    /**
     * Signed-out mode shows create-account and the due-date group feed only. It destroys the
     * joined-groups, status and categories loaders and hides both carousels.
     */
    public final void loadUnauthenticatedContent(boolean isRestart) {
        showCreateAccount();
        loadGroupsFeed(isRestart);
        destroyFeedLoader();
        hideRecommendedGroups();
        hidePopularGroups();
        destroyGroupStatusLoader();
        destroyCategoriesLoader();
    }

    /**
     * Token-only mode matches authorized mode, except that there is no joined-groups feed and the
     * create-account entry stays visible.
     */
    public final void loadAuthTokenContent(boolean isRestart) {
        showCreateAccount();
        showRecommendedGroups();
        showPopularGroups();
        loadGroupStatus(isRestart);
        loadCategories(isRestart);
        destroyFeedLoader();
        destroyGroupsLoader();
    }

    /**
     * The args may lack a group id when the account has no due date; see buildDueDateGroupArgs.
     */
    public final void loadGroupsFeed(boolean isRestart) {
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Bundle args = buildDueDateGroupArgs(getAccountInfo());
        if (isRestart) {
            loaderManager.restartLoader(
                    LOADER_ID_DUE_DATE,
                    args,
                    groupsLoaderCallbacks);
        } else {
            loaderManager.initLoader(
                    LOADER_ID_DUE_DATE,
                    args,
                    groupsLoaderCallbacks);
        }
    }

    /**
     * Status is keyed by the local user id from the cache, not by the account.
     */
    public final void loadGroupStatus(boolean isRestart) {
        final UserDataCache cache = getCached();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Bundle args = buildUserArgs(cache.getLocalUserId());
        if (isRestart) {
            loaderManager.restartLoader(
                    LOADER_ID_GROUP_STATUS,
                    args,
                    groupStatusLoaderCallbacks);
        } else {
            loaderManager.initLoader(
                    LOADER_ID_GROUP_STATUS,
                    args,
                    groupStatusLoaderCallbacks);
        }
    }

    @Override
    public boolean onLoad(int pageNumber) {
        if (getHost() == null) {
            return false;
        }
        final UserDataCache cache = getCached();
        if (cache.isAuthorized()) {
            loadFeedPage(pageNumber);
        }
        return false;
    }

    public void loadFeedPage(int pageNumber) {
        final UserDataCache cache = getCached();
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        final Bundle args = buildFeedPageArgs(cache, pageNumber, 1);
        // Zero pages means nothing has loaded yet, so initLoader can pick up a loader that
        // survived recreation. Otherwise the loader restarts with the new page number. For
        // example, with page 1 shown, a request for page 2 restarts with (2, 1).
        if (adapter.getFeed().totalPages() == 0) {
            loaderManager.initLoader(
                    LOADER_ID_POPULATE_ADAPTER,
                    args,
                    feedLoaderCallbacks);
        } else {
            loaderManager.restartLoader(
                    LOADER_ID_POPULATE_ADAPTER,
                    args,
                    feedLoaderCallbacks);
        }
    }

    public final void onPopularGroupsLoaded(@NonNull ProgressAdapter<Group> adapter) {
        // An empty feed counts as not loaded, so reloadMissingGroups retries it on the next
        // resume.
        popularGroupsLoaded = adapter.getFeed().size() > 0;
        updateNoInternetPlaceholder();
    }

    public final void onRecommendedGroupsLoaded(@NonNull ProgressAdapter<Group> adapter) {
        recommendedGroupsLoaded = adapter.getFeed().size() > 0;
        updateNoInternetPlaceholder();
    }

    /**
     * Initiates content loading for this fragment, depending on whether the user is authorized,
     * only has an auth token or is not signed in.
     *
     * @param isRestart True if loaders should be restarted or not.
     */
    public void loadContent(boolean isRestart) {
        // The host is missing before attachment and the adapter before onViewCreated. In both
        // cases nothing loads, and onViewCreated calls this again once both are ready.
        if (getHost() == null || adapter == null) {
            return;
        }
        final UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            loadAuthorizedContent(isRestart);
        } else if (cached.hasAuthToken()) {
            loadAuthTokenContent(isRestart);
        } else {
            loadUnauthenticatedContent(isRestart);
        }
    }

    /**
     * Called from onResume. It reloads only the carousels whose last result was empty or never
     * arrived, leaving loaded ones alone.
     */
    public final void reloadMissingGroups() {
        if (!recommendedGroupsLoaded) {
            adapter.reloadRecommendedGroups();
        }
        if (!popularGroupsLoaded) {
            adapter.reloadPopularGroups();
        }
    }

    /**
     * Reloads group feed.
     */
    public void reloadFeed() {
        // Reload populated pages.
        final MergedFeed<Group> groupFeed = adapter.getFeed();
        // With pages 3 and 4 shown, firstPageNumber is 3 and totalPages is 2, so both pages are
        // fetched again in one restart. With nothing loaded, pageLoadHelper.load() starts the
        // first request, which arrives back at onLoad.
        final int totalPages = groupFeed.totalPages();
        if (totalPages > 0) {
            final Bundle args = buildFeedPageArgs(
                    getCached(),
                    groupFeed.getFirstPageNumber(),
                    totalPages);
            LoaderManager.getInstance(this).restartLoader(
                    LOADER_ID_POPULATE_ADAPTER,
                    args,
                    feedLoaderCallbacks);
        } else {
            //noinspection ConstantConditions
            pageLoadHelper.load();
        }
    }

    public final void handleLoadError(
            @NonNull ProgressAdapter<Group> adapter,
            @NonNull Loader<LoaderResponse<FeedPage<Group>>> loader,
            @NonNull LoaderResponse<FeedPage<Group>> data,
            @NonNull BasicPageLoadHelper helper) {
        // Errors arriving after detachment are dropped.
        if (getHost() == null) {
            return;
        }
        // A feed with nothing in it is given an explicit empty page before the error is shown; a
        // feed that already holds items keeps them.
        if (adapter.getFeed().isEmpty()) {
            adapter.setEmptyPage();
        }
        // The error is keyed by the loader id, which is the same id that the carousel bind
        // callbacks pass to dismissError.
        showError(loader.getId(), data, helper);
    }

    /**
     * Show informing snackbar.
     *
     * @param messageResId - text resource id.
     */
    @SuppressLint("RestrictedApi")
    public final void showErrorSnackbar(@StringRes int messageResId) {
        final View parentView = getView();
        // Without a view there is nowhere to attach the bar, so no snackbar is made.
        if (parentView != null) {
            final CustomSnackbar snackbar = SnackbarUtil.make(parentView,
                    messageResId,
                    0,
                    R.color.secondary4_5);
            showSnackbar(snackbar);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showSnackbar(@NonNull CustomSnackbar snackbar) {
        // The field is cleared while the new bar is set up and assigned at the end. The bar is
        // shown now only if the menu is visible; otherwise setMenuVisibility shows it later.
        this.snackbar = null;
        snackbar.addCallback(new TransientBarDismissListener(this, 0));
        if (isMenuVisible()) {
            snackbar.show();
        }
        this.snackbar = snackbar;
    }

    public final void updateNoInternetPlaceholder() {
        // The placeholder appears only when offline and when no section has loaded any content;
        // any single non-empty section keeps it hidden.
        if (adapter != null) {
            adapter.setNoInternetConnectionPlaceholderEnabled(
                    !networkAvailable
                            && !categoriesLoaded
                            && !popularGroupsLoaded
                            && !recommendedGroupsLoaded
                            && !joinedGroupsLoaded);
        }
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo, @NonNull UserDataCache cache) {
        // Account changes before attachment are ignored.
        if (getHost() == null) {
            return;
        }

        // Controllers get the new account before loadContent restarts everything, so the carousel
        // loads run for the new account.
        if (recommendedGroupsController != null) {
            recommendedGroupsController.setAccount(cache.getAccount());
        }

        if (popularGroupsController != null) {
            popularGroupsController.setAccount(cache.getAccount());
        }

        loadContent(true);
    }


    @Override
    public void onDueDateChanged(long dueDate, boolean expected) {
        super.onDueDateChanged(dueDate, expected);

        // Only signed-out content uses the due-date groups loader; authorized and token-only
        // content destroy it. For authorized and token-only users, and before the fragment is
        // attached, a due-date change does nothing beyond the base class.
        if (getHost() == null || getCached().isAuthorized() || getCached().hasAuthToken()) {
            return;
        }

        // Nothing reloads until the adapter exists.
        if (adapter != null) {
            if (dueDate == Long.MIN_VALUE) {
                // Drop the cached feed and destroy LOADER_ID_DUE_DATE.
                getStorage().remove(CLASS_NAME9);
                destroyGroupsLoader();
            } else {
                // A real due date restarts the due-date loader so it is rebuilt with the new group
                // id.
                loadGroupsFeed(true);
            }
        }
    }

    @Override
    public void onActionComplete(int requestCode, @Nullable Bundle extras) {
        // The saved feed is dropped for every result, even when extras are null, so the next view
        // does not restore a feed from before sign-in.
        final Storage storage = getStorage();
        storage.remove(CLASS_NAME9);
        if (extras != null) {
            switch (requestCode) {
                // A sign-in from the create-account entry reloads all content under the new mode.
                case REQUEST_AUTH_FOR_DISCOVER: {
                    loadContent(true);
                    break;
                }
                case REQUEST_AUTH_FOR_GROUP: {
                    // The group stored under EXTRA_PENDING_ITEM by a carousel join click is joined
                    // now that the user is signed in.
                    final Group group = extras.getParcelable(EXTRA_PENDING_ITEM);
                    joinGroup(group);
                    break;
                }
            }
        }
    }

    @Override
    public void onAuthorizationComplete(
            int requestCode,
            @Nullable Bundle extras) {
        // The result is not handled here; it is handed to actionHandler, which reports to
        // onActionComplete through its Callback.
        actionHandler.postAction(requestCode, extras);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Controllers are created here, before any view, so onViewCreated can set their account
        // and the adapter can bind carousels to them.
        initRecommendedGroupsController(savedInstanceState);
        initPopularGroupsController(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and progress views are found by the framework ids android.R.id.list and
        // android.R.id.progress in the inflated layout.
        final View rootView = inflater.inflate(R.layout.fragment_community_list, container, false);
        recyclerView = rootView.findViewById(android.R.id.list);
        progressView = rootView.findViewById(android.R.id.progress);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This assumes onViewCreated ran, since actionHandler, pageLoadHelper and both controllers
        // are used without null checks.
        actionHandler.onDestroyView();
        //noinspection ConstantConditions
        pageLoadHelper.recycle(recyclerView);
        recommendedGroupsController.recycle();
        popularGroupsController.recycle();
        // Unregister observer.
        if (joinedGroupsObserver != null) {
            // Unregistering here pairs with the registration in each onViewCreated, so repeated
            // view recreations do not stack registrations of the same observer.
            requireContext().getContentResolver().unregisterContentObserver(joinedGroupsObserver);
            // Also drops a pending delayed reload.
            joinedGroupsObserver.handler.removeCallbacks(joinedGroupsObserver.pendingRunnable);
        }
    }

    @Override
    public void onLeftButtonClick(Dialogs dialog, Bundle result) {
    }

    @Override
    public void onRightButtonClick(Dialogs dialog, Bundle result) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so error snackbars come only while the fragment
        // is resumed.
        localBroadcastManager.unregisterReceiver(errorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        actionHandler.onResume();
        // Only community-operation-failed broadcasts reach errorReceiver.
        localBroadcastManager.registerReceiver(
                errorReceiver,
                new IntentFilter(ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED)
        );

        // Carousels that came back empty, for example after a network failure, get another load on
        // every resume.
        reloadMissingGroups();

        // The screen is tracked only when it is trackable and the last tracked screen is either
        // absent or has an id other than the fixed one compared here, so resuming does not track
        // the same screen twice in a row.
        if (isScreenTrackable() && (getTrackingManager().getLastSnowplowScreen() == null || !getTrackingManager().getLastSnowplowScreen().getId().equals("125cd53ad2d94d8196e4b89f18672b3f"))) {
            trackScreen();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        final Storage storage = getStorage();
        // The feed goes to Storage under the class name rather than into the Bundle, and
        // onViewCreated reads it back. This assumes the adapter exists.
        storage.set(CLASS_NAME9, adapter.getFeed());
        pageLoadHelper.onSaveInstanceState(outState);
        // The recommended controller saves state from the adapter itself, the popular one from the
        // adapter's popular-carousel state provider.
        recommendedGroupsController.saveState(outState, adapter);
        popularGroupsController.saveState(outState, adapter.getPopularGroupsCarouselStateProvider());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Network broadcasts are received only between onStart and onStop. networkReceiver is
        // built in onViewCreated, which runs before onStart.
        NetworkStateChangeManager.register(requireActivity(), networkReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkStateChangeManager.unregister(requireActivity(), networkReceiver);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Setup order matters: adapter and listeners, then the restored feed, then the page
        // helper, then the loader callbacks that capture the adapter and helper, and finally
        // loadContent.
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();

        actionHandler = new ActionHandler<CommunityDiscoverFragment>(this);

        // A new adapter per view. The carousel callbacks and click listeners are fields
        // initialised at construction, so they already exist here.
        adapter = new DiscoverAdapter(
                context,
                recommendedCarouselCallback,
                popularCarouselCallback);
        adapter.setRecommendedCarouselEntryClickListener(recommendedCarouselClickListener);
        adapter.setPopularGroupsCarouselClickListener(popularCarouselClickListener);
        adapter.setCreateAccountClickListener(createAccountClickListener);
        adapter.setViewAllClickListener(viewAllClickListener);
        adapter.setCategoryClickListener(categoryClickListener);
        adapter.setEntryClickListener(entryClickListener);

        // Restore feed state.
        final Storage storage = getStorage();
        //noinspection unchecked
        final MergedFeed<Group> savedFeed = (MergedFeed<Group>) storage.get(CLASS_NAME9);
        // The restored feed is used only when Storage still holds one; onActionComplete and a
        // removed due date clear it.
        if (savedFeed != null) {
            adapter.setFeed(savedFeed);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The decoration caps content width using the feed_content_max_width dimension.
        final int margin = getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width);
        recyclerView.addItemDecoration(new MaxWidthDecoration(margin));
        recyclerView.addItemDecoration(new PaginationButtonDecoration(context));
        recyclerView.addOnItemTouchListener(new DoubleAxisRecyclerViewTouchListener(context));

        CommunityUtils.addDebugInfo(recyclerView);
        final Resources resources = context.getResources();
        // With clipToPadding off, items scroll through the bottom padding instead of being clipped
        // at its edge.
        recyclerView.setClipToPadding(false);
        final int bottomPadding = resources.getDimensionPixelSize(R.dimen.email_pref_child_loading_min_height);
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), bottomPadding);

        pageLoadHelper = BasicPageLoadHelper.getButtonsPaginationInstance(
                recyclerView,
                progressView,
                this);
        // Ten items per page is the size the helper expects from each page load.
        pageLoadHelper.setExpectedItemsPerPage(10);
        // Restores pagination state; savedInstanceState is null on first creation.
        pageLoadHelper.onRestoreState(savedInstanceState);

        // Must follow adapter and pageLoadHelper creation, because the feed and groups callbacks
        // receive both in their constructors.
        initLoaders();
        initNetworkReceiver();
        // The initial value is read directly, since network broadcasts only arrive after onStart.
        networkAvailable = isOnline();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        final Account account = getCached().getAccount();
        recommendedGroupsController.setAccount(account);
        popularGroupsController.setAccount(account);
        // The observer is kept across views, so only the first view creates it.
        if (joinedGroupsObserver == null) {
            joinedGroupsObserver = new DelayedRefreshObserver(this);
        }
        // Register the observer.
        context.getContentResolver().registerContentObserver(WTECommunityContract.JoinedGroups.CONTENT_URI, false, joinedGroupsObserver);
        // false makes every load use initLoader, so loaders that survived a configuration change
        // deliver their last results instead of loading again.
        loadContent(false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // A bar that is hidden when the menu hides comes back when the menu is shown again, unless
        // showSnackbar has replaced it.
        final CustomSnackbar snackbar = this.snackbar;
        if (snackbar != null) {
            if (menuVisible) {
                if (!snackbar.isShownOrQueued()) {
                    snackbar.show();
                }
            } else {
                if (snackbar.isShownOrQueued()) {
                    snackbar.dismiss();
                }
            }
        }
    }

    /**
     * Only builds the callback objects; no loader is started here.
     */
    public final void initLoaders() {
        initFeedLoader();
        initGroupStatusLoader();
        initCategoriesLoader();
        initGroupsLoader();
    }

    public final void showRecommendedGroups() {
        adapter.setShowRecommendedGroups(true);
    }

    public final void showPopularGroups() {
        adapter.setShowPopularGroups(true);
    }

    public final void showCreateAccount() {
        adapter.setCreateAccount(true);
    }

    public final void hideCreateAccount() {
        adapter.setCreateAccount(false);
    }

    public final void hideRecommendedGroups() {
        adapter.setShowRecommendedGroups(false);
    }

    public final void hidePopularGroups() {
        adapter.setShowPopularGroups(false);
    }

    public final void trackScreen() {
        // Tracks the discover screen with the "Community" section.
        getTrackingManager().trackScreenSnowPlowDiscover(getTrackingSection());
    }

    public final boolean isOnline() {
        // requireContext means this throws when the fragment is not attached.
        return NetworkUtils.isOnline(requireContext());
    }

    @Override
    public View getSnackbarInflationView() {
        return recyclerView;
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
        return "Discover";
    }

    @Override
    @Nullable
    public String getTrackingSection() {
        return "Community";
    }

    public final void initCategoriesLoader() {
        categoriesLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Category>>>() {
            @Override
            public void onLoadFinished(@NonNull Loader<LoaderResponse<FeedPage<Category>>> loader, LoaderResponse<FeedPage<Category>> data) {
                // Results for any other id are ignored.
                if (loader.getId() != LOADER_ID_CATEGORIES) {
                    return;
                }
                final DiscoverAdapter adapter = CommunityDiscoverFragment.this.adapter;
                if (adapter != null) {
                    final FeedPage<Category> feed = data.getData();
                    // The adapter receives the page even when it is null. categoriesLoaded is true
                    // only for a non-null page with at least one category.
                    adapter.setCategories(feed);
                    categoriesLoaded = feed != null && feed.size() > 0;
                    updateNoInternetPlaceholder();
                }
            }

            @Override
            public void onLoaderReset(@NonNull Loader<LoaderResponse<FeedPage<Category>>> loader) {

            }

            @Override
            public Loader<LoaderResponse<FeedPage<Category>>> onCreateLoader(int id, Bundle args) {
                // The account comes from buildAccountArgs; ids other than LOADER_ID_CATEGORIES get
                // no loader.
                final Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                if (id == LOADER_ID_CATEGORIES) {
                    return new GroupCategoriesLoader(requireContext(), account);
                }
                return null;
            }
        };
    }

    public final void initGroupsLoader() {
        // The due-date feed's errors only set an empty page and show no snackbar, unlike the
        // carousels, which go through handleLoadError.
        groupsLoaderCallbacks = new CommunityFeedLoaderCallbacks<Group, ProgressAdapter<Group>>(this, adapter) {
            @Override
            public Loader<LoaderResponse<FeedPage<Group>>> onCreateLoader(
                    @NonNull Context context,
                    int id,
                    Bundle args) {
                final Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
                // groupId is null when the account had no due date when the args were built.
                final String groupId = args.getString(EXTRA_GROUP_ID);
                return new GetCommunityPageGroupLoader(context, account, groupId);
            }

            @Override
            public BasicPageLoadHelper getPageLoadHelper(Loader<LoaderResponse<FeedPage<Group>>> loader) {
                // Returns the field at call time, so a page helper recreated with a new view is
                // the one used.
                return CommunityDiscoverFragment.this.pageLoadHelper;
            }

            @Override
            public void onError(@NonNull Loader<LoaderResponse<FeedPage<Group>>> loader, @NonNull LoaderResponse<FeedPage<Group>> data) {
                // Just set empty page.
                getAdapter().setEmptyPage();
            }
        };
    }

    public final void initGroupStatusLoader() {
        groupStatusLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResponse<GroupStatus>>() {
            @Override
            public void onLoadFinished(Loader<LoaderResponse<GroupStatus>> loader, LoaderResponse<GroupStatus> data) {
                if (loader.getId() != LOADER_ID_GROUP_STATUS) {
                    return;
                }
                final DiscoverAdapter adapter = CommunityDiscoverFragment.this.adapter;
                if (adapter != null) {
                    // The field and the adapter are updated in one expression. When the adapter is
                    // null, neither changes.
                    adapter.updateCarouselGroupsStatus(groupStatus = data.getData());
                }
            }

            @Override
            public void onLoaderReset(Loader<LoaderResponse<GroupStatus>> loader) {

            }

            @Override
            public Loader<LoaderResponse<GroupStatus>> onCreateLoader(int id, Bundle args) {
                // Only LOADER_ID_GROUP_STATUS creates a loader; the user id comes from
                // buildUserArgs.
                if (id == LOADER_ID_GROUP_STATUS) {
                    return new GroupStatusLoader(
                            requireContext(),
                            args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID));
                }
                return null;
            }
        };
    }

    public final void initFeedLoader() {
        feedLoaderCallbacks = new FeedPageListLoaderCallbacks<Group>(LOADER_ID_POPULATE_ADAPTER, this, adapter, pageLoadHelper) {
            @Override
            public void onLoadFinished(Loader<LoaderResponse<List<FeedPage<Group>>>> loader,
                    LoaderResponse<List<FeedPage<Group>>> data) {
                // The cast relies on onCreateLoader below, which always builds a
                // JoinedGroupsLoader. The more-pages flag is set before super hands the pages to
                // the adapter.
                final FeedPagesLoader feedPagesLoader = (JoinedGroupsLoader) loader;
                getAdapter2(CommunityDiscoverFragment.this)
                        .setMorePagesExpected(feedPagesLoader.isMorePagesExpected());
                super.onLoadFinished(loader, data);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView(CommunityDiscoverFragment.this)
                        .getLayoutManager();
                final MergedFeed<Group> feed = getAdapter2(CommunityDiscoverFragment.this).getFeed();
                // When the list is already at its top and the feed is exactly page 1, it is
                // scrolled to position 0 so newly inserted items don't leave it offset.
                if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                        && feed.totalPages() == 1 && feed.getFirstPageNumber() == 1) {
                    layoutManager.scrollToPosition(0);
                }
                // Each result is saved to Storage right away, so a recreated view restores the
                // latest feed even without onSaveInstanceState.
                getFragmentStorage(CommunityDiscoverFragment.this).set(getClassName(), feed);
                setJoinedGroupsLoaded(CommunityDiscoverFragment.this, feed.size() > 0);
                refreshPlaceholder(CommunityDiscoverFragment.this);
            }

            @Override
            public Loader<LoaderResponse<List<FeedPage<Group>>>> onCreateLoader(@NonNull Context context, int id,
                    Bundle args) {
                // Page number and count are read under the same keys that buildFeedPageArgs
                // writes.
                return new JoinedGroupsLoader(context, args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID),
                        args.getInt(getPageExtraName()), args.getInt(getPageCountExtraName()));
            }
        };
    }

    /**
     * On bind, a previous error for this carousel's loader id is dismissed when the device is
     * online, then the carousel is attached to the recommended controller. On recycle, it is
     * detached so the controller stops updating a reused view.
     */
    public final CommunityCarouselController.Callback<Group> recommendedCarouselCallback =
            new CommunityCarouselController.Callback<Group>() {

                @Override
                public void bindCarousel(
                        View itemView,
                        RecyclerView carousel,
                        View progressView,
                        ProgressAdapter<Group> feed) {
                    if (isOnline()) {
                        dismissError(getRecommendedGroupsController(CommunityDiscoverFragment.this).getLoaderId());
                    }
                    getRecommendedGroupsController(CommunityDiscoverFragment.this).attachCarousel(
                            itemView,
                            carousel,
                            progressView,
                            feed);
                }

                @Override
                public void recycleCarousel(
                        View itemView,
                        RecyclerView carousel,
                        ProgressAdapter<Group> feed) {
                    getRecommendedGroupsController(CommunityDiscoverFragment.this).detachCarousel(itemView, carousel, feed);
                }
            };

    /**
     * Same bind and recycle flow as the recommended callback, routed to the popular controller and
     * its loader id.
     */
    public final CommunityCarouselController.Callback<Group> popularCarouselCallback =
            new CommunityCarouselController.Callback<Group>() {

                @Override
                public void bindCarousel(
                        View itemView,
                        RecyclerView carousel,
                        View progressView,
                        ProgressAdapter<Group> feed) {
                    if (isOnline()) {
                        dismissError(getPopularGroupsController(CommunityDiscoverFragment.this).getLoaderId());
                    }
                    getPopularGroupsController(CommunityDiscoverFragment.this).attachCarousel(
                            itemView,
                            carousel,
                            progressView,
                            feed);
                }

                @Override
                public void recycleCarousel(
                        View itemView,
                        RecyclerView carousel,
                        ProgressAdapter<Group> feed) {
                    getPopularGroupsController(CommunityDiscoverFragment.this).detachCarousel(itemView, carousel, feed);
                }
            };

    /**
     * Method-reference listeners that onViewCreated hands to each new adapter.
     */
    public final EntryClickListener<Category> categoryClickListener = this::onCategoryClick;

    public final EntryClickListener<Void> viewAllClickListener = this::onViewAllClick;

    /**
     * The create-account entry starts the auth prompt whose result reloads all content.
     */
    public final CreateAccountClickListener createAccountClickListener = () ->
            requestAccountAuth();

    public final EntryClickListener<Group> entryClickListener = new EntryClickListener<Group>() {
        @Override
        public void onEntryClick(View itemView, Group group) {
            openGroup(itemView, group);
        }
    };

    /**
     * Authorized users join immediately. Others get an auth prompt with the group stored under
     * EXTRA_PENDING_ITEM and REQUEST_AUTH_FOR_GROUP, so onActionComplete can join it after
     * sign-in.
     */
    public final CarouselGroupsAdapter.OnClickListener<Group> recommendedCarouselClickListener =
            new CarouselGroupsAdapter.OnClickListener<Group>() {
                @Override
                public void onActionClick(View itemView, Group group) {
                    if (getCachedUserData(CommunityDiscoverFragment.this).isAuthorized()) {
                        joinGroupOf(CommunityDiscoverFragment.this, group);
                    } else {
                        Bundle extras = new Bundle(2);
                        extras.putParcelable(getPendingItemExtraName(), group);
                        requestAuthPromptFor(CommunityDiscoverFragment.this, REQUEST_AUTH_FOR_GROUP, extras);
                    }
                }

                @Override
                public void onEntryClick(View itemView, Group group) {
                    onGroupEntryClick(CommunityDiscoverFragment.this, itemView, group);
                }

                @Override
                public void onEmptyViewClick(View buttonView, int emptyMessageResId) {
                }
            };

    public final CarouselGroupsAdapter.OnClickListener<Group> popularCarouselClickListener =
            new CarouselGroupsAdapter.OnClickListener<Group>() {
                @Override
                public void onActionClick(View itemView, Group group) {
                    // Join clicks are ignored while groupStatus is null, which happens only after
                    // the status loader delivered null data.
                    if (getGroupStatus(CommunityDiscoverFragment.this) == null) {
                        return;
                    }
                    // Same flow as the recommended carousel: join now if authorized, otherwise
                    // prompt for sign-in carrying the pending group.
                    if (getUserDataCache(CommunityDiscoverFragment.this).isAuthorized()) {
                        joinGroupOf(CommunityDiscoverFragment.this, group);
                    } else {
                        Bundle extras = new Bundle(2);
                        extras.putParcelable(getPendingItemExtraName(), group);
                        requestAuthPromptForGroup(CommunityDiscoverFragment.this, REQUEST_AUTH_FOR_GROUP, extras);
                    }
                }

                @Override
                public void onEntryClick(View itemView, Group group) {
                    onGroupEntryClick(CommunityDiscoverFragment.this, itemView, group);
                }

                @Override
                public void onEmptyViewClick(View buttonView, int emptyMessageResId) {

                }
            };

    public void showWelcomeDialog(String groupTitle, Context context) {
        // Shown in the child fragment manager under TAG_DIALOG_WELCOME.
        WelcomeGroupDialog.getInstance(context, groupTitle)
                .show(getChildFragmentManager(), TAG_DIALOG_WELCOME);
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenDiscover(
                requireActivity(),
                getTrackingSection()
        );
    }

    public final void initNetworkReceiver() {
        // The receiver forwards each online/offline change to onNetworkStateChanged; registration
        // happens in onStart.
        networkReceiver = NetworkStateChangeManager.newReceiver(isOnline -> onNetworkStateChanged(isOnline));
    }

    /**
     * Each destroy helper removes one loader id, so a mode switch stops deliveries from loaders
     * the new mode does not use.
     */
    public final void destroyCategoriesLoader() {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_CATEGORIES);
    }

    public final void destroyGroupsLoader() {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_DUE_DATE);
    }

    public final void destroyGroupStatusLoader() {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_GROUP_STATUS);
    }

    public final void destroyFeedLoader() {
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_POPULATE_ADAPTER);
    }

    /**
     * Static accessors used from the anonymous callback and listener classes above; each simply
     * reads or forwards to the given fragment.
     */
    public static String getPageExtraName() {
        return EXTRA_PAGE;
    }

    public static String getPageCountExtraName() {
        return EXTRA_PAGE_COUNT;
    }

    /**
     * May return null after the status loader delivers null data, which the popular join click
     * checks for.
     */
    public static GroupStatus getGroupStatus(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.groupStatus;
    }

    public static RecyclerView getRecyclerView(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.recyclerView;
    }

    public static Storage getFragmentStorage(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.getStorage();
    }

    /**
     * The setters store the flag or status on the given fragment and return the stored value.
     */
    public static boolean setCategoriesLoaded(CommunityDiscoverFragment discoverFragment, boolean b) {
        discoverFragment.categoriesLoaded = b;
        return b;
    }

    public static boolean setJoinedGroupsLoaded(CommunityDiscoverFragment discoverFragment, boolean b) {
        discoverFragment.joinedGroupsLoaded = b;
        return b;
    }

    public static GroupStatus setGroupStatus(
            CommunityDiscoverFragment discoverFragment,
            GroupStatus groupStatus) {
        discoverFragment.groupStatus = groupStatus;
        return groupStatus;
    }

    /**
     * Null before the fragment's first onViewCreated.
     */
    public static DiscoverAdapter getAdapter2(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.adapter;
    }

    public static CommunityGroupsRecommendedController getRecommendedGroupsController(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.recommendedGroupsController;
    }

    public static String getGroupIdExtraName() {
        return EXTRA_GROUP_ID;
    }

    public static BasicPageLoadHelper getBasicPageLoadHelper(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.pageLoadHelper;
    }

    public static String getClassName() {
        return CLASS_NAME9;
    }

    /**
     * getCachedUserData and getUserDataCache both return the same getCached() result.
     */
    public static UserDataCache getCachedUserData(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.getCached();
    }

    public static boolean isNetworkOnline(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.isOnline();
    }

    public static void onGroupEntryClick(CommunityDiscoverFragment discoverFragment, View itemView, Group group) {
        discoverFragment.openGroup(itemView, group);
    }

    public static String getPendingItemExtraName() {
        return EXTRA_PENDING_ITEM;
    }

    /**
     * Forwards to onPopularGroupsLoaded, which sets the flag from the feed size and refreshes the
     * placeholder.
     */
    public static void notifyPopularGroupsLoaded(
        CommunityDiscoverFragment discoverFragment,
        ProgressAdapter<Group> adapter) {
        discoverFragment.onPopularGroupsLoaded(adapter);
    }

    /**
     * Recomputes the no-internet placeholder from the current flags and network state.
     */
    public static void refreshPlaceholder(CommunityDiscoverFragment discoverFragment) {
        discoverFragment.updateNoInternetPlaceholder();
    }

    public static void joinGroupOf(CommunityDiscoverFragment discoverFragment, Group group) {
        discoverFragment.joinGroup(group);
    }

    /**
     * Forwards to handleLoadError, which drops the error after detachment.
     */
    public static void reportLoadError(
        CommunityDiscoverFragment discoverFragment,
        ProgressAdapter<Group> adapter,
        Loader<LoaderResponse<FeedPage<Group>>> loader,
        LoaderResponse<FeedPage<Group>> data,
        BasicPageLoadHelper helper) {
        discoverFragment.handleLoadError(adapter, loader, data, helper);
    }

    /**
     * requestAuthPromptFor and requestAuthPromptForGroup both call requestAuthPrompt with the
     * given request code and extras.
     */
    public static void requestAuthPromptFor(
        CommunityDiscoverFragment discoverFragment,
        int requestDiscover,
        Bundle extras) {
        discoverFragment.requestAuthPrompt(requestDiscover, extras);
    }

    public static CommunityPopularGroupsController getPopularGroupsController(
        CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.popularGroupsController;
    }

    public static void notifyRecommendedGroupsLoaded(
        CommunityDiscoverFragment discoverFragment,
        ProgressAdapter<Group> adapter) {
        discoverFragment.onRecommendedGroupsLoaded(adapter);
    }

    public static UserDataCache getUserDataCache(CommunityDiscoverFragment discoverFragment) {
        return discoverFragment.getCached();
    }

    public static void requestAuthPromptForGroup(
        CommunityDiscoverFragment discoverFragment,
        int requestGroup,
        Bundle extras) {
        discoverFragment.requestAuthPrompt(requestGroup, extras);
    }
}
