/*
 * Combines five callback interfaces into one type and adds a method to delete a single activity.
 */
package com.zennezo.ui.feeding;

import androidx.annotation.NonNull;

import com.zennezo.feeding.activities.Activity;
import com.zennezo.ui.adapter.BabyFeedingCardCallback;
import com.zennezo.ui.adapter.GetMeasurementSystemCallback;

public interface FeedingHistoryCallback extends BabyFeedingCardCallback,
        OpenFeedingCallback,
        OtherTopicCallback,
        RecommendedReadingsAdapter.Callback,
        GetMeasurementSystemCallback {
    void deleteActivity(@NonNull Activity a);
}
