/*
 * Contract for a builder that takes separate baby and body paragraph arrays, a nullable
 * recommended-readings callback and adapter state, and a non-null video header listener.
 */
package com.zennezo.ui.adapter.articles;

import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.ui.adapter.MyPregnancyAdapterState;

public interface MonthByMonthBuilder {
    void setYourBabyBodyParagraphs(@NonNull Spannable[] yourBabyParagraphs, @NonNull Spannable[] yourBodyParagraphs);
    void setAdapterCallbacks(@Nullable WeekByWeekBuilder.Callback recommendedReadingsCallback,
                             @Nullable MyPregnancyAdapterState pregnancyAdapterState);
    void setVideoHeaderCallback(@NonNull ArticleVideoListener listener);
}
