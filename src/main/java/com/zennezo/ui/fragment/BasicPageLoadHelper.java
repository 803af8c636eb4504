/*
 * Loads a paged feed shown in a RecyclerView one page at a time: it works out which page number to
 * request, passes the request to a Callback, and switches progress indicators while the request
 * runs. A Provider holds the shared "loading" flag that stops requests from overlapping. The
 * Provider is either a plain LoadingState or a PageLoadListener attached to the RecyclerView,
 * which calls back through loadCallback when the user scrolls or presses buttons, and the static
 * factories choose between these wirings. Once a requested page arrives, finishLoading clears the
 * progress and the flag; until then, further load calls are ignored. onPageSuccessfullyLoaded
 * records the page used for reloads and saved state.
 */
package com.zennezo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;

public final class BasicPageLoadHelper {
    /**
     * onLoad returns whether the load request was started; false makes requestPage turn the
     * progress off again and makes the load methods clear the loading flag.
     */
    public interface Callback {
        boolean onLoad(int page);
    }

    /**
     * Bundle key for lastFetchedPage, prefixed with the class name so it doesn't clash with other
     * keys in the same saved state.
     */
    public static final String KEY_LAST_FETCHED_PAGE;

    static {
        KEY_LAST_FETCHED_PAGE = BasicPageLoadHelper.class.getName() + ".LAST_FETCHED_PAGE";
    }

    public final Callback callback;
    public final Handler handler;
    public PageProgressClient progressClient;
    public PagedFeedAdapter<?> adapter;
    public PageLoadListener.Provider provider;
    /**
     * Page numbers start at 1; load() and the reload branches use this value when the feed holds
     * no pages.
     */
    public int lastFetchedPage;
    /**
     * Only stored and returned here; defaults to 20.
     */
    public int expectedItemsPerPage;
    /**
     * Entry point for PageLoadListener triggers; tryLoadNext and tryLoadPrevious don't change the
     * loading flag, so the listener's provider must manage it.
     */
    public final PageLoadListener.OnLoadCallback loadCallback = new PageLoadListener.OnLoadCallback() {
        @Override
        public final boolean onLoadNext() {
            return tryLoadNext();
        }

        @Override
        public final boolean onLoadPrevious() {
            return tryLoadPrevious();
        }
    };

    /**
     * provider is not set here; the factories assign it, and isLoading, finishLoading and the load
     * methods fail until one is set.
     */
    public BasicPageLoadHelper(@NonNull PagedFeedAdapter<?> adapter,
                               @Nullable PageProgressClient progressClient,
                               @NonNull Callback callback) {
        this.adapter = adapter;
        this.progressClient = progressClient;
        this.callback = callback;
        this.lastFetchedPage = 1;
        // A Handler built without a Looper binds to the constructing thread's Looper, so this must
        // be created on a thread that has one; posted runnables then run on that thread.
        this.handler = new Handler();
        this.expectedItemsPerPage = 20;
    }

    public int getExpectedItemsPerPage() {
        return expectedItemsPerPage;
    }

    public void setExpectedItemsPerPage(int val) {
        expectedItemsPerPage = val;
    }

    public boolean isLoading() {
        return provider.isLoading();
    }

    /**
     * Uses forward direction, so enabling shows type 2 when the feed has pages and type 3 when it
     * is empty.
     */
    public void setProgressEnabled(boolean enabled) {
        updateProgress(enabled, true);
    }

    public int getLastFetchedPage() {
        return lastFetchedPage;
    }

    public void onPageSuccessfullyLoaded(int page) {
        lastFetchedPage = page;
    }

