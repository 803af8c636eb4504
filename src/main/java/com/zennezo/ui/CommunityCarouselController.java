package com.zennezo.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.adapter.DataBlockItemComparable;
import com.zennezo.ui.adapter.ProgressAdapter;
import com.zennezo.ui.fragment.BaseAccountFragment;
import com.zennezo.ui.fragment.BasicPageLoadHelper;
import com.zennezo.ui.fragment.CommunityFeedLoaderCallbacks;
import com.zennezo.ui.storage.Storage;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;

import java.util.Collections;
import java.util.List;

/**
 * Drives a paged horizontal carousel fed by a loader. The merged feed is kept in storage under
 * getStorageKey(), and scroll and paging state are kept in the state bundle, so the carousel
 * resumes after a detach/attach or a saved-instance round trip. restoreState must run before
 * attach, detach or saveState, because state is used without a null check.
 */
public abstract class CommunityCarouselController<T extends Parcelable> implements BasicPageLoadHelper.Callback {
    /**
     * Key to store/restore content state
     */
    public static final String CONTENT_STATE_KEY = CommunityCarouselController.class.getName() + ".CAROUSEL_CONTENT_STATE";

    /**
     * Key to store/restore {@link androidx.recyclerview.widget.RecyclerView.LayoutManager}
     */
    public static final String VIEW_STATE_KEY = CommunityCarouselController.class.getName() + ".CAROUSEL_VIEW_STATE";

    public interface CarouselViewStateProvider {
        Parcelable getViewState();
    }

    public interface Callback<T extends Parcelable> {
        void bindCarousel(View carouselView,
                          RecyclerView carouselList,
                          View carouselProgress,
                          ProgressAdapter<T> carouselAdapter);

        void recycleCarousel(View carouselView,
                             RecyclerView carousel,
                             ProgressAdapter<T> adapter);
    }

    public BaseAccountFragment fragment;

    public final int loaderId;
    public BasicPageLoadHelper pageLoadHelper;
    public CommunityFeedLoaderCallbacks<T, ProgressAdapter<T>> loaderCallbacks;

    public final Storage<String> storage;

    public Bundle state;
    public View carouselView;

    public CommunityCarouselController(
            BaseAccountFragment fragment,
            Storage<String> storage,
            int loaderId) {
        this.fragment = fragment;
        this.storage = storage;
        this.loaderId = loaderId;
    }

    public void attachCarousel(final View carouselView,
                        @NonNull RecyclerView carousel,
                        @NonNull View carouselProgress,
                        @NonNull final ProgressAdapter<T> carouselAdapter) {
        this.carouselView = carouselView;
        // The helper and loader callbacks are created only on the first attach. Later attaches
        // rebind the existing helper to the new RecyclerView and the callbacks to the new adapter.
        if (pageLoadHelper == null) {
            pageLoadHelper = BasicPageLoadHelper.getHorizontalScrollInstance(carousel, carouselProgress, this);
            pageLoadHelper.setExpectedItemsPerPage(getExpectedItemsPerPage());
            loaderCallbacks = new CommunityFeedLoaderCallbacks<T, ProgressAdapter<T>>(fragment, carouselAdapter) {
                @Override
                public BasicPageLoadHelper getPageLoadHelper(Loader<LoaderResponse<FeedPage<T>>> loader) {
                    return pageLoadHelper;
                }

                @Override
                public void onError(@NonNull Loader<LoaderResponse<FeedPage<T>>> loader,
                                       @NonNull LoaderResponse<FeedPage<T>> feedResponse) {
                    resolveCarouselVisibility(hasContent(getAdapter(), feedResponse));
                    CommunityCarouselController.this.onError(getAdapter(), loader, feedResponse);
                }

                @Override
                public void onFeed(@NonNull ProgressAdapter<T> adapter,
                                      @NonNull Loader<LoaderResponse<FeedPage<T>>> loader,
                                      @NonNull LoaderResponse<FeedPage<T>> feedResponse,
                                      @Nullable FeedPage<T> data) {
                    // Visibility is resolved before the page is added. hasContent also checks the
                    // response, so the first non-empty page shows the carousel while the adapter
                    // is still empty.
                    resolveCarouselVisibility(hasContent(adapter, feedResponse));
                    CommunityCarouselController.this.onFeed(adapter, loader, feedResponse, data);
                    // Runs after onFeed so storage holds the feed including the page just added.
                    saveFeed(adapter.getFeed(), getPageLoadHelper(loader));
                }

                @NonNull
                @Override
                public Loader<LoaderResponse<FeedPage<T>>> onCreateLoader(@NonNull Context context, int i, Bundle bundle) {
                    return CommunityCarouselController.this.createLoader(context, bundle);
                }
            };
        } else {
            BasicPageLoadHelper.attachHorizontalScroll(pageLoadHelper, carousel);
            loaderCallbacks.adapter = carouselAdapter;
        }
        // Restore runs before load() so the helper starts from the restored page state and the
        // stored feed, not from an empty adapter.
        restoreCarouselState(carousel, carouselAdapter, pageLoadHelper);
        pageLoadHelper.load();
    }

