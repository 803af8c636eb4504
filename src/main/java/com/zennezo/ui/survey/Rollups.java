/*
 * Holds answer counts for a survey, keyed by question id, with per-answer counts inside each
 * Stats. Lookups never return null: a missing question yields EMPTY_STATS and a missing answer
 * yields 0.
 */
package com.zennezo.ui.survey;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

/**
 * Survey answer rollups.
 */
public final class Rollups {
    /**
     * Has no questions, so every getQuestionStats call on it returns EMPTY_STATS.
     */
    public static final Rollups DUMMY = new Rollups(new LongSparseArray<Rollups.Stats>());

    public static final Stats EMPTY_STATS = new Stats(new LongSparseArray<Integer>(0));

    @NonNull public final LongSparseArray<Stats> questionStats;

    public Rollups(@NonNull LongSparseArray<Stats> questionStats) {
        this.questionStats = questionStats;
    }

    @NonNull
    public Stats getQuestionStats(long questionId) {
        Stats result = questionStats.get(questionId);
        return result != null ? result : EMPTY_STATS;
    }

    public static class Stats {
        @NonNull public final LongSparseArray<Integer> responsesCounts;
        /**
         * Set apart from responsesCounts through setTotalResponsesCount, and starts at 0.
         */
        public int totalResponsesCount;

        public Stats(@NonNull LongSparseArray<Integer> responsesCounts) {
            this.responsesCounts = responsesCounts;
        }

        public int getResponsesCount(long answerId) {
            Integer result = responsesCounts.get(answerId);
            return result != null ? result : 0;
        }

        public Stats setTotalResponsesCount(int totalResponsesCount) {
            this.totalResponsesCount = totalResponsesCount;
            return this;
        }
        public int getTotalResponsesCount() {
            return totalResponsesCount;
        }
    }
}
