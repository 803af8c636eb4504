/*
 * Shows a paged list of community topics from the user's recent activity and lets the user open a
 * topic or toggle its bookmark from the overflow menu. Page loading runs through the base class:
 * onLoad packs the account and page number into a Bundle for loadPage, and onCreateLoader turns
 * that Bundle back into a GetCommunityUserActivityTopicsLoader. A second loader (id 160) fetches
 * bookmark state. dispatchBookmarkStatus keeps that state in a field and passes it to the adapter,
 * and toggleBookmark does nothing until it has arrived. Bookmark changes are submitted as commands
 * and confirmed with snackbars whose visibility follows setMenuVisibility, while failure
 * broadcasts are only received between onResume and onPause.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zennezo.ZenneZoConfig;
import com.zennezo.auth.AccountInfo;
import com.zennezo.content.commands.CommunityTopicsActionCommand;
import com.zennezo.content.loaders.GetCommunityUserActivityTopicsLoader;
import com.zennezo.content.loaders.TopicStatus;
import com.zennezo.content.loaders.TopicStatusLoader;
import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.Topic;
import com.zennezo.content.model.community.UserDataCache;
import com.zennezo.ui.CommunityActivity;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.WeakSnackbarCallback;
import com.zennezo.ui.adapter.EntryClickListener;
import com.zennezo.ui.adapter.EntryOverflowMenuClickListener;
import com.zennezo.ui.adapter.UserRecentActivityAdapter;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.decoration.MaxWidthDecoration;
import com.zennezo.utils.FragmentUtils;
import com.zennezo.utils.LoaderResponse;
import com.qualalia.view.R;

public class CommunityUserRecentActivityAllFragment
        extends CommunityListFragment<Topic, UserRecentActivityAdapter> {

    public static final String TAG = FragmentUtils.getTag(CommunityUserRecentActivityAllFragment.class);

    /**
     * Bundle key for the page number that onLoad writes and onCreateLoader reads back; it is
     * derived from TAG so it is specific to this fragment.
     */
    public static final String PAGE_EXTRA_KEY = TAG.concat(".PAGE");

    /**
     * Assigned in onViewCreated, which runs before onResume and onPause, the two methods that
     * register and unregister the receiver with it.
     */
    public LocalBroadcastManager localBroadcastManager;

    /**
     * Turns community-operation failure broadcasts into a string resource passed to showMessage;
     * it is only registered while the fragment is resumed.
     */
    public final BroadcastReceiver operationFailedReceiver = new CommunityErrorBroadcastReceiver(
            CommunityErrorBroadcastReceiver.PageType.BOOKMARK, this::showMessage);

    /**
     * Undo action for the remove-bookmark snackbar. The base class hands the fragment to onClick,
     * which re-adds the topic's bookmark through updateBookmark, so an undo also tracks an add and
     * shows the add-complete snackbar.
     */
    public static class UndoBookmarkClickListener
            extends WeakSnackbarActionClickListener<CommunityUserRecentActivityAllFragment> {
        public final Topic topic;

        public UndoBookmarkClickListener(@NonNull CommunityUserRecentActivityAllFragment fragment,
                                         @NonNull Topic topic) {
            super(fragment);
            this.topic = topic;
        }

        @Override
        public void onClick(View view, @NonNull CommunityUserRecentActivityAllFragment fragment) {
            // A null host means the fragment is no longer attached, so nothing is submitted and no
            // snackbar is built without a context.
            if (fragment.getHost() != null) {
                fragment.updateBookmark(topic, true);
            }
        }
    }

    /**
     * Clears visibleSnackbar only if the dismissed snackbar is still the tracked one, so
     * dismissing an older snackbar does not drop a newer one.
     */
    public static class SnackbarDismissCallback
            extends WeakSnackbarCallback<CommunityUserRecentActivityAllFragment> {

        public SnackbarDismissCallback(CommunityUserRecentActivityAllFragment fragment) {
            super(fragment);
        }

        @Override
        public void onDismissed(CustomSnackbar snackbar, int dismissReason,
                                @NonNull CommunityUserRecentActivityAllFragment fragment) {
            if (fragment.visibleSnackbar == snackbar) {
                fragment.visibleSnackbar = null;
            }
        }
    }

    /**
     * Null until the bookmark status loader delivers; while null, overflow taps are ignored.
     */
    public TopicStatus bookmarkStatus;
    /**
     * Message snackbar from showTrackedSnackbar; setMenuVisibility shows or hides it as the page's
     * visibility changes.
     */
    public CustomSnackbar visibleSnackbar;
    /**
     * Last remove-bookmark snackbar, kept so its undo action can be withdrawn when the page is
     * hidden.
     */
    public CustomSnackbar undoSnackbar;

    public final EntryClickListener<Topic> entryClickListener =
            this::onTopicClick;

    private void onTopicClick(View view, Topic entry) {
        openTopic(view.getContext(), entry);
        trackTopicTap(entry);
    }

    public final EntryOverflowMenuClickListener<Topic> overflowMenuClickListener =
            this::onTopicOverflowClick;

    private void onTopicOverflowClick(View view, Topic entry) {
        toggleBookmark(entry);
    }

    public final LoaderManager.LoaderCallbacks<LoaderResponse<TopicStatus>> bookmarkStatusLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LoaderResponse<TopicStatus>>() {
                @Override
                public Loader<LoaderResponse<TopicStatus>> onCreateLoader(int id,
                                                                          Bundle args) {
                    // Any id other than 160 yields a null loader.
                    Loader<LoaderResponse<TopicStatus>> loader = null;
                    // 160 is the bookmark status loader id
                    if (id == 160) {
                        // Reads the user id that buildArguments stored under the same key.
                        long userLocalId = args.getLong(
                                ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID);
                        loader = new TopicStatusLoader(requireContext(), userLocalId);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<LoaderResponse<TopicStatus>> loader,
                                           LoaderResponse<TopicStatus> response) {
                    if (loader.getId() == 160) {
                        // The data may be null, and dispatchBookmarkStatus accepts null.
                        dispatchBookmarkStatus(response.getData());
                    }
                }

                @Override
                public void onLoaderReset(Loader<LoaderResponse<TopicStatus>> loader) {
                    // no-op
                }
            };

    /**
     * Builds the bookmark status loader's arguments, sized for its single entry.
     */
    public static Bundle buildArguments(long userLocalId) {
        Bundle args = new Bundle(1);
        args.putLong(ZenneZoConfig.Intent.EXTRA_USER_LOCAL_ID, userLocalId);
        return args;
    }

    /**
     * The field is always updated, but the adapter only if it already exists.
     */
    public final void dispatchBookmarkStatus(@Nullable TopicStatus status) {
        this.bookmarkStatus = status;
        UserRecentActivityAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setBookmarkStatus(status);
        }
    }

    public final void openTopic(@NonNull Context context, @NonNull Topic topic) {
        startActivity(CommunityActivity.createIntent(context, topic.getLink()));
    }

    /**
     * For example, if the topic is already bookmarked, createBookmark is false, so the bookmark is
     * removed and the undo snackbar appears.
     */
    public final void toggleBookmark(Topic topic) {
        TopicStatus bookmarkStatus = this.bookmarkStatus;
        if (bookmarkStatus != null) {
            boolean createBookmark = !bookmarkStatus.isBookmarked(topic);
            updateBookmark(topic, createBookmark);
        }
    }

    /**
     * Does nothing at all when the cached user is not authorized, so no command, tracking event or
     * snackbar. The add snackbar is short and has no action. The remove snackbar is long, carries
     * Undo, and is remembered in undoSnackbar. Both are shown directly rather than through
     * showTrackedSnackbar, so setMenuVisibility never re-shows them.
     */
    public final void updateBookmark(Topic topic, boolean createBookmark) {
        UserDataCache cached = getCached();
        if (cached.isAuthorized()) {
            Account account = cached.getAccount();
            if (createBookmark) {
                CommunityTopicsActionCommand
                        .addBookmark(account, topic)
                        .submit(getContext(), null);
                trackBookmarkAdded(topic);
            }
            else {
                CommunityTopicsActionCommand
                        .removeBookmark(account, topic)
                        .submit(getContext(), null);
                trackBookmarkRemoved(topic);
            }
            View anchorView = getSnackbarInflationView();
            CustomSnackbar snackbar;
            if (createBookmark) {
                snackbar = SnackbarUtil.make(anchorView,
                        R.string.topic_bookmark_add_complete,
                        Snackbar.LENGTH_SHORT,
                        R.color.secondary2_5);
            }
            else {
                snackbar = SnackbarUtil.makeWithAction(anchorView,
                        R.string.topic_bookmark_remove_complete,
                        Snackbar.LENGTH_LONG,
                        R.color.neutral2_5,
                        R.string.topic_bookmark_remove_undo,
                        new UndoBookmarkClickListener(this, topic));
                undoSnackbar = snackbar;
            }
            snackbar.show();
        }
    }

    /**
     * Silently drops the message when there is no view to anchor the snackbar.
     */
    public final void showMessage(@StringRes int message) {
        View v = getView();
        if (v != null) {
            CustomSnackbar snackbar =
                    SnackbarUtil.make(v,
                            message,
                            Snackbar.LENGTH_LONG,
                            R.color.secondary4_5);
            showTrackedSnackbar(snackbar);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void showTrackedSnackbar(@NonNull CustomSnackbar snackbar) {
        // The snackbar is shown right away only if the page is visible. Otherwise it is just
        // stored, and setMenuVisibility(true) shows it later.
        visibleSnackbar = null;
        snackbar.addCallback(new SnackbarDismissCallback(this));
        if (isMenuVisible()) {
            snackbar.show();
        }
        visibleSnackbar = snackbar;
    }

    @Override
    public boolean onLoad(int page) {
        // When the fragment is attached, the account and page go into a two-entry Bundle and
        // loadPage's result is returned. When it is detached, the adapter is given an empty page
        // and false is returned.
        if (getHost() != null) {
            UserDataCache cached = getCached();
            Bundle args = new Bundle(2);
            args.putParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT, cached.getAccount());
            args.putInt(PAGE_EXTRA_KEY, page);
            return loadPage(args);
        }
        else {
            getAdapter().setEmptyPage();
            return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so failures are not shown while the fragment is
        // paused.
        localBroadcastManager.unregisterReceiver(operationFailedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter =
                new IntentFilter(ZenneZoConfig.Intent.ACTION_COMMUNITY_OPERATION_FAILED);
        localBroadcastManager.registerReceiver(operationFailedReceiver, filter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before onResume, which registers the receiver with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        UserDataCache cached = getCached();
        // Only an authorized user triggers the first page load and the bookmark loader. Otherwise
        // the list stays unloaded until onAccountChanged sees an authorized user.
        if (cached.isAuthorized()) {
            getPageLoadHelper().load();
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // initLoader keeps an existing loader with this id rather than starting a new one.
            loaderManager.initLoader(160,
                    buildArguments(cached.getLocalUserId()),
                    bookmarkStatusLoaderCallbacks);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Hiding the page dismisses and forgets the undo snackbar. The tracked message snackbar is
        // only dismissed and is kept so that it can be shown again when the page is visible.
        if (!menuVisible) {
            CustomSnackbar undoSnackbar = this.undoSnackbar;
            if (undoSnackbar != null) {
                undoSnackbar.dismiss();
                this.undoSnackbar = null;
            }
        }
        CustomSnackbar visibleSnackbar = this.visibleSnackbar;
        if (visibleSnackbar != null) {
            if (menuVisible) {
                if (!visibleSnackbar.isShownOrQueued()) {
                    visibleSnackbar.show();
                }
            }
            else if (visibleSnackbar.isShownOrQueued()) {
                visibleSnackbar.dismiss();
            }
        }
    }

    @Override
    public void onAdapterCreated(@NonNull UserRecentActivityAdapter adapter) {
        super.onAdapterCreated(adapter);
        adapter.setEntryClickListener(entryClickListener);
        adapter.setOverflowMenuClickListener(overflowMenuClickListener);
    }

    @NonNull
    @Override
    public UserRecentActivityAdapter onCreateAdapter(@NonNull Context context) {
        return new UserRecentActivityAdapter(context);
    }

    @Override
    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        Resources res = getResources();
        // Caps the width of list content at the feed's maximum width.
        recyclerView.addItemDecoration(new MaxWidthDecoration(
                res.getDimensionPixelSize(R.dimen.feed_content_max_width)));

        int margin = res.getDimensionPixelSize(
                R.dimen.default_vertical_margin_between_fields2_small);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Adds the margin only above adapter position 0, so the list gets top padding
                // without changing the spacing between items.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top += margin;
                }
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    @Nullable
    public String getTrackingScreen() {
      // Screen name that the tracking methods below pass with each event.
      return "Discussions_posted_in";
    }

    @Override
    public void onTrackPage() {
      getTrackingManager().trackScreenDiscussionsPostedIn(getActivity(), getTrackingSection());
    }

    @Override
    @Nullable
    public String getTrackingSection() {
      return "Community";
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Topic>>> onCreateLoader(int id,
                                                                  Bundle args) {
        Context context = requireContext();
        // Reads the account and page that onLoad stored.
        Account account = args.getParcelable(ZenneZoConfig.Intent.EXTRA_ACCOUNT);
        int page = args.getInt(PAGE_EXTRA_KEY);
        return new GetCommunityUserActivityTopicsLoader(context,
                account,
                page);
    }

    @Override
    public void onAccountChanged(@NonNull AccountInfo accountInfo,
                                 @NonNull UserDataCache userDataCache) {
        // restartLoader replaces the old bookmark loader so that it loads the new user's state.
        // When the user signs out, both the pages loader and the bookmark loader are destroyed.
        if (getHost() != null) {
            LoaderManager loaderManager = LoaderManager.getInstance(this);

            if (userDataCache.isAuthorized()) {
                reloadPages();
                loaderManager.restartLoader(160,
                        buildArguments(userDataCache.getLocalUserId()),
                        bookmarkStatusLoaderCallbacks);
            }
            else {
                // 159 is the pages loader, 160 the bookmark status loader
                LoaderUtils.destroyLoader(loaderManager, 159);
                LoaderUtils.destroyLoader(loaderManager, 160);
            }
        }
    }

    /**
     * Each tracking method sends the screen name together with the topic's group title, title and
     * archived flag.
     */
    public final void trackTopicTap(Topic topic) {
      getTrackingManager().trackRecentDiscussionActivityTap(getTrackingScreen(),
          topic.getGroupTitle(), topic.getTitle(), topic.isArchived());
    }

    public final void trackBookmarkAdded(Topic topic) {
      getTrackingManager().trackBookmarkDiscussion(getTrackingScreen(), topic.getGroupTitle(),
          topic.getTitle(), topic.isArchived());
    }

    public final void trackBookmarkRemoved(Topic topic) {
      getTrackingManager().trackRemoveBookmarkDiscussion(getTrackingScreen(), topic.getGroupTitle(),
          topic.getTitle(), topic.isArchived());
    }
}
