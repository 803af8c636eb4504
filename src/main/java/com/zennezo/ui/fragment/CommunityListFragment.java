/*
 * Base fragment for a paged community feed in a RecyclerView; subclasses supply the adapter, the
 * loader, and the onLoad step that turns a page number into loader arguments. onViewCreated wires
 * the parts in a fixed order: adapter, a feed restored from storage under the fragment tag, layout
 * manager, decorations, a scroll-driven page load helper, and loader callbacks that route results
 * into onFeed and onError. Every page loads through one loader id, using initLoader while the feed
 * is empty and restartLoader after that. Load failures become snackbars kept in a map keyed by
 * loader id, shown one at a time and only while the menu is visible; a retry reloads from the
 * failed start page.
 */
package com.zennezo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.CustomSnackbar;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.WeakSnackbarActionClickListener;
import com.zennezo.ui.adapter.viewholder.SnackbarUtil;
import com.zennezo.ui.decoration.AllItemsDividedDecoration;
import com.zennezo.ui.decoration.SimpleCommunityFeedDecorator;
import com.zennezo.utils.CommunityUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.PagedLoaderResponse;
import com.qualalia.view.R;

import java.util.Collections;

public abstract class CommunityListFragment<Data extends Parcelable, Adapter extends RecyclerView.Adapter & PagedFeedAdapter<Data>> extends BaseAccountFragment {
    /**
     * This single loader id is used for every page request, and it also keys the pending error for
     * page loads.
     */
    public static final int LOADER_ID_GET_PAGES = 159;

    @LayoutRes
    public int getFragmentLayoutResId() {
        return R.layout.fragment_community_list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(getFragmentLayoutResId(), container, false);
        mRecyclerView = v.findViewById(android.R.id.list);
        mProgressView = v.findViewById(android.R.id.progress);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPageLoadHelper.recycle(mRecyclerView);
    }

    private boolean loadPageIfHosted(int page) {
        // Callback given to the page helper; the && short-circuits, so onLoad never runs while
        // detached and false is returned instead.
        return getHost() != null && onLoad(page);
    }

    @NonNull
    public BasicPageLoadHelper onCreatePageLoader(@NonNull RecyclerView recyclerView,
                                                  @NonNull View progressView,
                                                  @NonNull BasicPageLoadHelper.Callback callback) {
        // By default, the next page is loaded as the list scrolls vertically; subclasses may
        // return a different helper.
        return BasicPageLoadHelper.getVerticalScrollPaginationInstance(
                recyclerView,
                progressView,
                callback
        );
    }

    public void onErrorActionClick(int loaderId, int startPage) {
        // Retries only for the page loader and only while resumed. A tap while paused drops the
        // retry, because RetryClickListener has already removed the error.
        if (loaderId == LOADER_ID_GET_PAGES && isResumed()) {
            getPageLoadHelper().load(startPage);
        }
    }

    /**
     * Hook that runs once the adapter exists, before any stored feed is restored and before the
     * adapter is attached to the list.
     */
    public void onAdapterCreated(@NonNull Adapter adapter) {
    }

    @NonNull
    public abstract Adapter onCreateAdapter(@NonNull Context context);

    public void onError(@NonNull Adapter adapter,
                        @NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                        @NonNull LoaderResponse<FeedPage<Data>> response) {
        // The snackbar is keyed by the loader's id, so a later success for the same loader can
        // dismiss it.
        showError(loader.getId(), response);
    }

    public void onFeed(@NonNull Adapter adapter,
                       @NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                       @NonNull LoaderResponse<FeedPage<Data>> response,
                       @Nullable FeedPage<Data> result) {
        if (result != null) {
            MergedFeed<Data> feed = adapter.getFeed();
            // An empty feed accepts any page number as its first page.
            if (feed.totalPages() > 0) {
                // With pages 3 to 5 loaded, page 2 or 6 is added at an end and page 4 lies inside
                // the range. Page 1 or 7 clears the feed first, leaving only the new page.
                int receivedPage = result.getPage();
                // A page that doesn't continue the current feed replaces it
                if (receivedPage < feed.getFirstPageNumber() - 1
                        || receivedPage > feed.getLastPageNumber() + 1) {
                    adapter.setPages(Collections.emptyList());
                }
            }
        }
        adapter.addPage(result);
    }

