package com.zennezo.utils;

/**
 * Represents progress in pregnancy (calendar activity)
 */
public interface PregnancyProgress {
    /**
     * @return Count between due date and today. Can be below zero if today
     * is before due date.
     */
    int getWeeksSinceDueDate();

    /**
     * @param enabled Only when set the month value is checked.
     * @return If the flag is set and current month value is in range [0; 35].
     */
    boolean isMonthValid(boolean enabled);

    /**
     * Equivalent to call to {@link #getWeekAt(long)} with today as the argument.
     */
    int getCurrentWeek();

    /**
     * @param millis Reference time point.
     * @return Count since last menstrual period up to the reference time point, at least 7.
     */
    int getWeekAt(long millis);

    /**
     * The time point that getWeekAt counts from.
     */
    long getLmpMillis();

    /**
     * @param enabled When set the result is always false.
     * @return If the flag is not set and current week value is in range [0; 294].
     */
    boolean isWeekValid(boolean enabled);

    /**
     * @return Whole months elapsed from the due date to today.
     */
    int getCurrentMonth();
}
