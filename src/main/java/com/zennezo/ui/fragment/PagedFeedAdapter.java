/*
 * Adapter contract for a paged feed of Parcelable items. It can take a whole MergedFeed, replace
 * its pages, append a page or show an empty page, and getFeed never returns null.
 */
package com.zennezo.ui.fragment;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.FeedPage;
import com.zennezo.content.model.community.MergedFeed;

import java.util.List;

public interface PagedFeedAdapter<T extends Parcelable> {
    void setFeed(MergedFeed<T> feed);

    void setPages(@Nullable List<FeedPage<T>> pageList);

    void addPage(@Nullable FeedPage<T> page);

    void setEmptyPage();

    @NonNull
    MergedFeed<T> getFeed();
}