    public final void putViewState(Parcelable viewState) {
        // Requires restoreState to have created state.
        state.putParcelable(VIEW_STATE_KEY, viewState);
    }

    /**
     * Restores content and view states from {@link #state} and
     * {@link #storage}. First restores a state of
     * {@link com.zennezo.ui.adapter.ProgressAdapter} from
     * data which is already fetched and stored in the {@link #storage}.
     * Second, it sets saved view state for {@link androidx.recyclerview.widget.RecyclerView.LayoutManager}.
     * Third, it restores {@link BasicPageLoadHelper#onRestoreState(Bundle)}.
     *
     * @param carousel     a carousel view which displays data.
     * @param feedAdapter  data adapter for the carousel.
     * @param pageLoadHelper {@link BasicPageLoadHelper} instance.
     * @see #detachCarousel(View, RecyclerView, ProgressAdapter)
     */
    public final void restoreCarouselState(
            @NonNull RecyclerView carousel,
            @NonNull ProgressAdapter<T> feedAdapter,
            @NonNull BasicPageLoadHelper pageLoadHelper) {
        MergedFeed<T> feed = storage.get(getStorageKey());
        if (feed != null) {
            feedAdapter.setFeed(feed);
        }
        Parcelable viewState = state.getParcelable(VIEW_STATE_KEY);
        if (viewState != null) {
            // Assumes a LayoutManager is already set on the carousel.
            carousel.getLayoutManager().onRestoreInstanceState(viewState);
        }
        pageLoadHelper.onRestoreState(state);
    }

    public void detachCarousel(View carouselView,
                          RecyclerView carousel,
                          ProgressAdapter<T> carouselAdapter) {
        // Scroll position is saved before the adapter is emptied. The feed itself stays in
        // storage, so the next attach can refill the adapter from it.
        putViewState(carousel.getLayoutManager().onSaveInstanceState());
        if (pageLoadHelper != null) {
            pageLoadHelper.recycle(carousel);
        }
        carouselAdapter.setFeed(null);
    }

    /**
     * Saves current state of a feed {@link MergedFeed} to
     * underlying storage {@link #storage} and
     * {@link BasicPageLoadHelper#onSaveInstanceState(Bundle)}.
     *
     * @param feed {@link MergedFeed} which represents current state of the feed.
     * @param pageLoadHelper {@link BasicPageLoadHelper} instance.
     * @see #restoreCarouselState(RecyclerView, ProgressAdapter, BasicPageLoadHelper)
     */
    public final void saveFeed(MergedFeed<T> feed, BasicPageLoadHelper pageLoadHelper) {
        storage.set(getStorageKey(), feed);
        if (pageLoadHelper != null) {
            pageLoadHelper.onSaveInstanceState(state);
        }
    }

    /**
     * After this, onLoad returns false and onError shows no toast.
     */
    public void recycle() {
        fragment = null;
    }

