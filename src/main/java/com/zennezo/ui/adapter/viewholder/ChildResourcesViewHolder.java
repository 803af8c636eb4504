/*
 * Resources card for a child that draws its header and chip group from PopularResources and
 * reports scroll reach for the RESOURCES element.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.monthbymonth.PopularResources;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingPageParams;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.ui.adapter.viewholder.weekly.BaseResourcesViewHolder;

public class ChildResourcesViewHolder extends BaseResourcesViewHolder {

    @Nullable
    public final FeedScrollTracker feedScrollTracker;

    public ChildResourcesViewHolder(@NonNull View itemView,
                                    @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, callback);
        // Without a callback there is no section or screen to track under, so the tracker stays
        // null.
        feedScrollTracker = callback != null
                ? FeedScrollTracker.getInstance(itemView.getContext(),
                callback.getSection(),
                callback.getScreen())
                : null;
    }

    public void bind(PopularResources resourcesHub) {
        bindHeader(resourcesHub);
        bindResourcesChipGroup(resourcesHub);
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Tracks only when the tracker exists, getCallback() returns a value and that callback
        // allows tracking; otherwise visibility changes are ignored.
        TrackingPageParams callback = getCallback();
        if (feedScrollTracker != null &&
                callback != null &&
                callback.isTrackingAllowed()) {
            feedScrollTracker.trackScrollReach(FeedScrollTracker.Element.RESOURCES, visible);
        }
    }
}
