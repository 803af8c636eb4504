/*
 * Handles loader results that deliver lists of feed pages and merges them into a paged adapter. A
 * result covering several pages replaces the adapter's pages. A single page is added next to the
 * loaded range, or, if it lies outside that range, starts a fresh one. After each result for its
 * own loader id, it destroys the loader, reports the last page to the page-load helper and ends
 * the loading state; subclasses only create the loader.
 */
package com.zennezo.ui.fragment.discover;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.ui.fragment.BasicPageLoadHelper;
import com.zennezo.ui.fragment.PagedFeedAdapter;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.SimplePagedLoaderResponse;

import java.util.Collections;
import java.util.List;

public abstract class FeedPageListLoaderCallbacks<T extends Parcelable> implements LoaderManager.LoaderCallbacks<LoaderResponse<List<FeedPage<T>>>> {
    public final int loaderId;
    public final Fragment fragment;
    public final PagedFeedAdapter<T> feedAdapter;
    public final BasicPageLoadHelper pageLoadHelper;

    public FeedPageListLoaderCallbacks(
            int loaderId,
            @NonNull Fragment fragment,
            @NonNull PagedFeedAdapter<T> feedAdapter,
            @NonNull BasicPageLoadHelper pageLoadHelper) {
        this.fragment = fragment;
        this.loaderId = loaderId;
        this.feedAdapter = feedAdapter;
        this.pageLoadHelper = pageLoadHelper;
    }

    @Override
    public Loader<LoaderResponse<List<FeedPage<T>>>> onCreateLoader(int id, Bundle extras) {
        // Other ids return null, so this object serves only its own loader.
        return id == loaderId ? onCreateLoader(fragment.getContext(), id, extras) : null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResponse<List<FeedPage<T>>>> loader, LoaderResponse<List<FeedPage<T>>> data) {
        final int id = loader.getId();
        if (id == loaderId) {
            // The adapter is updated only while the fragment has a host. finishLoading below still
            // runs when it has none.
            if (fragment.getHost() != null) {
                PagedFeedAdapter<T> feedAdapter = this.feedAdapter;
                List<FeedPage<T>> pages = data.getData();
                FeedPage<T> lastPage = null;
                // The response must be a SimplePagedLoaderResponse, or this cast throws.
                int loadedPageCount = ((SimplePagedLoaderResponse) data).getPageCount();
                // An error counts as zero pages, so no page is read from the data.
                final int size = data.getException() != null ? 0 : pages.size();
                // A multi-page result replaces the whole feed, and its last page is the one
                // reported as loaded.
                if (loadedPageCount > 1) {
                    if (size > 0) {
                        lastPage = pages.get(size - 1);
                    }
                    feedAdapter.setPages(pages);
                } else {
                    if (size > 0) {
                        lastPage = pages.get(0);
                        MergedFeed<T> mergedFeed = feedAdapter.getFeed();
                        if (mergedFeed.totalPages() > 0) {
                            // In case when loader didn't report any errors and
                            // still has some data but newly loaded page out of displayed,
                            // then we set empty list first then add page to it.
                            int pageNumber = lastPage.getPage();
                            // Adjacent pages count as in bounds. With pages 3 to 5 shown, page 2
                            // or page 6 is added alongside them, while page 8 clears the feed
                            // first.
                            boolean isPageNumberInBoundsOfLoaded = pageNumber >= mergedFeed.getFirstPageNumber() - 1
                                    && pageNumber <= mergedFeed.getLastPageNumber() + 1;
                            if (!isPageNumberInBoundsOfLoaded) {
                                feedAdapter.setPages(Collections.emptyList());
                            }
                        }
                    }
                    feedAdapter.addPage(lastPage);
                }

                // The loader is torn down once its result has been applied to the adapter.
                LoaderUtils.destroyLoader(LoaderManager.getInstance(fragment), id);

                if (lastPage != null) {
                    pageLoadHelper.onPageSuccessfullyLoaded(lastPage.getPage());
                }
            }

            // Runs for every result with this id, with or without a host, so the helper's loading
            // state is always ended.
            pageLoadHelper.finishLoading();
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResponse<List<FeedPage<T>>>> loader) {
    }

    /**
     * Subclasses build the loader here. It is called only for this object's id, with the
     * fragment's context.
     */
    public abstract Loader<LoaderResponse<List<FeedPage<T>>>> onCreateLoader(@NonNull Context context, int id, Bundle extras);
}
