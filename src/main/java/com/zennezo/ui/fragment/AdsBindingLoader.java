/*
 * Receives loaded videos for the parenting feed and stores them on the fragment. When they differ
 * from the adapter's filter items, it swaps them in and refreshes only the row of view type 4.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import app.adapter2.ModuleAdapter;
import app.ads2.StringPairArray;
import app.loaders2.AbstractVideoLoader;

import java.util.Objects;

public final class AdsBindingLoader extends AbstractVideoLoader {

    public final ParentingFeedFragment fragment;

    public AdsBindingLoader(ParentingFeedFragment fragment, Context context, LoaderManager loaderManager) {
        super(context, loaderManager, 3);
        this.fragment = fragment;
    }

    @Override
    public final void onVideosLoaded(StringPairArray videos) {
        fragment.loadedVideos = videos;
        ModuleAdapter feedAdapter = fragment.feedAdapter;
        if (!Objects.equals(feedAdapter.filterItems, videos)) {
            feedAdapter.filterItems = videos;
            int position = feedAdapter.indexOfViewType(4);
            if (position != -1) {
                // The payload asks RecyclerView for a partial rebind of that one row instead of a
                // full redraw. When no row of that type exists, nothing is refreshed.
                feedAdapter.notifyItemChanged(position, Integer.valueOf(114910));
            }
        }
    }
}
