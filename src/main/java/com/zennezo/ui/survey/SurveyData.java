package com.zennezo.ui.survey;

import androidx.annotation.NonNull;

/**
 * The surveys offered for a week (MultiModeLoader mode 1, from WeekIdsCommand): their ids and,
 * index by index, how many times each may be shown (0 = no limit). The survey filter drops the
 * ones seen that often this week.
 */
public final class SurveyData {
    @NonNull
    public final long[] surveyIds;
    @NonNull
    public final int[] viewCounts;

    /** A missing array reads as empty. */
    public SurveyData(long[] surveyIds, int[] viewCounts) {
        this.surveyIds = surveyIds != null ? surveyIds : new long[0];
        this.viewCounts = viewCounts != null ? viewCounts : new int[0];
    }
}