    public void load(int page) {
        BasicPageLoadHelper pageLoadHelper = this.pageLoadHelper;
        if (pageLoadHelper != null) {
            pageLoadHelper.load(page);
        }
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            // Falls back to an empty bundle when nothing was saved or the saved bundle lacks
            // CONTENT_STATE_KEY.
            state = savedState.getBundle(CONTENT_STATE_KEY);
        }
        if (state == null) {
            state = new Bundle();
        }
    }

    public void saveState(Bundle outState, CarouselViewStateProvider viewStateProvider) {
        // With no provider, the view state last saved by detachCarousel is kept.
        if (viewStateProvider != null) {
            putViewState(viewStateProvider.getViewState());
        }
        outState.putBundle(CONTENT_STATE_KEY, state);
    }

    public abstract Bundle getLoaderArgs(int page);

    public int getLoaderId() {
        return loaderId;
    }

    public BasicPageLoadHelper getPageLoadHelper() {
        return pageLoadHelper;
    }

    public abstract String getStorageKey();

    /**
     * Returns expected number of items per page for the carousel {@link #carouselView}.
     *
     * @return a minimum expected value of items per page.
     * @see BasicPageLoadHelper#setExpectedItemsPerPage(int)
     */
    public abstract int getExpectedItemsPerPage();

    /**
     * Shows a carousel having content or hides otherwise.
     * @param hasContent <tt>true</tt> if the carousel has content to show;
     *                   <tt>false</tt> otherwise.
     */
    public abstract void resolveCarouselVisibility(boolean hasContent);

    /**
     * Returns <tt>true</tt> if specified adapter has some content
     * combining <tt>feedResponse</tt> with the state of the adapter.
     * @param adapter specified adapter.
     * @param feedResponse response from which to resolve content.
     * @return <tt>true</tt> the adapter has content; <tt>false</tt>
     * otherwise.
     */
    public final boolean hasContent(
            @NonNull ProgressAdapter<T> adapter,
            @NonNull LoaderResponse<FeedPage<T>> feedResponse) {
        List<DataBlockItemComparable<?>> items = adapter.getLinearFeed();
        FeedPage<T> data = feedResponse.getData();
        // True if the adapter already shows items or the response carries a non-empty page. An
        // error with null data is decided by the adapter alone.
        return !items.isEmpty() || (data != null && data.size() > 0);
    }

    public void showCarousel(boolean show) {
        ViewGroup.LayoutParams lp = carouselView.getLayoutParams();
        // Collapses the carousel to zero height to hide it, and WRAP_CONTENT restores its natural
        // height.
        lp.height = show ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        carouselView.setLayoutParams(lp);
    }

    public void onFeed(@NonNull ProgressAdapter<T> adapter,
                          @NonNull Loader<LoaderResponse<FeedPage<T>>> loader,
                          @NonNull LoaderResponse<FeedPage<T>> feedResponse,
                          @Nullable FeedPage<T> data) {

        if (data != null) {
            MergedFeed<T> feed = adapter.getFeed();
            if (feed.totalPages() > 0 /* Has already initialised */) {
                int page = data.getPage();
                // A page is merged only if it is adjacent to the loaded range. With pages 3..5
                // loaded, page 6 or 2 is appended, but page 7 clears the feed and starts over.
                if (page < feed.getFirstPageNumber() - 1 ||
                        page > feed.getLastPageNumber() + 1) {
                    // We've been scrolled far away. Reinitialise from scratch.
                    adapter.setPages(Collections.<FeedPage<T>>emptyList());
                }
            }
        }
        // An empty result on a feed with no pages, either the first load or right after a reset,
        // shows the empty-page state instead of adding a page.
        if (adapter.getFeed().totalPages() == 0 &&
                (data == null || data.size() == 0)) {
            adapter.setEmptyPage();
        } else {
            adapter.addPage(data);
        }
    }

    public void onError(@NonNull ProgressAdapter<T> adapter,
                           @NonNull Loader<LoaderResponse<FeedPage<T>>> loader,
                           @NonNull LoaderResponse<FeedPage<T>> feedResponse) {
        if (fragment != null) {
            UIUtils.longToast(fragment.getContext(), feedResponse.getMessage());
        }
    }

    @NonNull
    public abstract Loader<LoaderResponse<FeedPage<T>>> createLoader(@NonNull Context context,
                                                                        Bundle args);

    @Override
    public boolean onLoad(int page) {
        // Returning false tells the helper no load was started.
        if (fragment == null) {
            return false;
        }
        Bundle loaderArgs = getLoaderArgs(page);
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        // restartLoader replaces any running loader with this id, so only the most recently
        // requested page is delivered.
        loaderManager.restartLoader(getLoaderId(), loaderArgs, loaderCallbacks);
        return true;
    }
}
