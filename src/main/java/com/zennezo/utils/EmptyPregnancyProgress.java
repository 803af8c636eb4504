package com.zennezo.utils;

/**
 * The progress of a profile without a due date: no timeline, so no counts and no valid values.
 */
public final class EmptyPregnancyProgress implements PregnancyProgress {

    public static final EmptyPregnancyProgress INSTANCE = new EmptyPregnancyProgress();

    private EmptyPregnancyProgress() {
    }

    @Override
    public int getWeeksSinceDueDate() {
        return 0;
    }

    @Override
    public boolean isMonthValid(boolean enabled) {
        return false;
    }

    @Override
    public int getCurrentWeek() {
        return 0;
    }

    @Override
    public int getWeekAt(long millis) {
        return 0;
    }

    /** Long.MIN_VALUE means no value, as for a missing due date. */
    @Override
    public long getLmpMillis() {
        return Long.MIN_VALUE;
    }

    @Override
    public boolean isWeekValid(boolean enabled) {
        return false;
    }

    @Override
    public int getCurrentMonth() {
        return 0;
    }
}