    /**
     * Starts loading of the given page.
     * Typically subclasses load their data here.
     *
     * @return whether loading was started
     */
    public abstract boolean onLoad(int page);

    /**
     * Creates the {@link RecyclerView.LayoutManager layout manager} for the list.
     *
     * @see #getLayoutManager()
     */
    @NonNull
    public LinearLayoutManager onCreateLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The layout manager recycles its child views when the RecyclerView is detached from the
        // window, returning them to the view pool.
        layoutManager.setRecycleChildrenOnDetach(true);
        return layoutManager;
    }

    public void onCreateItemDecorations(@NonNull RecyclerView recyclerView) {
        Context context = recyclerView.getContext();
        // Default decorations: a content background with a maximum width, and a divider on all
        // items.
        recyclerView.addItemDecoration(new SimpleCommunityFeedDecorator(
                context,
                R.color.feed_content_background,
                R.dimen.feed_content_max_width
        ));
        recyclerView.addItemDecoration(new AllItemsDividedDecoration(
                context,
                R.color.divider_color5,
                R.dimen.list_divider_height
        ));
    }

    public void onRestoreFeed(@NonNull Adapter adapter,
                              @NonNull MergedFeed<Data> feed,
                              @Nullable Bundle savedInstanceState) {
        // savedInstanceState is unused here but is passed on for overrides.
        adapter.setFeed(feed);
    }

    public abstract Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(int id, Bundle args);

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page helper saves its paging state into the Bundle, while the feed itself goes to
        // getStorage() under the fragment tag; onViewCreated reads both back.
        mPageLoadHelper.onSaveInstanceState(outState);
        getStorage().set(getFragmentTag(), mAdapter.getFeed());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context ctx = getContext();
        // mAdapter is assigned before the hook runs, so getAdapter() already works inside
        // onAdapterCreated.
        Adapter adapter = mAdapter = onCreateAdapter(ctx);
        onAdapterCreated(adapter);
        // Unchecked cast of the entry that onSaveInstanceState stored under the same tag; if there
        // is no entry, the new adapter stays empty.
        MergedFeed<Data> storedFeed = (MergedFeed<Data>) getStorage().get(getFragmentTag());
        if (storedFeed != null) {
            onRestoreFeed(adapter, storedFeed, savedInstanceState);
        }
        LinearLayoutManager layoutManager =
                mLayoutManager = onCreateLayoutManager(ctx);
        RecyclerView recyclerView = mRecyclerView;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        onCreateItemDecorations(recyclerView);
        CommunityUtils.addDebugInfo(recyclerView);
        // The page helper calls back through loadPageIfHosted, which reaches the subclass onLoad.
        BasicPageLoadHelper.Callback callback =
                this::loadPageIfHosted;
        mPageLoadHelper = onCreatePageLoader(recyclerView, mProgressView, callback);
        // Restores the helper's saved paging state; savedInstanceState is null on first creation.
        mPageLoadHelper.onRestoreState(savedInstanceState);
        mLoaderCallbacks =
                new CommunityFeedLoaderCallbacks<Data, Adapter>(this, mAdapter) {
                    @Override
                    public BasicPageLoadHelper getPageLoadHelper(
                            Loader<LoaderResponse<FeedPage<Data>>> loader) {
                        // Reads the helper field through the static accessor at call time, so the
                        // helper that is current when a result arrives is the one used.
                        return pageLoadHelperOf(CommunityListFragment.this);
                    }

                    @Override
                    public Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(
                            @NonNull Context context,
                            int id,
                            Bundle args) {
                        return CommunityListFragment.this.onCreateLoader(id, args);
                    }

                    @Override
                    public void onError(@NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                                        @NonNull LoaderResponse<FeedPage<Data>> response) {
                        // Forwards to the fragment's onError with the adapter cast back to the
                        // Adapter type.
                        CommunityListFragment.this.onError((Adapter) (RecyclerView.Adapter) getAdapter(), loader, response);
                    }

                    @Override
                    public void onFeed(@NonNull Adapter adapter,
                                       @NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                                       @NonNull LoaderResponse<FeedPage<Data>> response,
                                       FeedPage<Data> feed) {
                        CommunityListFragment.this.onFeed(adapter, loader, response, feed);
                        // A delivered page clears any pending page-load error along with its
                        // snackbar.
                        CommunityListFragment.this.dismissError(LOADER_ID_GET_PAGES);
                    }
                };
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public BasicPageLoadHelper getPageLoadHelper() {
        return mPageLoadHelper;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public View getSnackbarInflationView() {
        // Error snackbars attach to the list; subclasses can point them at another view.
        return getRecyclerView();
    }

    public abstract String getFragmentTag();

    public void reloadPages() {
        // Destroying the loader first means that even initLoader in loadPage must create a new
        // loader instead of handing back the old one's result.
        LoaderUtils.destroyLoader(LoaderManager.getInstance(this), LOADER_ID_GET_PAGES);
        BasicPageLoadHelper pageLoadHelper = getPageLoadHelper();
        pageLoadHelper.reset();
        pageLoadHelper.load();
    }

    public boolean loadPage(@Nullable Bundle args) {
        LoaderManager lm = LoaderManager.getInstance(this);
        // initLoader reuses an existing loader with this id and ignores new args. Later pages
        // therefore go through restartLoader, so the new page number in args takes effect.
        if (mAdapter.getFeed().totalPages() == 0) {
            lm.initLoader(LOADER_ID_GET_PAGES, args, mLoaderCallbacks);
        } else {
            lm.restartLoader(LOADER_ID_GET_PAGES, args, mLoaderCallbacks);
        }
        // Always reports that a load was started.
        return true;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        final SparseArrayCompat<PendingError> pendingErrors = mPendingErrors;
        // The XOR picks out the two mismatched cases: menu visible with no error on screen, or
        // menu hidden while an error is still shown or queued. Otherwise nothing changes.
        if (hasVisibleError(pendingErrors) ^ menuVisible) {
            // Walks keys from highest to lowest. When showing, only the first hidden error found
            // is shown; when hiding, every shown one is dismissed. Errors stay in the map in both
            // cases.
            for (int i = pendingErrors.size() - 1; i >= 0; i--) {
                PendingError error = pendingErrors.valueAt(i);
                if (error != null) {
                    int loaderId = pendingErrors.keyAt(i);
                    if (menuVisible) {
                        if (!error.snackbar.isShownOrQueued()) {
                            showSnackbar(loaderId, error.snackbar);
                            break;
                        }
                    } else if (error.snackbar.isShownOrQueued()) {
                        dismissSnackbar(loaderId, error.snackbar);
                    }
                }
            }
        }
    }

    /**
     * True if the snackbar of any stored error is shown or queued.
     */
    public final boolean hasVisibleError(SparseArrayCompat<PendingError> pendingErrors) {
        for (int i = pendingErrors.size() - 1; i >= 0; i--) {
            PendingError error = pendingErrors.valueAt(i);
            if (error != null && error.snackbar.isShownOrQueued()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both this method and dismissSnackbar ignore loaderId and act only on the snackbar.
     */
    public final void showSnackbar(int loaderId, @NonNull CustomSnackbar snackbar) {
        snackbar.show();
    }

    public final void dismissSnackbar(int loaderId, @NonNull CustomSnackbar snackbar) {
        snackbar.dismiss();
    }

    @SuppressLint("RestrictedApi")
    public final void showError(int loaderId, @NonNull LoaderResponse<?> response) {
        // Replaces any earlier error for the same loader, so the map holds at most one error per
        // loader id.
        dismissError(loaderId);
        int startPage;
        CustomSnackbar snackbar;
        String msg = response.getMessage();
        if (response instanceof PagedLoaderResponse) {
            // Paged responses carry the page where loading failed, and the retry action reloads
            // from there.
            startPage = ((PagedLoaderResponse) response).getStartPage();
            // -2: shown until dismissed
            snackbar = SnackbarUtil.makeWithAction(
                    getSnackbarInflationView(),
                    msg,
                    -2,
                    R.color.secondary4_5,
                    R.string.retry,
                    new RetryClickListener(this)
            );
        } else {
            // Other responses get no retry action, and start page 1 is stored with them.
            startPage = 1;
            snackbar = SnackbarUtil.make(
                    getSnackbarInflationView(),
                    msg,
                    -2,
                    R.color.secondary4_5
            );
        }
        PendingError error = new PendingError(snackbar, loaderId, startPage);
        final SparseArrayCompat<PendingError> pendingErrors = mPendingErrors;
        // The snackbar is shown now only if the menu is visible and no other error is on screen;
        // otherwise it waits in the map until setMenuVisibility shows it.
        if (isMenuVisible() && !hasVisibleError(pendingErrors)) {
            showSnackbar(loaderId, snackbar);
        }
        pendingErrors.put(loaderId, error);
    }

    public final void dismissError(int loaderId) {
        final SparseArrayCompat<PendingError> pendingErrors = mPendingErrors;
        PendingError error = pendingErrors.get(loaderId);
        if (error != null) {
            if (error.snackbar.isShownOrQueued()) {
                dismissSnackbar(loaderId, error.snackbar);
            }
            // The entry is removed whether or not its snackbar was visible.
            pendingErrors.remove(loaderId);
        }
    }

    /**
     * Holds the error's snackbar together with the loader id and start page needed for a retry.
     */
    public static class PendingError {
        public final CustomSnackbar snackbar;
        public final int loaderId;
        public final int startPage;

        public PendingError(@NonNull CustomSnackbar snackbar, int loaderId, int startPage) {
            this.snackbar = snackbar;
            this.loaderId = loaderId;
            this.startPage = startPage;
        }
    }

    /**
     * Retry action for error snackbars; the host is passed to super and comes back as the argument
     * of onClick.
     */
    public static class RetryClickListener extends WeakSnackbarActionClickListener<CommunityListFragment<?, ?>> {
        public RetryClickListener(CommunityListFragment<?, ?> host) {
            super(host);
        }

        @Override
        public void onClick(View view, @NonNull CommunityListFragment<?, ?> host) {
            final SparseArrayCompat<PendingError> pendingErrors =
                    pendingErrorsOf(host);
            // Walks backwards so that removing entries inside the loop skips none. Each error is
            // removed before onErrorActionClick runs, so a failed retry can store a new error.
            for (int i = pendingErrors.size() - 1; i >= 0; i--) {
                PendingError error = pendingErrors.valueAt(i);
                if (error != null) {
                    pendingErrorsOf(host).remove(error.loaderId);
                    host.onErrorActionClick(
                            error.loaderId,
                            error.startPage
                    );
                }
            }
        }
    }

    /**
     * Static accessors that let the nested and anonymous classes reach the host's fields.
     */
    public static BasicPageLoadHelper pageLoadHelperOf(CommunityListFragment<?, ?> host) {
        return host.mPageLoadHelper;
    }

    public static SparseArrayCompat<PendingError> pendingErrorsOf(
            CommunityListFragment<?, ?> host) {
        return host.mPendingErrors;
    }

    /**
     * RecyclerView view.
     */
    public RecyclerView mRecyclerView;
    /**
     * Progress view taken from the layout and handed to the page helper.
     */
    public View mProgressView;
    /**
     * Created in onViewCreated, so it is null before the view exists.
     */
    public BasicPageLoadHelper mPageLoadHelper;
    /**
     * Pending errors keyed by loader id; the map is final and created with the fragment, so it
     * outlives view recreation.
     */
    public final SparseArrayCompat<PendingError> mPendingErrors =
            new SparseArrayCompat<>();
    public Adapter mAdapter;
    public LinearLayoutManager mLayoutManager;
    /**
     * Page loader callbacks, built at the end of onViewCreated and passed to both initLoader and
     * restartLoader.
     */
    public LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Data>>> mLoaderCallbacks;
}
