/*
 * Rounds instants to the start or end of their day, or down to the whole minute or second, using
 * Calendar field limits. Static methods change a Calendar the caller passes; instance methods load
 * a millisecond value into the instance's own calendar, apply the same steps, and return the new
 * millisecond value.
 */
package com.zennezo.utils;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.util.Calendar;

public class DateTrimmer {
    /**
     * Each instance method sets this calendar from its argument first, so no value carries over
     * from an earlier call.
     */
    public final Calendar calendar = Calendar.getInstance();

    @NonNull
    public static Pair<Long, Long> getStartEndDayInMillis(@NonNull Calendar calendar) {
        toEndDay(calendar);
        long endDay = calendar.getTimeInMillis();
        trimToDay(calendar);
        long startDay = calendar.getTimeInMillis();
        return Pair.create(startDay, endDay);
    }

    public long toEndDay(long time) {
        calendar.setTimeInMillis(time);
        toEndDay(calendar);
        return calendar.getTimeInMillis();
    }

    public long trimToDay(long time) {
        calendar.setTimeInMillis(time);
        trimToDay(calendar);
        return calendar.getTimeInMillis();
    }

    /**
     * Zeroes seconds and milliseconds only, so 10:15:42.500 becomes 10:15:00.000.
     */
    public long trimToMinute(long time) {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    public long trimToSeconds(long time) {
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Uses the actual maxima, giving 23:59:59.999 on the same date.
     */
    public static void toEndDay(@NonNull Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
    }

    /**
     * Uses the field minima, giving 00:00:00.000 on the same date.
     */
    public static void trimToDay(@NonNull Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
    }

    /**
     * Returns a fresh instance on every call, each with its own calendar.
     */
    public static DateTrimmer getInstance() {
        return new DateTrimmer();
    }
}
