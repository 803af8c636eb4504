/*
 * Shows the user's bookmarked community topics in a paged list and lets the user add or remove a
 * bookmark, confirmed by a snackbar. Most paths first check
 * presenter.getAuthState().shouldSync(2). When it holds, the adapter is collapsed and loaders or
 * commands run with the account. When it fails, the adapter is expanded and nothing is loaded.
 * onViewCreated builds listHelper and the network listener and starts loader 8 with the user id.
 * onResume reloads and registers for account-change broadcasts, which onPause removes.
 * onAccountValidated restarts or tears down the loaders when the account state changes, and
 * setMenuVisibility shows or dismisses the snackbars.
 */
package com.zennezo.ui.fragment;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.zennezo.R;
import com.zennezo.content.commands.TopicStateCommand;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.NavigationUtils;
import com.zennezo.utils.network.NetworkUtils;
import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.feeding.FragmentCallbackHolder;

import app.account.AccountProfile;
import app.adapter2.OptionsAdapter;
import app.consent.util.IntentActions;
import app.community2.FragmentLoaderCallbacks;
import app.decor.SpacingItemDecoration;
import app.helpers.AppHelpers;
import app.imageloader.BitmapShaders;
import app.imageloader.ImageLoader;
import app.loaders2.ItemKeySet;
import app.loaders.SwitchableLoader;
import app.feed.model.AccountSettings;
import app.feed.model.FeedPageCache;
import app.feed.model.Topic2;
import app.preferences.PreferencesAccess;
import app.stories.InstallerLoaderCallbacks;
import app.tracking4.TrackingManager;
import app.util.AbstractEncoder;
import app.feed.ui.StatusViews;

import java.util.Objects;

/**
 * Class which represents the fragment with the list of bookmarked items in Community
 */
public class BookmarksFragment extends SnackbarListFragment<Topic2, OptionsAdapter> {
    /**
     * Bundle key for the page number that isItemSelectable passes to createLoader.
     */
    public static final String PAGE_ARG = BookmarksFragment.class.getName().concat(".PAGE");

    /**
     * Listens for IntentActions.ACCOUNT_CHANGED_ACTION. It is registered in onResume and
     * unregistered in onPause, so it is active only while the fragment is resumed.
     */
    public final ErrorReceiver accountReceiver = new ErrorReceiver(2, new BookmarkCallbacks(this));
    /**
     * Each listener below is its own BookmarkCallbacks instance. onAdapterAttached assigns them to
     * the adapter's listener slots.
     */
    public final BookmarkCallbacks clickCallback = new BookmarkCallbacks(this);
    public final BookmarkCallbacks footerCallback = new BookmarkCallbacks(this);
    public final FragmentCallbackHolder decorationCallback = new FragmentCallbackHolder(this, 5);
    public final BookmarkCallbacks shareCallback = new BookmarkCallbacks(this);
    public final BookmarkCallbacks headerCallback = new BookmarkCallbacks(this);
    /**
     * Callbacks for loader 8. onViewCreated starts that loader with the user id and
     * onAccountValidated restarts it.
     */
    public final FeedCallbacks loaderCallbacks = new FeedCallbacks(this, 5);

    /**
     * Assigned in onViewCreated. onResume and onPause use it without a null check, so they depend
     * on the view having been created.
     */
    public LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Assigned in onCreate, which runs before onAdapterAttached reads "cra_enabled" from it.
     */
    public SharedPreferences mSharedPref;

    /**
     * A second paginator kept alongside the inherited paginator. onViewCreated creates it and
     * onAccountValidated resets it to page 1 together with the inherited one.
     */
    public EndlessScrollHelper listHelper;

    public FragmentLoaderCallbacks refreshHelper2;
    public InstallerLoaderCallbacks eventListener;

    /**
     * Set to ItemKeySet.EMPTY in onViewCreated when sync is not allowed.
     */
    public ItemKeySet itemKeys;

    /**
     * Removal snackbar with an undo action. setMenuVisibility dismisses it and sets it to null
     * once the menu is hidden.
     */
    public CustomSnackbar mBookmarkSnackbar;
    /**
     * setMenuVisibility shows it when the menu becomes visible and dismisses it when the menu is
     * hidden. Nothing happens while it is null.
     */
    public CustomSnackbar mPendingSnackbar;

    @Override
    public final String getSubtitle() {
        return "My_bookmarks";
    }

    @Override
    public final void onFirstScreenView() {
        getTracker().trackScreenView(getActivity(), "My_bookmarks", "Community", null);
    }

    @Override
    public final void onScreenTracked() {
        TrackingManager tracker = getTracker();
        // The screen params combine the "Community" description with the "My_bookmarks" subtitle.
        tracker.dispatchEvent(null, "community_my_bookmarks_screen_view",
                tracker.buildScreenParams(getDescription(), "My_bookmarks"));
    }

    @Override
    public final String getDescription() {
        return "Community";
    }

    @Override
    public final String getImageUrl() {
        return "community";
    }

    @Override
    public final String getCacheKey() {
        return "com.zennezo.ui.fragment.f0";
    }