    public void reset() {
        lastFetchedPage = 1;
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_LAST_FETCHED_PAGE, lastFetchedPage);
    }

    /**
     * A null bundle and a missing key both fall back to page 1.
     */
    public void onRestoreState(@Nullable Bundle savedInstanceState) {
        lastFetchedPage = (savedInstanceState != null) ?
                savedInstanceState.getInt(KEY_LAST_FETCHED_PAGE, 1) : 1;
    }

    /**
     * Attaches nothing to a view; with a bare LoadingState, only explicit load calls start
     * requests.
     */
    public static BasicPageLoadHelper getInstance(@NonNull PagedFeedAdapter<?> adapter,
                                                  @Nullable PageProgressClient progressClient,
                                                  @NonNull Callback callback) {
        BasicPageLoadHelper result = new BasicPageLoadHelper(adapter, progressClient, callback);
        result.provider = new LoadingState();
        return result;
    }

    /**
     * The RecyclerView's adapter is cast to both PagedFeedAdapter and PageProgressClient, so it
     * must implement both. Any earlier listener is detached and a LoadingState is stored as the
     * view's tag, so scrolling never triggers a page request.
     */
    public static BasicPageLoadHelper getNoPaginationInstance(@NonNull RecyclerView recyclerView,
                                                              @Nullable View progressView,
                                                              @NonNull Callback callback) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        BasicPageLoadHelper result = new BasicPageLoadHelper(
                (PagedFeedAdapter<?>) adapter,
                new ViewProgressClient(
                        (PageProgressClient) adapter,
                        progressView
                ),
                callback
        );
        PageLoadListener.detachListener(recyclerView);
        PageLoadListener.setListenerTag(recyclerView, result.provider = new LoadingState());
        return result;
    }

    public static BasicPageLoadHelper getVerticalScrollPaginationInstance(
            @NonNull RecyclerView recyclerView,
            @Nullable View progressView,
            @NonNull Callback callback) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        BasicPageLoadHelper result = new BasicPageLoadHelper(
                (PagedFeedAdapter<?>) adapter,
                new ViewProgressClient(
                        (PageProgressClient) adapter,
                        progressView
                ),
                callback
        );
        // The provider is the scroll listener's own state, so the listener and this helper share
        // one loading flag.
        result.provider = PageLoadListener.attachScrollListener(
                recyclerView, result.loadCallback, PageLoadListener.ScrollMode.VERTICAL);
        return result;
    }

    public static BasicPageLoadHelper getButtonsPaginationInstance(@NonNull RecyclerView recyclerView,
                                                                   @Nullable View progressView,
                                                                   @NonNull Callback callback) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        BasicPageLoadHelper result = new BasicPageLoadHelper(
                (PagedFeedAdapter<?>) adapter,
                new ViewProgressClient(
                        (PageProgressClient) adapter,
                        progressView
                ),
                callback
        );
        // Page requests here come from adapter-driven buttons rather than scrolling.
        result.provider = PageLoadListener.attachToAdapter(recyclerView, result.loadCallback);
        return result;
    }

    public static BasicPageLoadHelper getHorizontalScrollInstance(@NonNull RecyclerView recyclerView,
                                                                  @Nullable View progressView,
                                                                  @NonNull Callback callback) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        BasicPageLoadHelper result = new BasicPageLoadHelper(
                (PagedFeedAdapter<?>) adapter,
                new ViewProgressClient(
                        (PageProgressClient) adapter,
                        progressView
                ),
                callback
        );
        result.provider = PageLoadListener.attachScrollListener(
                recyclerView, result.loadCallback, PageLoadListener.ScrollMode.HORIZONTAL);
        return result;
    }

    /**
     * Re-attaches an existing helper to a view; unlike attachVerticalScroll, it also replaces the
     * adapter with the view's adapter.
     */
    public static void attachHorizontalScroll(@NonNull BasicPageLoadHelper result,
                                              @NonNull RecyclerView recyclerView) {
        result.adapter = (PagedFeedAdapter<?>) recyclerView.getAdapter();
        result.provider = PageLoadListener.attachScrollListener(
                recyclerView, result.loadCallback, PageLoadListener.ScrollMode.HORIZONTAL);
    }

    public static void attachVerticalScroll(@NonNull BasicPageLoadHelper result,
                                            @NonNull RecyclerView recyclerView) {
        result.provider = PageLoadListener.attachScrollListener(
                recyclerView, result.loadCallback, PageLoadListener.ScrollMode.VERTICAL);
    }

    /**
     * Removes the listener from the view; the helper's provider field keeps its current value.
     */
    public void recycle(@NonNull RecyclerView recyclerView) {
        PageLoadListener.detachListener(recyclerView);
    }

    public static PageLoadListener.OnLoadCallback getOnLoadCallback(BasicPageLoadHelper instance) {
        return instance.loadCallback;
    }

    /**
     * Combines the adapter's progress client with an optional standalone view. Types 1 and 2 go to
     * the adapter, type 3 is shown only by the view, and any other value is sent to the adapter as
     * 0. The view is hidden at the start of every call, so it stays visible only while type 3 is
     * current.
     */
    public static class ViewProgressClient implements PageProgressClient {
        public final PageProgressClient progressClient;
        public final View view;

        public ViewProgressClient(@NonNull PageProgressClient progressClient,
                                  @Nullable View view) {
            this.progressClient = progressClient;
            this.view = view;
        }

        @Override
        public void setProgressType(int type) {
            if (this.view != null) {
                this.view.setVisibility(View.INVISIBLE);
            }
            switch (type) {
                case 1:
                case 2: {
                    this.progressClient.setProgressType(type);
                    break;
                }
                case 3: {
                    // Empty feed: the progress is shown by the separate view.
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    this.progressClient.setProgressType(0);
                    break;
            }
        }
    }

    /**
     * Minimal provider that only stores the loading flag.
     */
    public static class LoadingState implements PageLoadListener.Provider {
        public boolean loading;

        @Override
        public boolean isLoading() {
            return this.loading;
        }

        @Override
        public void setLoading(boolean enabled) {
            this.loading = enabled;
        }
    }

    /**
     * Requests a page only when the feed has pages and its last page is complete; for example, a
     * complete last page 4 requests page 5. An empty feed or an incomplete last page returns false
     * without calling the callback.
     */
    public boolean tryLoadNext() {
        if (adapter.getFeed().totalPages() > 0) {
            FeedPage<?> lastPage = adapter.getFeed().getLastPage();
            // If last page is completed, request next one.
            if (lastPage.isComplete() &&
                    requestPageWithProgress(lastPage.getPage() + 1)
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * A first page of 3 requests page 2 with backward progress; a first page of 1 gives 0, so
     * nothing is requested.
     */
    public boolean tryLoadPrevious() {
        MergedFeed<?> feed = adapter.getFeed();
        if (feed.totalPages() > 0) {
            int previousPage = feed.getFirstPageNumber() - 1;
            if (previousPage >= 1) {
                return requestPage(previousPage, false);
            }
        }
        return false;
    }

    public final boolean requestPageWithProgress(int page) {
        return requestPage(page, true);
    }

    /**
     * Progress is turned on before the callback so it shows during the request; if the callback
     * refuses, it is turned off using the same direction.
     */
    public final boolean requestPage(int page, boolean isFwd) {
        updateProgress(true, isFwd);
        // Load more data.
        if (callback.onLoad(page)) {
            return true;
        }
        // Looks like load request failed. Reset progress.
        updateProgress(false, isFwd);
        return false;
    }

    /**
     * Posted by finishLoading while the flag stays set. The flag is cleared only if no
     * previous-page request started; otherwise it stays set until the next finishLoading.
     */
    public final Runnable loadPreviousRunnable = new Runnable() {
        @Override
        public void run() {
            if (!getOnLoadCallback(BasicPageLoadHelper.this).onLoadPrevious()) {
                provider.setLoading(false);
            }
        }
    };

    /**
     * If the feed holds a single page that isn't page 1 (for example, only page 5 after restoring
     * state), the flag is kept and a request for page 4 is posted so earlier pages fill in after
     * this call returns. In every other case the flag is cleared.
     */
    public void finishLoading() {
        setProgressEnabled(false);
        MergedFeed<?> feed = adapter.getFeed();
        if (feed.totalPages() == 1 && feed.getFirstPageNumber() > 1) {
            provider.setLoading(true);
            handler.post(this.loadPreviousRunnable);
        } else {
            provider.setLoading(false);
        }
    }

    public void load() {
        load(getLastFetchedPage());
    }

    public void load(int page) {
        // Ignored while a request is pending; unlike the methods below, this one doesn't check
        // adapter for null.
        if (!provider.isLoading()) {
            provider.setLoading(true);
            if (!requestPageWithProgress(page)) {
                provider.setLoading(false);
            }
        }
    }

    public void loadNext() {
        if (!provider.isLoading() && adapter != null) {
            provider.setLoading(true);
            if (!tryLoadNext()) {
                // Request was not successful. Update current flag value.
                provider.setLoading(false);
            }
        }
    }

    public void loadPrevious() {
        if (!provider.isLoading() && adapter != null) {
            provider.setLoading(true);
            if (!tryLoadPrevious()) {
                // Request was not successful. Update current state flag.
                provider.setLoading(false);
            }
        }
    }

    /**
     * A complete last page 4 requests page 5, an incomplete page 4 is requested again, and an
     * empty feed requests lastFetchedPage.
     */
    public void loadNextOrReload() {
        if (!provider.isLoading() && adapter != null) {
            provider.setLoading(true);
            boolean success;
            if (adapter.getFeed().totalPages() > 0) {
                FeedPage<?> feedPage = adapter.getFeed().getLastPage();
                success = requestPageWithProgress(feedPage.getPage() +
                        (feedPage.isComplete() ? 1 : 0));
            } else {
                success = requestPageWithProgress(getLastFetchedPage());
            }
            if (!success) {
                provider.setLoading(false);
            }
        }
    }

    /**
     * A complete first page 3 requests page 2, an incomplete page 3 is requested again, and page 1
     * is always re-requested because nothing precedes it.
     */
    public void loadPreviousOrReload() {
        if (!provider.isLoading() && adapter != null) {
            provider.setLoading(true);
            boolean success;
            if (adapter.getFeed().totalPages() > 0) {
                FeedPage<?> feedPage = adapter.getFeed().getFirstPage();
                int page = feedPage.getPage();
                if (page > 1) {
                    if (feedPage.isComplete()) {
                        page--;
                    }
                }
                success = requestPageWithProgress(page);
            } else {
                success = requestPageWithProgress(getLastFetchedPage());
            }
            if (!success) {
                provider.setLoading(false);
            }
        }
    }

    /**
     * With pages loaded: enabled gives 2 (forward) or 1 (backward), disabled gives 0. With an
     * empty feed the direction is ignored: 3 when enabled, 0 otherwise. Nothing happens without a
     * progress client.
     */
    public final void updateProgress(boolean progressEnabled, boolean isFwd) {
        if (progressClient != null) {
            if (adapter.getFeed().totalPages() > 0) {
                if (progressEnabled) {
                    progressClient.setProgressType(isFwd ? 2 : 1);
                } else {
                    progressClient.setProgressType(0);
                }
            } else {
                progressClient.setProgressType(progressEnabled ? 3 : 0);
            }
        }
    }
}
