/*
 * Shows a signed-in user's bookmarked community topics next to a feed of their recent community
 * activity, and lets them remove or re-add bookmarks, with an undo action after a removal. Two
 * page-load helpers run side by side. The base class's helper calls this fragment's onLoad, which
 * builds an account-and-page bundle for GetCommunityUserActivityTopicsLoader. pageLoadHelper2
 * calls BookmarksFeedCallback.onLoad, which runs loader 7 (BookmarkedTopicsLoader) keyed by the
 * local user id. Loader 8 fetches a TopicStatus that toggleBookmark reads to flip a topic. Sign-in
 * is checked again on every load, on resume and on account change, and snackbars follow the
 * fragment's menu visibility.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.commands.CommunityTopicsActionCommand;
import com.zennezo.content.loaders.BookmarkedTopicsLoader;
import com.zennezo.content.loaders.GetCommunityUserActivityTopicsLoader;
import com.zennezo.content.loaders.TopicStatus;
import com.zennezo.content.loaders.TopicStatusLoader;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.adapter.MyBookmarksTopicAdapter;
import com.zennezo.ui.adapter.OnEmptyViewClickListener;
import com.zennezo.ui.adapter.viewholder.ButtonViewHolder;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.ui.fragment.discover.CreateAccountClickListener;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UriOpenHelper;
import com.zennezo.utils.network.NetworkStateChangeManager;
import com.zennezo.utils.network.NetworkUtils;
import com.qualalia.view.R;

import java.util.Collections;
import java.util.List;

public class CommunityMyBookmarksFragment extends CommunityListFragment<Topic, MyBookmarksTopicAdapter> {
    public static class SnackbarDismissCallback extends WeakSnackbarCallback<CommunityMyBookmarksFragment> {
        public SnackbarDismissCallback(CommunityMyBookmarksFragment fragment) {
            super(fragment);
        }

        /**
         * Clears activeSnackbar only when the dismissed bar is the one still stored, so a newer
         * snackbar set by showSnackbar is not lost when an older one closes.
         */
        @Override
        public void onDismissed(CustomSnackbar snackbar,
                                int event,
                                @NonNull CommunityMyBookmarksFragment fragment) {
            if (fragment.activeSnackbar == snackbar) {
                fragment.activeSnackbar = null;
            }
        }
    }

    /**
     * Adapts the adapter's bookmarks section to both the load-helper callback and the paged-feed
     * interface, so pageLoadHelper2 and the feed loader callbacks share one object; the page
     * argument of onLoad is ignored because loader 7 loads the whole list.
     */
    public class BookmarksFeedCallback implements BasicPageLoadHelper.Callback, PagedFeedAdapter<Topic> {
        public final MyBookmarksTopicAdapter adapter;

        public BookmarksFeedCallback(@NonNull MyBookmarksTopicAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onLoad(int page) {
            boolean result = false;
            // Without a host the fragment is detached, so no loader is started and false is
            // returned.
            if (getHost() != null) {
                final UserDataCache cached = getCached();
                if (cached.isAuthorized()) {
                    getAdapter().setCreateAccount(false);
                    final Bundle args = createUserBundle(cached);
                    final LoaderManager lm = LoaderManager.getInstance(CommunityMyBookmarksFragment.this);
                    // Loader 7 loads the bookmarked topics
                    if (adapter.getBookmarksFeed().totalPages() == 0) {
                        // initLoader reuses an existing loader 7 and its result while the feed
                        // holds no pages; once pages exist, restartLoader forces a fresh query,
                        // for example on the reload after reset in onAccountChanged.
                        lm.initLoader(7, args, feedLoaderCallbacks);
                    } else {
                        lm.restartLoader(7, args, feedLoaderCallbacks);
                    }
                    result = true;
                } else {
                    getAdapter().setCreateAccount(true);
                    // Signed-out users get an empty bookmarks section alongside the create-account
                    // view.
                    setEmptyPage();
                }
            }
            return result;
        }

        @Override
        public void setPages(@Nullable List<FeedPage<Topic>> pages) {
            // A null list is treated as empty; otherwise pages are appended in order through
            // addPage.
            final Iterable<FeedPage<Topic>> list = pages != null ? pages : Collections.emptyList();
            for (FeedPage<Topic> p : list) {
                addPage(p);
            }
        }

        @Override
        public void addPage(@Nullable FeedPage<Topic> page) {
            adapter.addBookmarksPage(page);
        }

        @NonNull
        @Override
        public MergedFeed<Topic> getFeed() {
            return adapter.getBookmarksFeed();
        }

        @Override
        public void setFeed(MergedFeed<Topic> feed) {
            // The merged feed belongs to the adapter and can only grow through addPage, so
            // replacing it throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public void setEmptyPage() {
            adapter.setBookmarksEmptyPage();
        }
    }

    public static final String FRAGMENT_TAG = CommunityMyBookmarksFragment.class.getName();

    /**
     * Built from the class name so the key is unique to this fragment; createPageBundle writes it
     * and onCreateLoader reads it back.
     */
    public static final String PAGE_ARG_KEY = CommunityMyBookmarksFragment.FRAGMENT_TAG + ".PAGE";

    public LocalBroadcastManager localBroadcastManager;
    public NetworkStateChangeManager.Receiver networkReceiver;

    /**
     * Last snackbar passed to showSnackbar; setMenuVisibility shows or hides it, and
     * SnackbarDismissCallback clears it once it is dismissed.
     */
    public CustomSnackbar activeSnackbar;
    /**
     * Latest removal snackbar with an undo action; it is dropped when the fragment is hidden, so
     * undo is not offered later.
     */
    public CustomSnackbar undoSnackbar;
    public SharedPreferences preferences;

    /**
     * Helper for the bookmarks section, created in onViewCreated; it is null before then, which
     * onAccountChanged checks.
     */
    public BasicPageLoadHelper pageLoadHelper2;
    /**
     * Assigned in onViewCreated and handed to loader 7 by BookmarksFeedCallback.onLoad, so loads
     * must not start before it is set.
     */
    public LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Topic>>> feedLoaderCallbacks;

    /**
     * Null until loader 8 delivers a status, or until it is set to EMPTY for a signed-out user;
     * toggleBookmark does nothing while it is null.
     */
    public TopicStatus bookmarkStatus;

    public final EntryClickListener<Topic> entryClickListener = this::onTopicClick;

    public final OnEmptyViewClickListener emptyViewClickListener = new OnEmptyViewClickListener() {
        @Override
        public void onEmptyViewClick(View v, int viewType) {
            // 7 is the recent activity info card
            if (viewType == 7) {
                // Persisting false keeps the card hidden on later views, because onAdapterCreated
                // reads the same key with a default of true.
                preferences.edit().putBoolean("cra_enabled", false).apply();
                MyBookmarksTopicAdapter adapter = getAdapter();
                adapter.setRecentActivityInfoCardEnabled(false);
                adapter.notifyFeedChanged();
            }
        }
    };

    public final CreateAccountClickListener createAccountClickListener = this::requestLogin;

    public final EntryOverflowMenuClickListener<Topic> overflowMenuClickListener = this::onOverflowMenuClick;

    public final ButtonViewHolder.Callback viewAllActivityClickListener = this::onViewAllActivityClick;

    /**
     * Registered for ACTION_COMMUNITY_OPERATION_FAILED from onResume to onPause; BOOKMARK-type
     * failures are shown through showErrorSnackbar.
     */
    public final BroadcastReceiver errorReceiver = new CommunityErrorBroadcastReceiver(CommunityErrorBroadcastReceiver.PageType.BOOKMARK,
            this::showErrorSnackbar);

    public final LoaderManager.LoaderCallbacks<LoaderResponse<TopicStatus>> bookmarkStatusLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<TopicStatus>>() {
                @Override
                public Loader<LoaderResponse<TopicStatus>> onCreateLoader(int id, Bundle args) {
                    Loader<LoaderResponse<TopicStatus>> result = null;
                    // Loader 8 loads the bookmark status
                    if (id == 8) {
                        final Context context = requireContext();
                        // The id comes from createUserIdBundle, under the same key that
                        // createUserBundle uses.
                        result = new TopicStatusLoader(context, args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID));
                    }
                    return result;
                }

                @Override
                public void onLoadFinished(@NonNull Loader<LoaderResponse<TopicStatus>> loader,
                                           LoaderResponse<TopicStatus> response) {
                    if (loader.getId() == 8) {
                        // getData may be null, which setBookmarkStatus accepts and which turns
                        // toggling off.
                        setBookmarkStatus(response.getData());
                    }
                }

                @Override
                public void onLoaderReset(@NonNull Loader<LoaderResponse<TopicStatus>> loader) {
                    // Do nothing
                }
            };

    /**
     * The field is updated even when the adapter does not exist yet; the adapter only receives the
     * status if it is present.
     */
    public final void setBookmarkStatus(@Nullable TopicStatus bookmarkStatus) {
        this.bookmarkStatus = bookmarkStatus;
        final MyBookmarksTopicAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setBookmarkStatus(bookmarkStatus);
        }
    }

    private void onTopicClick(View view, Topic topic) {
        final Context context = view.getContext();
        // The link opens first; tracking afterwards depends on the row's view type, and a view no
        // longer in the list yields a null holder and no tracking.
        openTopicLink(context, topic);
        final RecyclerView r = getRecyclerView();
        RecyclerView.ViewHolder holder = r.findContainingViewHolder(view);
        if (holder != null) {
            int layoutViewType = holder.getItemViewType();
            switch (layoutViewType) {
                // 2 is a recent activity item
                case 2:
                    trackRecentActivityTap(topic);
                    break;
            }
        }
    }

    public final void trackRecentActivityTap(Topic topic) {
        getTrackingManager().trackRecentDiscussionActivityTap("My_bookmarks", topic.getGroupTitle(),
                topic.getTitle(), topic.isArchived());
    }

    private void onViewAllActivityClick(View view, int position) {
        trackViewAllRecentActivity();
        final Context context = view.getContext();
        final Intent intent = new Intent(context, CommunityActivity.class);
        final Bundle args = new Bundle();
        // CommunityActivity fills the extras that make it open on the recent-activity list.
        CommunityActivity.prepareRecentActivityArgs(args, context);
        intent.putExtras(args);
        startActivity(intent);
    }

    public final void trackViewAllRecentActivity() {
        getTrackingManager().trackRecentDiscussionActivityViewAll();
    }

    /**
     * createUserBundle and createUserIdBundle write the same key, so loaders 7 and 8 read the user
     * id in the same way.
     */
    public static Bundle createUserBundle(@NonNull UserDataCache cache) {
        Bundle args = new Bundle(1);
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, cache.getLocalUserId());
        return args;
    }

    public static Bundle createUserIdBundle(long localUserId) {
        Bundle args = new Bundle(1);
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, localUserId);
        return args;
    }

    /**
     * Carries the account and page number that onCreateLoader reads for the activity-feed loader.
     */
    public static Bundle createPageBundle(@NonNull UserDataCache cache, int page) {
        Bundle args = new Bundle(1);
        args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cache.getAccount());
        args.putInt(PAGE_ARG_KEY, page);
        return args;
    }


    public static CommunityMyBookmarksFragment getInstance() {
        return new CommunityMyBookmarksFragment();
    }

    public void openTopicLink(@NonNull Context context, @NonNull Topic topic) {
        final Intent intent = UriOpenHelper.getInstance()
                .uri(topic.getLink())
                .trackingProvider(this)
                .build(context);
        // The helper may build no intent for a link, in which case nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void onNetworkStateChanged(boolean connected) {
        getAdapter().setInternetConnected(connected);
    }

    public final void initNetworkReceiver() {
        // Created in onViewCreated, registered in onStart and unregistered in onStop.
        networkReceiver = NetworkStateChangeManager.newReceiver(this::onNetworkStateChanged);
    }

    private void requestLogin() {
        requestAuthPrompt(2, null);
    }

    private void onOverflowMenuClick(View view, Topic topic) {
        toggleBookmark(topic);
    }

    public void toggleBookmark(Topic topic) {
        if (bookmarkStatus != null) {
            // Flips the current state: a topic that is bookmarked goes to
            // setTopicBookmarked(topic, false), which removes it and offers undo.
            final boolean bookmarked = !bookmarkStatus.isBookmarked(topic);
            setTopicBookmarked(topic, bookmarked);
        }
    }

    public final void trackBookmarkAdded(Topic topic) {
        getTrackingManager().trackBookmarkDiscussion("My_bookmarks", topic.getGroupTitle(),
                topic.getTitle(), topic.isArchived());
    }

    public final void trackBookmarkRemoved(Topic topic) {
        getTrackingManager().trackRemoveBookmarkDiscussion("My_bookmarks", topic.getGroupTitle(),
                topic.getTitle(), topic.isArchived());
    }

    /**
     * Submits the add or remove command with no result callback, tracks it, and shows a
     * confirmation. These snackbars are shown directly rather than through showSnackbar, so they
     * never become activeSnackbar. A signed-out user only gets the create-account view, and
     * nothing is sent.
     */
    public final void setTopicBookmarked(Topic topic, boolean bookmarked) {
        UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            getAdapter().setCreateAccount(false);
            final Account account = cached.getAccount();
            if (bookmarked) {
                CommunityTopicsActionCommand.addBookmark(account, topic).submit(requireContext(), null);
                trackBookmarkAdded(topic);
            } else {
                CommunityTopicsActionCommand.removeBookmark(account, topic).submit(requireContext(), null);
                trackBookmarkRemoved(topic);
            }

            // Create & show confirmation snackbar, with undo on removal.
            final View view = getSnackbarInflationView();
            final CustomSnackbar snackbar;
            if (bookmarked) {
                snackbar = SnackbarUtil.make(view, R.string.topic_bookmark_add_complete,
                        BaseTransientBottomBar.LENGTH_SHORT, R.color.secondary2_5);
            } else {
                // A removal gets the long duration and an undo action, and only this case is
                // stored in undoSnackbar.
                snackbar = SnackbarUtil.makeWithAction(view, R.string.topic_bookmark_remove_complete,
                        BaseTransientBottomBar.LENGTH_LONG, R.color.neutral2_5, R.string.topic_bookmark_remove_undo,
                        new UndoBookmarkRemovalListener(this, topic));
                undoSnackbar = snackbar;
            }
            snackbar.show();
        } else {
            getAdapter().setCreateAccount(true);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showErrorSnackbar(@StringRes int messageRes) {
        // Without a view there is nothing to anchor the snackbar to, so the error is dropped.
        final View view = getView();
        if (view != null) {
            final CustomSnackbar snackbar = SnackbarUtil.make(view, messageRes, BaseTransientBottomBar.LENGTH_LONG,
                    R.color.secondary4_5);
            showSnackbar(snackbar);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showSnackbar(@NonNull CustomSnackbar snackbar) {
        // The snackbar is shown right away only while the menu is visible; otherwise it waits in
        // activeSnackbar until setMenuVisibility(true) shows it.
        activeSnackbar = null;
        snackbar.addCallback(new SnackbarDismissCallback(this));
        if (isMenuVisible()) {
            snackbar.show();
        }
        activeSnackbar = snackbar;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Nullable
    @Override
    public String getTrackingScreen() {
        return "My_bookmarks";
    }

    @Nullable
    @Override
    public String getTrackingSection() {
        return "Community";
    }

    public final boolean isNetworkOnline() {
        return NetworkUtils.isOnline(requireContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = requireContext();
        // Must be set here, before onAdapterCreated reads the info-card flag.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        // Caps each item at the feed_content_max_width dimension.
        recyclerView.addItemDecoration(new MaxWidthDecoration(getResources()
                .getDimensionPixelSize(R.dimen.feed_content_max_width)));
    }

    @NonNull
    @Override
    public BasicPageLoadHelper onCreatePageLoader(@NonNull RecyclerView recyclerView,
                                                  @NonNull View emptyView,
                                                  @NonNull BasicPageLoadHelper.Callback callback) {
        // A helper without pagination that drives this fragment's own onLoad for the activity
        // feed.
        return BasicPageLoadHelper.getNoPaginationInstance(recyclerView, null, callback);
    }

    @NonNull
    @Override
    public MyBookmarksTopicAdapter onCreateAdapter(@NonNull Context context) {
        return new MyBookmarksTopicAdapter(context);
    }

    @Override
    public void onAdapterCreated(@NonNull MyBookmarksTopicAdapter adapter) {
        super.onAdapterCreated(adapter);
        adapter.setEntryClickListener(entryClickListener);
        adapter.setEmptyViewClickListener(emptyViewClickListener);
        adapter.setCreateAccountClickListener(createAccountClickListener);
        adapter.setOverflowMenuClickListener(overflowMenuClickListener);
        // The recent-activity card stays enabled until the user dismisses it through
        // emptyViewClickListener.
        adapter.setRecentActivityInfoCardEnabled(preferences.getBoolean("cra_enabled", true));
        adapter.setViewAllRecentActivityClickListener(viewAllActivityClickListener);
        adapter.setInternetConnected(isNetworkOnline());
    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkStateChangeManager.register(requireActivity(), networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Connectivity is refreshed here because changes while stopped are not received once
        // networkReceiver is unregistered.
        getAdapter().setInternetConnected(isNetworkOnline());
        if (getCached().isAuthorized()) {
            getAdapter().setCreateAccount(false);
            // Only the base helper reloads on resume; the bookmarks helper loads in onViewCreated
            // and onAccountChanged.
            getPageLoadHelper().load();
        } else {
            getAdapter().setCreateAccount(true);
        }

        if (isScreenTrackable()) {
            // Screen tracking is skipped when the last Snowplow screen already carries the fixed
            // id compared here.
            if ((getTrackingManager().getLastSnowplowScreen() == null) || (!getTrackingManager().
                    getLastSnowplowScreen().getId().equals("4eed9f98f2a4444abb5d81fd154e4044"))) {
                trackSnowplowBookmarks();
            }
        }

        // localBroadcastManager is assigned in onViewCreated, which runs before onResume; this
        // registration is paired with the unregister in onPause.
        localBroadcastManager.registerReceiver(errorReceiver,
                new IntentFilter(ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED));
    }

    public final void trackSnowplowBookmarks() {
        getTrackingManager().trackScreenSnowPlowBookmarks(getTrackingSection());
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Hiding the menu dismisses the active snackbar but keeps it stored, so becoming visible
        // again shows it anew.
        super.setMenuVisibility(menuVisible);
        if (activeSnackbar != null) {
            if (menuVisible) {
                if (!activeSnackbar.isShownOrQueued()) {
                    activeSnackbar.show();
                }
            } else {
                if (activeSnackbar.isShownOrQueued()) {
                    activeSnackbar.dismiss();
                }
            }
        }
        // The undo bar is dismissed and forgotten when the menu is hidden, and it is never
        // restored.
        if (!menuVisible && (undoSnackbar != null)) {
            undoSnackbar.dismiss();
            undoSnackbar = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        localBroadcastManager.unregisterReceiver(errorReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkStateChangeManager.unregister(requireActivity(), networkReceiver);
    }

    /**
     * Called by the base helper; a signed-in user gets a bundle for the requested page, while a
     * signed-out user gets the create-account view and an empty main section.
     */
    @Override
    public boolean onLoad(int page) {
        boolean result = false;
        if (getHost() != null) {
            final UserDataCache cached = getCached();
            if (cached.isAuthorized()) {
                getAdapter().setCreateAccount(false);
                final Bundle args = createPageBundle(cached, page);
                result = loadPage(args);
            } else {
                getAdapter().setCreateAccount(true);
                getAdapter().setEmptyPage();
            }
        }
        return result;
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(int id, Bundle args) {
        // Builds the activity-feed loader from the account and page written by createPageBundle.
        return new GetCommunityUserActivityTopicsLoader(requireContext(),
                (Account) args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT), args.getInt(PAGE_ARG_KEY));
    }

    @Override
    public void onTrackPage() {
        getTrackingManager().trackScreenMyBookmarks(getActivity(), getTrackingSection());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final BookmarksFeedCallback callback = new BookmarksFeedCallback(getAdapter());
        // The same callback fills both roles of the helper, and saved state is restored before the
        // first load.
        pageLoadHelper2 = BasicPageLoadHelper.getInstance(callback, null, callback);
        pageLoadHelper2.onRestoreState(savedInstanceState);

        feedLoaderCallbacks = new CommunityFeedLoaderCallbacks<Topic, BookmarksFeedCallback>(this, callback) {
            @Override
            public void onFeed(@NonNull BookmarksFeedCallback callback,
                               @NonNull Loader<LoaderResponse<FeedPage<Topic>>> loader,
                               @NonNull LoaderResponse<FeedPage<Topic>> response,
                               @Nullable FeedPage<Topic> data) {
                // A null or empty page becomes the bookmarks empty page instead of being added.
                if ((data != null) && (data.size() > 0)) {
                    super.onFeed(callback, loader, response, data);
                } else {
                    callback.setEmptyPage();
                }
            }

            @Override
            public void onLoadFinished(@NonNull Loader<LoaderResponse<FeedPage<Topic>>> loader,
                                       LoaderResponse<FeedPage<Topic>> response) {
                super.onLoadFinished(loader, response);
                final LinearLayoutManager layoutManager = CommunityMyBookmarksFragment.this.getLayoutManager();
                // When the first item is fully visible after the update, the list is anchored back
                // at position 0.
                if ((layoutManager != null) && (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                    layoutManager.scrollToPosition(0);
                }
            }

            @Override
            public BasicPageLoadHelper getPageLoadHelper(Loader<LoaderResponse<FeedPage<Topic>>> loader) {
                // Routes results to pageLoadHelper2 rather than the base class's helper.
                return pageLoadHelper2;
            }

            @NonNull
            @Override
            public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(@NonNull Context context, int id,
                                                                          Bundle args) {
                // Reads the user id that createUserBundle put in the bundle passed by
                // BookmarksFeedCallback.onLoad.
                return new BookmarkedTopicsLoader(context, args.getLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID));
            }

            @Override
            public void onError(@NonNull Loader<LoaderResponse<FeedPage<Topic>>> loader,
                                @NonNull LoaderResponse<FeedPage<Topic>> response) {
                CommunityMyBookmarksFragment.this.showError(loader.getId(), response);
            }
        };

        initNetworkReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(requireContext());

        // Runs after feedLoaderCallbacks is assigned, because BookmarksFeedCallback.onLoad passes
        // it to the LoaderManager.
        pageLoadHelper2.load();
        final LoaderManager lm = LoaderManager.getInstance(this);
        final UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            getAdapter().setCreateAccount(false);
            lm.initLoader(8,
                    createUserIdBundle(cached.getLocalUserId()),
                    bookmarkStatusLoaderCallbacks);
        } else {
            getAdapter().setCreateAccount(true);
            // A signed-out user gets EMPTY rather than null, so the adapter still receives a
            // status.
            setBookmarkStatus(TopicStatus.EMPTY);
        }
    }

    /**
     * When signed in, both helpers are reset and reloaded, and loader 8 restarts for the new user
     * id. When signed out, loaders 159, 7 and 8 are destroyed and both sections are emptied.
     */
    @Override
    public void onAccountChanged(@NonNull AccountInfo info,
                                 @NonNull UserDataCache cache) {
        if (getHost() != null) {
            if (cache.isAuthorized()) {
                getAdapter().setCreateAccount(false);
                BasicPageLoadHelper helper = getPageLoadHelper();
                if (helper != null) {
                    // reset before load so pages left from the previous account are not mixed with
                    // the new ones.
                    helper.reset();
                    helper.load();
                }
                if (pageLoadHelper2 != null) {
                    pageLoadHelper2.reset();
                    pageLoadHelper2.load();
                }
                final LoaderManager lm = LoaderManager.getInstance(this);
                // restartLoader rather than initLoader, so the status is fetched again for the new
                // user instead of reusing the old result.
                lm.restartLoader(8,
                        createUserIdBundle(cache.getLocalUserId()),
                        bookmarkStatusLoaderCallbacks);
            } else {
                getAdapter().setCreateAccount(true);
                // discard all loaders
                final LoaderManager lm = LoaderManager.getInstance(this);
                LoaderUtils.destroyLoader(lm, 159);
                LoaderUtils.destroyLoader(lm, 7);
                LoaderUtils.destroyLoader(lm, 8);
                MyBookmarksTopicAdapter adapter = getAdapter();
                if (adapter != null) {
                    adapter.setEmptyPage();
                    adapter.setBookmarksEmptyPage();
                }
            }
        }
    }

    /**
     * Re-adds the topic whose removal the snackbar confirmed; the fragment is held through
     * WeakSnackbarActionClickListener.
     */
    public static class UndoBookmarkRemovalListener extends WeakSnackbarActionClickListener<CommunityMyBookmarksFragment> {
        public final Topic topic;

        public UndoBookmarkRemovalListener(@NonNull CommunityMyBookmarksFragment fragment,
                                           @NonNull Topic topic) {
            super(fragment);
            this.topic = topic;
        }

        @Override
        public void onClick(View view, @NonNull CommunityMyBookmarksFragment fragment) {
            if (fragment.getHost() != null) {
                // The host check stops a command from being sent after the fragment has detached;
                // re-adding goes through the usual path, so it is tracked and shows the add
                // confirmation.
                fragment.setTopicBookmarked(topic, true);
            }
        }
    }
}