    /**
     * With no host this returns false and does nothing else. When sync is allowed it collapses the
     * adapter, puts the account and position in a Bundle, calls startLoader and returns true.
     * Otherwise it expands the adapter and returns false.
     */
    @Override
    public final boolean isItemSelectable(int position) {
        boolean result = false;
        if (getHost() != null) {
            final AccountSettings settings = presenter.getAuthState();
            if (settings.shouldSync(2)) {
                OptionsAdapter adapter = this.adapter;
                adapter.setExpanded(false);
                Bundle args = new Bundle(1);
                args.putParcelable(IntentActions.ACCOUNT_EXTRA, settings.account);
                // createLoader reads this position back under PAGE_ARG as the page number.
                args.putInt(PAGE_ARG, position);
                startLoader(args);
                result = true;
            } else {
                OptionsAdapter adapter = this.adapter;
                adapter.setExpanded(true);
            }
        }
        return result;
    }

    @Override
    public final OptionsAdapter createAdapter(Context context) {
        ImageLoader imageLoader = BitmapShaders.from(this);
        return new OptionsAdapter(context, imageLoader);
    }

    @Override
    public final void onAdapterAttached(OptionsAdapter adapter) {
        adapter.clickListener = clickCallback;
        adapter.feedingListener = decorationCallback;
        adapter.footerListener = footerCallback;
        adapter.sharedListener = shareCallback;
        // A missing "cra_enabled" preference counts as enabled.
        adapter.craEnabled = mSharedPref.getBoolean("cra_enabled", true);
        adapter.headerListener = headerCallback;
        // Read once here and read again in every onResume, so the adapter's flag follows the
        // network state from one resume to the next.
        adapter.internetAvailable = NetworkUtils.hasInternetCapability(requireContext());
    }

    @Override
    public final String getLabel() {
        return "4eed9f98f2a4444abb5d81fd154e4044";
    }

    @Override
    public final void decorateRecyclerView(@NonNull RecyclerView recyclerView) {
        int topMargin = getResources().getDimensionPixelSize(R.dimen.header_top_margin);
        recyclerView.addItemDecoration(new SpacingItemDecoration(topMargin));
        recyclerView.addItemDecoration(new CornerBadgeDecoration(recyclerView.getContext(), 3));
    }

    @NonNull
    @Override
    public final Loader createLoader(Bundle args) {
        final Context context = requireContext();
        // Reads back the account and page stored by isItemSelectable. If PAGE_ARG is absent,
        // getInt returns 0.
        Account account = AppHelpers.getParcelableCompat(args, IntentActions.ACCOUNT_EXTRA, Account.class);
        return new SwitchableLoader(context, account, args.getInt(PAGE_ARG));
    }

    @Override
    public final EndlessScrollHelper createPaginator(RecyclerView recyclerView,
                                                  @Nullable View loadingView,
                                                  LinearDuration delegate) {
        // Attaches with a null loading view, whatever loadingView the caller passes.
        return EndlessScrollHelper.attach(recyclerView, null, delegate);
    }

    @Override
    public final String getLink() {
        return "bookmarks";
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSharedPref must be set before onAdapterAttached and onViewCreated read it, and it is
        // obtained from the application context.
        mSharedPref = PreferencesAccess.getPreferences(requireContext().getApplicationContext());
    }

