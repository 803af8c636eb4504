/*
 * Getter and setter for a builder's nullable recommended readings callback.
 */
package com.zennezo.ui.adapter.articles;

import androidx.annotation.Nullable;

public interface RecommendedReadingsBuilder {
    @Nullable WeekByWeekBuilder.Callback getRecommendedReadingsCallback();
    void setRecommendedReadingsCallback(@Nullable WeekByWeekBuilder.Callback callback);
}
