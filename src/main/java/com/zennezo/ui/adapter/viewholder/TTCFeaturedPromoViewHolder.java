/*
 * Featured community promo holder whose one override builds the scroll-reach command from the
 * callback's native article and conception type. Everything else is inherited from the base promo
 * holder.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachFeaturedItem;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class TTCFeaturedPromoViewHolder extends FeaturedCommunityPromoViewHolder {
    public TTCFeaturedPromoViewHolder(@NonNull View itemView,
                                      @NonNull WeekByWeekBuilder.Callback callback) {
        super(itemView, callback);
    }

    @Override
    public TrackingCommand prepareScrollReachEvent(@NonNull WeekByWeekBuilder.Callback callback) {
        return new TrackingCommandScrollReachFeaturedItem(
                callback.getNativeArticle(),
                callback.getConceptionType());
    }
}
