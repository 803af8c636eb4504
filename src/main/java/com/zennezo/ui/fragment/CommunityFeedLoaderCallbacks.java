/*
 * Connects a fragment's LoaderManager to a paged feed adapter. When a load finishes, the loaded
 * page is appended to the adapter, or the error message is shown as a toast. The page-load helper
 * is then told which page succeeded, and finishLoading is called on every path. On an error the
 * loader is destroyed through destroySelf, which sets selfDestroyed so that the following
 * onLoaderReset skips the subclass reset hook and only clears the flag. Subclasses supply the
 * loader, given a context, and the page-load helper for each loader.
 */
package com.zennezo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.ui.LoaderUtils;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.UIUtils;

public abstract class CommunityFeedLoaderCallbacks<
        Data extends Parcelable,
        Adapter extends PagedFeedAdapter<Data>>
        implements LoaderManager.LoaderCallbacks<LoaderResponse<FeedPage<Data>>> {
    /**
     * Supplies the LoaderManager and the context. Its host is checked before any result is applied
     * to the UI.
     */
    public final Fragment fragment;
    public Adapter adapter;
    /**
     * True from destroySelf until the next onLoaderReset or onLoadFinished. It marks a reset as
     * caused by this class's own error handling.
     */
    public boolean selfDestroyed;

    public CommunityFeedLoaderCallbacks(@NonNull Fragment fragment,
                                        @NonNull Adapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * The flag is set before destroying, so an onLoaderReset that the destroy triggers already
     * sees it.
     */
    public void destroySelf(int id) {
        selfDestroyed = true;
        // Destroy.
        LoaderManager loaderManager = LoaderManager.getInstance(fragment);
        LoaderUtils.destroyLoader(loaderManager, id);
    }

    @Override
    public Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(int id, Bundle args) {
        Context context = fragment.getContext();
        // Forwards to the context-taking overload with the fragment's current context.
        return onCreateLoader(context, id, args);
    }

    public abstract Loader<LoaderResponse<FeedPage<Data>>> onCreateLoader(@NonNull Context context,
                                                                              int id,
                                                                              Bundle args);

    @Override
    public void onLoadFinished(Loader<LoaderResponse<FeedPage<Data>>> loader,
                               LoaderResponse<FeedPage<Data>> response) {
        // A new result ends any earlier self-destroy, so a flag left set is cleared here.
        selfDestroyed = false;
        BasicPageLoadHelper pageLoadHelper = getPageLoadHelper(loader);
        // Without a host, only finishLoading below runs, so the helper still leaves its loading
        // state.
        if (fragment.getHost() != null) {
            FeedPage<Data> page = response.getData();
            if (response.getException() == null) {
                onFeed(adapter, loader, response, page);
            } else {
                onError(loader, response);
            }
            // The failed loader is destroyed, which discards the response it holds. Only a success
            // records the page number reported by the feed page.
            if (response.getException() != null) {
                destroySelf(loader.getId());
            } else {
                pageLoadHelper.onPageSuccessfullyLoaded(page.getPage());
            }
        }
        // Runs whatever the outcome and whether or not the fragment has a host.
        pageLoadHelper.finishLoading();
    }

    public void onFeed(@NonNull Adapter adapter,
                       @NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                       @NonNull LoaderResponse<FeedPage<Data>> response,
                       @Nullable FeedPage<Data> feed) {
        // Default handling appends the whole page to the adapter.
        adapter.addPage(feed);
    }

    public void onError(@NonNull Loader<LoaderResponse<FeedPage<Data>>> loader,
                        @NonNull LoaderResponse<FeedPage<Data>> response) {
        // Show the error message.
        UIUtils.longToast(fragment.getContext(), response.getMessage());
    }

    @Override
    public void onLoaderReset(Loader<LoaderResponse<FeedPage<Data>>> loader) {
        if (fragment.getHost() != null) {
            // A reset from another cause is passed to the hook. A reset caused by destroySelf only
            // consumes the flag.
            if (!selfDestroyed) {
                onLoaderReset(loader, adapter);
            } else {
                // Reset the flag.
                selfDestroyed = false;
            }
        }
    }

    public void onLoaderReset(Loader<LoaderResponse<FeedPage<Data>>> loader,
                              Adapter adapter) {
        // Do nothing by default.
    }

    /**
     * Returns the helper whose loading state belongs to the given loader.
     */
    public abstract BasicPageLoadHelper getPageLoadHelper(Loader<LoaderResponse<FeedPage<Data>>> loader);

    @NonNull
    public final Adapter getAdapter() {
        return adapter;
    }
}
