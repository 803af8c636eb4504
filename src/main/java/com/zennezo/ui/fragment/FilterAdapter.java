/*
 * Receives video results from the base video loader, registered under loader id 4, and pushes them
 * into the owning PregnancySummaryFragment and its adapter's carousel row.
 */
package com.zennezo.ui.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter2.PregnancyModeAdapter;
import app.ads2.StringPairArray;
import androidx.loader.app.LoaderManager;
import app.loaders2.AbstractVideoLoader;

import java.util.Objects;

/**
 * Populates the list of videos for the PM view (the pregnancy summary's loader 4).
 */
public final class FilterAdapter extends AbstractVideoLoader {
    public final PregnancySummaryFragment owner;

    public FilterAdapter(PregnancySummaryFragment owner, @NonNull Context context, @NonNull LoaderManager loaders) {
        super(context, loaders, 4);
        this.owner = owner;
    }

    @Override
    public final void onVideosLoaded(StringPairArray videos) {
        final PregnancySummaryFragment f = this.owner;
        // Remember the data.
        f.stringPairs = videos;
        final PregnancyModeAdapter adapter = f.adapter;
        // The adapter is touched only when the data differ, so repeated equal deliveries cause no
        // rebind.
        if (!Objects.equals(adapter.videoCarouselData, videos)) {
            adapter.videoCarouselData = videos;
            // Only the first row of view type 1 is refreshed, with a payload that allows a partial
            // bind. If there is no such row, nothing is notified.
            final int position = adapter.findPositionOfViewType(1);
            if (position != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(position, 114910);
            }
        }
    }
}
