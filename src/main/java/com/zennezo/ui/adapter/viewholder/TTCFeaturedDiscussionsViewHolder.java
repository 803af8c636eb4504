/*
 * Featured-discussions holder whose one override builds the scroll-reach command from the
 * callback's native article and conception type. Binding and click handling through the group
 * click listener are inherited from the base holder.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.content.model.community.Group;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachFeaturedDiscussion;
import com.zennezo.ui.adapter.EntryClickListener2;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class TTCFeaturedDiscussionsViewHolder extends FeaturedDiscussionsViewHolder {
    public TTCFeaturedDiscussionsViewHolder(@NonNull View itemView,
                                            @NonNull WeekByWeekBuilder.Callback callback,
                                            @NonNull EntryClickListener2<Group> clickListener) {
        super(itemView, callback, clickListener);
    }

    @Override
    public TrackingCommand prepareScrollReachCommand(
            @NonNull WeekByWeekBuilder.Callback callback) {
        // The callback is declared non-null here, so both values are read without a check.
        return new TrackingCommandScrollReachFeaturedDiscussion(
                callback.getNativeArticle(),
                callback.getConceptionType());
    }
}
