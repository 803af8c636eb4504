/*
 * Featured-discussions card for the breastfeeding feed that reports scroll reach through a
 * FeedScrollTracker for the callback's section and screen. A VisibilityMeasurer on the whole item,
 * with threshold 0.1f, calls back into onVisibilityChange. That method tracks only when the
 * callback allows tracking, and no TrackingCommand is prepared. The coordinator layout returned as
 * the container is looked up once and cached until recycle.
 */
package com.zennezo.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.community.Group;
import com.zennezo.tracking.FeedScrollTracker;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;
import com.zennezo.utils.UIUtils;
import com.zennezo.utils.visibility.VisibilityMeasurer;
import com.qualalia.view.R;

public class BreastfeedingFeaturedDiscussionsViewHolder
        extends FeaturedDiscussionsViewHolder {

    @NonNull
    public final FeedScrollTracker feedScrollTracker;

    @Nullable
    public View coordinatorLayout;

    @NonNull
    public final VisibilityMeasurer visibilityMeasurer2;
    public EntryClickListener2<Group> listener;

    public BreastfeedingFeaturedDiscussionsViewHolder(@NonNull View itemView,
                                        @NonNull WeekByWeekBuilder.Callback callback,
                                        @NonNull EntryClickListener2<Group> listener) {
        super(itemView, callback, listener);
        feedScrollTracker = FeedScrollTracker.getInstance(itemView.getContext(),
                callback.getSection(),
                callback.getScreen());
        visibilityMeasurer2 = new VisibilityMeasurer(itemView, this);
        visibilityMeasurer2.setVisibleArea(0.1f);
        visibilityMeasurer2.setVisibilityListener(this);
        this.listener = listener;
    }

    @Override
    public View lookupContainer(View itemView) {
        // Walks up from itemView to the parent with R.id.coordinator_layout. The result is cached,
        // and the walk repeats only while the cached value is null.
        if (coordinatorLayout == null) {
            coordinatorLayout = UIUtils.findParentWithId(itemView, R.id.coordinator_layout);
        }
        return coordinatorLayout;
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (getCallback().isTrackingAllowed()) {
            feedScrollTracker.trackScrollReach(
                    FeedScrollTracker.Element.FEATURED_DISCUSSIONS, visible);
        }
    }

    @Override
    public String getTitle(@NonNull String url, @NonNull Context context) {
        // The url argument fills the format placeholder of the title string resource.
        return context.getString(R.string.feeding_featured_discussions_title, url);
    }

    @Override
    public TrackingCommand prepareScrollReachCommand(@NonNull WeekByWeekBuilder.Callback callback) {
        return null;
    }

    /**
     * Clearing the cached container makes the next lookupContainer search the parents again after
     * the holder is reused.
     */
    @Override
    public void recycle() {
        coordinatorLayout = null;
    }
}
