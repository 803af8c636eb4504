/*
 * Loader that hands loaded items to its PregnancySummaryFragment. It stores the list on the
 * fragment and on the fragment's adapter, calling rebuildItems only when the list differs by
 * equals, then asks the fragment to send pending ad requests.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import app.adapter2.PregnancyModeAdapter;
import app.loaders.PlaylistShareLoader;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;
import java.util.Objects;

public final class ItemListLoader extends PlaylistShareLoader {
    public final PregnancySummaryFragment owner;

    public ItemListLoader(PregnancySummaryFragment owner
            , Context context, LoaderManager lm) {
        super(context, lm, 3);
        this.owner = owner;
    }

    @Override
    public final void onItemsLoaded(ArrayList result) {
        final PregnancySummaryFragment owner = this.owner;
        owner.videoEntries = result;
        final PregnancyModeAdapter adapter = owner.adapter;
        if (!Objects.equals(adapter.videoItems, result)) {
            adapter.videoItems = result;
            adapter.rebuildItems();
        }
        // Runs only after the adapter already holds the new list.
        owner.sendPendingAdRequests();
    }
}