    @Override
    public final void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(accountReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        OptionsAdapter adapter = this.adapter;
        adapter.internetAvailable = NetworkUtils.hasInternetCapability(requireContext());
        // When sync is allowed, the inherited paginator reloads its current page. The adapter is
        // expanded exactly when sync is not allowed.
        final boolean synced = presenter.getAuthState().shouldSync(2);
        if (synced) {
            paginator.loadCurrentPage();
        }
        adapter.setExpanded(!synced);
        LocalBroadcastManager localBroadcastManager = mLocalBroadcastManager;
        IntentFilter filter = new IntentFilter(IntentActions.ACCOUNT_CHANGED_ACTION);
        localBroadcastManager.registerReceiver(accountReceiver, filter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // onViewCreated creates eventListener before onStart runs. onStop unregisters the same
        // instance.
        AbstractEncoder.registerNetworkCallback(requireActivity(), eventListener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        AbstractEncoder.unregisterNetworkCallback(requireActivity(), eventListener);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One SelectionCallbacks instance fills both callback slots of listHelper and is also
        // given to refreshHelper2.
        SelectionCallbacks callbacks = new SelectionCallbacks(this, adapter);
        listHelper = new EndlessScrollHelper(callbacks, null, callbacks);
        listHelper.loadingState = new LoadingState();
        // Saved state is applied before the first loadCurrentPage call below.
        listHelper.restoreState(savedInstanceState);
        refreshHelper2 = new FragmentLoaderCallbacks(this, this, callbacks, 2);

        BookmarkCallbacks bookmarkCallbacks = new BookmarkCallbacks(this);
        eventListener = new InstallerLoaderCallbacks(bookmarkCallbacks);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(requireContext());

        listHelper.loadCurrentPage();

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        final AccountSettings settings = presenter.getAuthState();
        final boolean synced = settings.shouldSync(2);
        // initLoader reuses an existing loader 8 instead of restarting it, so returning to this
        // view keeps that loader's data.
        if (synced) {
            Bundle args = new Bundle(1);
            args.putLong(IntentActions.USER_ID_EXTRA, settings.userId);
            loaderManager.initLoader(8, args, loaderCallbacks);
        } else {
            // Without sync the key set becomes ItemKeySet.EMPTY. The adapter is refreshed only if
            // it exists and its filter was something else, which avoids a redundant refresh.
            ItemKeySet emptyKeys = itemKeys = ItemKeySet.EMPTY;
            OptionsAdapter adapter = this.adapter;
            if (adapter != null && !Objects.equals(adapter.filter, emptyKeys)) {
                adapter.filter = emptyKeys;
                adapter.refresh();
            }
        }
        adapter.setExpanded(!synced);
    }

    @Override
    public final void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The pending snackbar follows menu visibility: it is shown if not already shown or
        // queued, and dismissed if it is.
        if (mPendingSnackbar != null) {
            if (menuVisible) {
                if (!mPendingSnackbar.isShownOrQueued()) {
                    mPendingSnackbar.show();
                }
            } else {
                if (mPendingSnackbar.isShownOrQueued()) {
                    mPendingSnackbar.dismiss();
                }
            }
        }
        // Once the menu is hidden, the removal snackbar is dismissed and dropped, so its undo is
        // no longer offered.
        if (!menuVisible) {
            if (mBookmarkSnackbar != null) {
                mBookmarkSnackbar.dismiss();
                mBookmarkSnackbar = null;
            }
        }
    }

    @Override
    public final void onAccountValidated(AccountProfile profile, AccountSettings settings) {
        if (getHost() != null) {
            OptionsAdapter adapter = this.adapter;
            // shouldSync(1) decides whether data reloads or is torn down. The setExpanded call
            // further down uses the separate shouldSync(2) check.
            if (settings.shouldSync(1)) {
                if (paginator != null) {
                    // Both paginators restart at page 1, so the list reloads from the first page.
                    paginator.page = 1;
                    paginator.loadCurrentPage();
                }
                if (listHelper != null) {
                    listHelper.page = 1;
                    listHelper.loadCurrentPage();
                }
                LoaderManager lm = LoaderManager.getInstance(this);
                Bundle args = new Bundle(1);
                args.putLong(IntentActions.USER_ID_EXTRA, settings.userId);
                // restartLoader discards any existing loader 8, so the data is reloaded for the
                // current user id.
                lm.restartLoader(8, args, loaderCallbacks);
            } else {
                LoaderManager lm = LoaderManager.getInstance(this);
                // The page loader (159) runs on the project's manager (SnackbarListFragment).
                NavigationUtils.destroyLoader(loader2.LoaderManager.getInstance(this), 159);
                // Without sync, loaders 7 and 8 on this fragment's LoaderManager are destroyed as
                // well.
                NavigationUtils.destroyLoader(lm, 7);
                NavigationUtils.destroyLoader(lm, 8);
                if (adapter != null) {
                    // The cached pages are replaced with a fresh FeedPageCache only when there are
                    // items, so an already empty list is not refreshed again.
                    if (!adapter.items2.isEmpty()) {
                        adapter.items2 = new FeedPageCache(5);
                        adapter.refresh();
                    }
                }
            }
            if (adapter != null) {
                adapter.setExpanded(!settings.shouldSync(2));
            }
        }
    }

    /**
     * When sync is allowed, this sends a TopicStateCommand that adds the bookmark, or the
     * createLeave command that removes it. It then tracks the change and shows a snackbar. Without
     * sync it only expands the adapter.
     */
    public final void setBookmarked(Topic2 article, boolean toBookmark) {
        final AccountSettings settings = presenter.getAuthState();
        if (settings.shouldSync(2)) {
            adapter.setExpanded(false);
            final Account account = settings.account;
            BaseTransientBottomBar snackbar;
            if (toBookmark) {
                new TopicStateCommand(account, 16,
                    article).execute(requireContext(), null);
                getTracker().trackBookmarkDiscussion("My_bookmarks", article.category, article.title,
                    article.pinned);
                // The add confirmation is kept only in a local variable, so setMenuVisibility
                // cannot dismiss it later.
                snackbar = StatusViews.showMessage(R.string.community_add_bookmark_success_label,
                    -1, 2, recyclerView);
            } else {
                TopicStateCommand.createLeave(account, article)
                    .execute(requireContext(), null);
                getTracker().trackRemoveBookmark("My_bookmarks", article.category, article.title,
                    article.pinned);
                // The removal snackbar offers an undo action
                mBookmarkSnackbar = StatusViews.showActionMessage(recyclerView,
                    R.string.community_remove_bookmark_success_label, 0,
                    0, R.string.community_remove_bookmark_success_undo,
                    new FragmentActionListener2(this, article, 0));
                snackbar = mBookmarkSnackbar;
            }
            // Clears any anchor and then shows whichever of the two snackbars was built.
            snackbar.setAnchorView(null);
            snackbar.show();
        } else {
            adapter.setExpanded(true);
        }
    }
}
