/*
 * Records a tap on a recommended-reading item in the feeding UI by handing the screen, source id
 * and item to TrackingManager2.trackFeedingRecommendedReadingItemTap when executed. It reports
 * zero delay and isDelayed false. Its id is built from the type, the item's link and the source.
 */
package com.zennezo.tracking;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ui.feeding.RelatedContentItem;

public class TrackingCommandFeedingRecommendedReadingTap implements TrackingCommand {
    @Nullable
    public final String screen;
    @Nullable
    public final String sourceId;
    @NonNull
    public final RelatedContentItem item;

    public TrackingCommandFeedingRecommendedReadingTap(@Nullable String screen,
                                                       @Nullable String sourceId,
                                                       @NonNull RelatedContentItem item) {
        this.screen = screen;
        this.sourceId = sourceId;
        this.item = item;
    }

    @Override
    public void execute(Context context, TrackingManager2 trackingManager2) {
        trackingManager2.trackFeedingRecommendedReadingItemTap(screen, sourceId, item);
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public String getId() {
        // Joins type 0, the hash of the item's link URL and the source id. A null sourceId is
        // concatenated as "null", giving "0:<hash>:null". Repeated taps on the same link from the
        // same source therefore yield the same id.
        return getType() + ":" + ObjectsCompat.hash(item.content.linkUrl) + ":" + sourceId;
    }

    @NonNull
    @Override
    public String getGroupId() {
        return "tap";
    }

    @Override
    public int getType() {
        // Type 0 is the only part of the id that differs from the view command's, which uses type
        // 1.
        return 0;
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public boolean isSupported() {
        // Only the item's own flag decides this; screen and sourceId play no part.
        return item.isTrackingAllowed();
    }

    @NonNull
    @Override
    public String toString() {
        return "FEEDING_TAP[" + getId() + "] - " + item.getTitle();
    }
}
