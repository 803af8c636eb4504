/*
 * Wraps a PregnancyProgress: a PregnancyTimeline for a real due date, or PhotoTransform.TYPE_ONE
 * when the due date is Long.MIN_VALUE. The static helpers treat weeks 1 to 42 as valid and clamp
 * into that range, so 0 gives 1 and 45 gives 42. They map weeks 0–13, 14–27 and 28 and up to
 * trimesters 1, 2 and 3, and negative weeks to 0.
 */
package com.zennezo.utils;

import app.error.MappingUtils;

public final class PregnancyWeek {

    public final PregnancyProgress progress;

    public PregnancyWeek(long dueDateMillis) {
        this(dueDateMillis, System.currentTimeMillis());
    }

    public PregnancyWeek(long dueDateMillis, long todayMillis) {
        if (dueDateMillis != Long.MIN_VALUE) {
            progress = new PregnancyTimeline(dueDateMillis, todayMillis);
        } else {
            progress = PhotoTransform.TYPE_ONE;
        }
    }

    public static boolean isValidWeek(int pregnancyWeek) {
        return pregnancyWeek > 0 && pregnancyWeek <= 42;
    }

    public static int clampWeek(int pregnancyWeek) {
        return pregnancyWeek < 1 ? 1 : (pregnancyWeek > 42 ? 42 : pregnancyWeek);
    }

    public int getCurrentWeekNumber() {
        return MappingUtils.getPageCount(progress, 7);
    }

    public static int getTrimester(int weekNumber) {
        if (weekNumber >= 0 && weekNumber < 14) {
            return 1;
        } else if (weekNumber >= 14 && weekNumber < 28) {
            return 2;
        } else {
            return weekNumber >= 28 ? 3 : 0;
        }
    }
}
