/*
 * Base class for community loaders that fetch one page of a feed; subclasses supply the request
 * and onGetFeed, which extracts the FeedPage from the reply. Both success and failure results are
 * wrapped in SimplePagedLoaderResponse along with this loader's page number and page size, so
 * paging code can tell which page a result belongs to.
 */
package com.zennezo.net.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.utils.AbstractExecutorAsyncLoader;
import com.zennezo.utils.LoaderResponse;
import com.zennezo.utils.SimplePagedLoaderResponse;

public abstract class CommunityPageLoader<T extends Parcelable> extends AbstractExecutorAsyncLoader<FeedPage<T>> {

    public final int page;
    public final int itemsPerPage;

    public CommunityPageLoader(Context context, int page, int itemsPerPage) {
        super(context);
        this.page = page;
        this.itemsPerPage = itemsPerPage;
    }

    @NonNull
    @Override
    public LoaderResponse<FeedPage<T>> onSuccess(@NonNull Bundle replyBundle) {
        FeedPage<T> feedPage = onGetFeed(replyBundle);
        LoaderResponse<FeedPage<T>> communityResponse = new LoaderResponse<>(feedPage);
        // Here the completion flag comes from the page itself, while onFailure always passes true
        // in that slot.
        return new SimplePagedLoaderResponse<>(communityResponse,
                page, 1, itemsPerPage, feedPage.isComplete());
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public int getPage() {
        return page;
    }

    @NonNull
    @Override
    public LoaderResponse<FeedPage<T>> onFailure(@NonNull Bundle replyBundle) {
        // Keeps the superclass's error response, adds page metadata to it, and flags the page as
        // complete.
        return new SimplePagedLoaderResponse<>(super.onFailure(replyBundle),
                page,
                1,
                itemsPerPage,
                true);
    }

    /**
     * Must return a non-null page, because onSuccess calls isComplete() on the result.
     */
    public abstract FeedPage<T> onGetFeed(@NonNull Bundle replyBundle);
}
