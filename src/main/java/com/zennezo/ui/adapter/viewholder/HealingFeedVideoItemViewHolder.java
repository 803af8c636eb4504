/*
 * Healing feed video row that keeps the superclass image loading but changes the tracking the same
 * way as HealingFeedItemViewHolder. bindView records the source string in source3. That source is
 * attached both to tap events sent through TrackingManager2 and to the scroll reach command. No
 * tap command is prepared, so taps are reported only through trackTap.
 */
package com.zennezo.ui.adapter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.tracking.TrackingCommand;
import com.zennezo.tracking.TrackingCommandScrollReachHealingFeed;
import com.zennezo.tracking.TrackingManager2;
import com.zennezo.ui.adapter.articles.WeekByWeekBuilder;

public class HealingFeedVideoItemViewHolder extends EntryItemViewHolder2 {

    /**
     * Holds the source from the most recent bindView and stays null before the first bind.
     */
    public String source3;

    public void bindView(@Nullable PregnancyFeed.Entry entry, @NonNull String source) {
        // Assigned before super.bindView so it is already current while the superclass binds.
        this.source3 = source;
        super.bindView(entry);
    }

    public HealingFeedVideoItemViewHolder(@NonNull View itemView,
                                          @Nullable String prevScreen,
                                          @Nullable WeekByWeekBuilder.Callback callback) {
        super(itemView, prevScreen, callback);
    }

    @Override
    @Nullable
    public TrackingCommand prepareTapTrackingCommand(@Nullable String entryType,
                                                     @Nullable String trackTitle,
                                                     @Nullable String trackPrimaryTopic,
                                                     @NonNull PregnancyFeed.Entry entry) {
        // No tap command is produced; trackTap reports the tap directly.
        return null;
    }

    @Override
    public void trackTap(@NonNull PregnancyFeed.Entry entry) {
        TrackingManager2 trackingManager2 = TrackingManager2.getInstance(itemView.getContext());
        // Sends the holder's current entry from getEntry(), the callback's screen and source3 to
        // the healing feed tap event.
        trackingManager2.trackHealingFeedTap(getEntry(), mCallback.getScreen(), source3);
    }

    @Override
    @Nullable
    public TrackingCommand prepareViewTrackingCommand(@Nullable String entryType,
                                                      @Nullable String trackTitle,
                                                      @Nullable String trackPrimaryTopic,
                                                      @Nullable PregnancyFeed.Entry entry) {
        // Built from the callback's native article and source3 only; the method arguments are
        // ignored.
        return new TrackingCommandScrollReachHealingFeed(mCallback.getNativeArticle(), source3);
    }
}
