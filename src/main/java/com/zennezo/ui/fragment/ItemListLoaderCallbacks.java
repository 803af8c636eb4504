/*
 * Receives the curated item list for ParentingFeedFragment and stores it on the fragment. It
 * pushes the list into the feed adapter's videos, rebuilding the rows, only when the list changed.
 * A list that was scrolled to the top stays at the top, and pending feed items are fetched after
 * every delivery.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.adapter2.ModuleAdapter;
import androidx.loader.app.LoaderManager;
import app.loaders.PlaylistShareLoader;

import java.util.ArrayList;
import java.util.Objects;

public final class ItemListLoaderCallbacks extends PlaylistShareLoader {
    public final ParentingFeedFragment fragment;

    public ItemListLoaderCallbacks(
            @NonNull ParentingFeedFragment fragment,
            @NonNull Context context,
            @NonNull LoaderManager loaderManager) {
        super(context, loaderManager, 2);
        this.fragment = fragment;
    }

    @Override
    public final void onItemsLoaded(@Nullable ArrayList items) {
        ParentingFeedFragment fragment = this.fragment;
        fragment.curatedEntries = items;

        // Checked before the adapter changes, since canScrollVertically(-1) is false only at the
        // very top.
        boolean atTop = !fragment.recyclerView.canScrollVertically(-1);

        ModuleAdapter adapter = fragment.feedAdapter;
        if (!Objects.equals(adapter.videos, items)) {
            adapter.videos = items;
            adapter.rebuildItems();
        }

        if (atTop) {
            fragment.layoutManager.scrollToPositionWithOffset(0, 0);
        }
        fragment.fetchPendingFeedItems();
    }
}
