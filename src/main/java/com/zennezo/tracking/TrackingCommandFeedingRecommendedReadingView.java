/*
 * Records a view of a recommended-reading item in the feeding UI by handing the screen, source id
 * and item to TrackingManager2.trackFeedingRecommendedReadingItemView. Unlike the matching tap
 * command, it reports itself as delayed with a 2000 ms delay. Its id has the same form as the
 * tap's and differs only in the leading type.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ui.feeding.RelatedContentItem;

public class TrackingCommandFeedingRecommendedReadingView implements TrackingCommand {
    @Nullable
    public final String screen;
    @Nullable
    public final String sourceId;
    @NonNull
    public final RelatedContentItem item;

    public TrackingCommandFeedingRecommendedReadingView(@Nullable String screen,
                                                        @Nullable String sourceId,
                                                        @NonNull RelatedContentItem item) {
        this.screen = screen;
        this.sourceId = sourceId;
        this.item = item;
    }

    @Override
    public void execute(Context context, TrackingManager2 trackingManager2) {
        trackingManager2.trackFeedingRecommendedReadingItemView(screen, sourceId, item);
    }

    @Override
    public long getDelay() {
        // 2000 ms, paired with isDelayed returning true, where the tap command reports 0 and
        // false.
        return 2000;
    }

    @Override
    public String getId() {
        // Example: sourceId "s1" gives "1:<link hash>:s1". Only the leading 1 separates this from
        // a tap on the same link and source.
        return getType() + ":" + ObjectsCompat.hash(item.content.linkUrl) + ":" + sourceId;
    }

    @NonNull
    @Override
    public String getGroupId() {
        // The fixed group "view" is shared with the other view commands that have no article, such
        // as the promo and survey views.
        return "view";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isDelayed() {
        return true;
    }

    @Override
    public boolean isSupported() {
        // Only items whose isTrackingAllowed returns true are tracked.
        return item.isTrackingAllowed();
    }

    @NonNull
    @Override
    public String toString() {
        return "FEEDING_VIEW[" + getId() + "] - " + item.getTitle();
    }
}
