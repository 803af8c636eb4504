/*
 * Drives page-by-page loading of a RecyclerView list whose adapter exposes a FeedPageCache. Every
 * request goes through requestPage, which first moves the view state to a loading position, then
 * asks the page loader whether it accepts the page number and moves the state back when it does
 * not. A LoadingListener flag, either the scroll listener's or a plain LoadingState, keeps
 * loadPage and loadNextPageIfIdle from overlapping, and callers clear it when a request is
 * refused. Retries of an earlier page are posted to the main thread and cancelled in detach.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FragmentCallbackHolder;
import app.feed.model.FeedPage;
import app.feed.model.FeedPageCache;
import app.consent2.CommonUtils;

public final class EndlessScrollHelper {
    public static final String LAST_PAGE_KEY =
            EndlessScrollHelper.class.getName() + ".LAST_FETCHED_PAGE";

    /**
     * Source of the page cache. loadNextPageIfIdle is the only method that checks it for null.
     */
    public SelectionListener adapter;
    public final ItemFilter pageLoader;
    public final IndexListener viewState;
    public final Handler handler;

    /**
     * Current page number.
     */
    public int page = 1;

    /**
     * How many items per page?
     */
    public int itemsPerPage;

    /**
     * A scroll tracker: the paging scroll listener's host, whose target is this helper (TaskDispatcher kind 22
     * reads it to load the next or the previous page; FragmentCallbackHolder kind 27 is only that holder).
     */
    public final FragmentCallbackHolder scrollListener = new FragmentCallbackHolder(this, 27);

    /**
     * Made once per helper, so the instance posted in onEmptyRetry is the same one removed in
     * detach.
     */
    public final Runnable retryRunnable = attachRunnable(this);

    /**
     * Set only by attachWithLoader or attach. Every loading method dereferences it, so a helper
     * built with the constructor alone must have it set before use.
     */
    public LoadingListener loadingState;

    public EndlessScrollHelper(@NonNull SelectionListener adapter,
                        @NonNull IndexListener viewState,
                        ItemFilter pageLoader) {
        this.adapter = adapter;
        this.viewState = viewState;
        this.pageLoader = pageLoader;
        // Bound to the main looper, so the retry always runs on the UI thread, whichever thread
        // posts it.
        this.handler = new Handler(Looper.getMainLooper());
        this.itemsPerPage = 20;
    }

    @NonNull
    public static EndlessScrollHelper attachWithLoader(@NonNull RecyclerView recyclerView,
                                              @Nullable View emptyView,
                                              @Nullable ItemFilter pageLoader) {
        // Both casts apply to the same adapter object, which must therefore implement
        // SelectionListener and IndexListener, or this throws ClassCastException.
        final EndlessScrollHelper self = new EndlessScrollHelper(
                (SelectionListener) recyclerView.getAdapter(),
                new ViewStateListener(
                        (IndexListener) recyclerView.getAdapter(),
                        emptyView),
                pageLoader);
        // Uses the flag returned by attaching the scroll listener, so loads triggered by scrolling
        // and calls made on this helper share one loading state.
        self.loadingState = CommonUtils.attachScrollListener(recyclerView, self.scrollListener, IntPairFunction.DEFAULT);
        return self;
    }

    @NonNull
    public static EndlessScrollHelper attach(@NonNull RecyclerView recyclerView,
                                              @Nullable View emptyView,
                                             @NonNull LinearDuration delegate) {
        final EndlessScrollHelper self = new EndlessScrollHelper(
                (SelectionListener) recyclerView.getAdapter(),
                new ViewStateListener(
                        (IndexListener) recyclerView.getAdapter(),
                        emptyView),
                delegate);

        // Remove the existing scroll listener.
        CommonUtils.clearScrollListener(recyclerView);
        // No listener tracks loading on this path, so a plain flag is created and stored on the
        // list as a view tag, where other code can reach it.
        self.loadingState = new LoadingState();
        //
        // We are going to emulate the loading state manually
        //
        recyclerView.setTag(2132017184, self.loadingState);
        return self;
    }

    public final void onEmptyRetry() {
        // Puts the view state back to position 0 before deciding whether to retry.
        updateViewState(false, true);
        final FeedPageCache feedPageCache = adapter.getSelected();
        // Retries only when exactly one page is cached and it is not page 1. With only page 3
        // cached, the posted runnable asks for page 2; in every other case the flag is simply
        // cleared.
        if (feedPageCache.pages.size() == 1 && feedPageCache.getFirstPageNumber() > 1) {
            this.loadingState.setLoading(true);
            this.handler.post(this.retryRunnable);
        } else {
            this.loadingState.setLoading(false);
        }
    }

    public final boolean loadLastPage() {
        boolean result = false;
        final FeedPageCache feedPageCache = adapter.getSelected();
        if (feedPageCache.pages.size() > 0) {
            // The page before the first cached one, requested without the indicator. If page 1 is
            // first this gives 0, nothing is requested and false is returned.
            final int firstPageNumber = feedPageCache.getFirstPageNumber() - 1;
            if (firstPageNumber >= 1) {
                result = requestPage(firstPageNumber, false);
            }
        }
        return result;
    }

    public final void loadPage(int pageNumber) {
        // Ignored while a load is already marked; the flag is cleared again if the request is
        // refused.
        if (!this.loadingState.isLoading()) {
            this.loadingState.setLoading(true);
            final boolean loaded = requestPage(pageNumber, true);
            if (!loaded) {
                this.loadingState.setLoading(false);
            }
        }
    }

    public final void loadCurrentPage() {
        loadPage(this.page);
    }

    /**
     * Starts the list over from its current page (1 on a fresh start, the restored one after
     * recreation): what the discussion screens call when there is no saved reading position to
     * jump to, or after a message was sent.
     */
    public final void reset() {
        loadCurrentPage();
    }

    /**
     * Requests the page after the last cached one when it has more, otherwise the last page number
     * again: last page 4 with hasMore gives 5, without it gives 4. An empty cache falls back to
     * the stored page number.
     */
    public final void loadNextPageIfIdle() {
        if (!this.loadingState.isLoading() && adapter != null) {
            this.loadingState.setLoading(true);
            boolean nextPageLoaded = false;
            if (adapter.getSelected().pages.size() > 0) {
                final FeedPage lastLoadedPage = adapter.getSelected().getLastPage();
                nextPageLoaded = requestPage(
                        lastLoadedPage.pageNumber + (lastLoadedPage.hasMore ? 1 : 0), true);
            } else {
                nextPageLoaded = requestPage(this.page, true);
            }
            if (!nextPageLoaded) {
                this.loadingState.setLoading(false);
            }
        }
    }

    /**
     * Leaves the loading flag untouched. Returns false when nothing is cached or the last page
     * reports no successor.
     */
    public final boolean loadNextPage() {
        boolean result = false;
        if (adapter.getSelected().pages.size() > 0) {
            // We've loaded some pages already, so request a new page with indicator
            // if the last page has a next page
            final FeedPage lastPage = adapter.getSelected().getLastPage();
            if (lastPage.hasMore) {
                result = requestPage(lastPage.pageNumber + 1, true);
            }
        }
        return result;
    }

    /**
     * Returns whether pageLoader accepted the page number; a refused request leaves the view state
     * idle.
     */
    public final boolean requestPage(int pageNumber, boolean showViewState) {
        updateViewState(true, showViewState);
        final boolean enabled = pageLoader.isItemEnabled(pageNumber);
        if (!enabled) {
            updateViewState(false, showViewState);
        }
        return enabled;
    }

    public final void restoreState(Bundle state) {
        // A null bundle or a missing key both give page 1. Call this before reset or
        // loadCurrentPage so that the restored page is the one loaded.
        this.page = state != null ?
                state.getInt(LAST_PAGE_KEY, 1) : 1;
    }

    /**
     * Mapping: with cached pages, loading shows 2 if the indicator is wanted and 1 if not, and
     * idle shows 0. With an empty cache, loading shows 3 (the empty view in ViewStateListener) and
     * idle shows 0.
     */
    public final void updateViewState(boolean loading, boolean showViewState) {
        if (viewState != null) {
            if (adapter.getSelected().pages.size() > 0) {
                if (loading) {
                    viewState.setPosition(showViewState? 2 : 1);
                } else {
                    viewState.setPosition(0);
                }
            } else {
                viewState.setPosition(loading ? 3 : 0);
            }
        }
    }

    /**
     * The list's view is going away (SnackbarListFragment.onDestroyView): a pending retry is dropped and the
     * paging scroll listener is taken off the list.
     */
    public final void detach(@Nullable RecyclerView recyclerView) {
        handler.removeCallbacks(retryRunnable);
        if (recyclerView != null) {
            CommonUtils.clearScrollListener(recyclerView);
        }
    }

    private static Runnable attachRunnable(@NonNull EndlessScrollHelper thiz) {
        return () -> {
            // onEmptyRetry set the flag before posting, so a refused request must clear it here.
            if (!thiz.loadLastPage()) {
                thiz.loadingState.setLoading(false);
            }
        };
    }
}
