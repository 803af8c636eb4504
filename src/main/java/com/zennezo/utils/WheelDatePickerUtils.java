/*
 * Computes the years, months and days a wheel date picker may offer between a minimum and a
 * maximum timestamp. A year comes from getAvailableYears, a month from getAvailableMonths(year),
 * then days from getAvailableDays(month, year). Every list is inclusive and is clipped only at the
 * first or last year and month. Months use Calendar's zero-based values. scratchCalendar is
 * mutable instance state shared by both range methods.
 */
package com.zennezo.utils;

import androidx.annotation.NonNull;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class WheelDatePickerUtils {

    /**
     * Indices are zero-based and toInclusive is included. So (0, 2) gives the first three month
     * names in the default locale.
     */
    @NonNull
    public static String[] getMonthsNames(int fromInclusive,
                                          int toInclusive) {
        final String[] months = getAllMonthsNames();
        return Arrays.copyOfRange(months, fromInclusive, toInclusive + 1);
    }

    @NonNull
    public static String[] getAllMonthsNames() {
        return new DateFormatSymbols().getMonths();
    }

    public final Calendar minCalendar;
    public final Calendar maxCalendar;

    /**
     * Reused by getAvailableMonths and getAvailableDays. Only its year, month and day of month are
     * set there.
     */
    public final Calendar scratchCalendar = Calendar.getInstance();

    /**
     * Throws IllegalArgumentException when min is after max. Equal values allow a single day.
     */
    public WheelDatePickerUtils(long min,
                                long max) {
        if (min > max) {
            throw new IllegalArgumentException("Max date is before min date");
        }

        minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(min);

        maxCalendar = Calendar.getInstance();
        maxCalendar.setTimeInMillis(max);
    }

    @NonNull
    public List<Integer> getAvailableYears() {
        List<Integer> result = new ArrayList<>();

        final int minYear = minCalendar.get(Calendar.YEAR);
        final int maxYear = maxCalendar.get(Calendar.YEAR);

        for (int year = minYear; year <= maxYear; year++) {
            result.add(year);
        }

        return result;
    }

    /**
     * Take a minimum of 2020-03-15 and a maximum of 2022-06-10. Then 2020 gives 2..11, 2021 gives
     * 0..11 and 2022 gives 0..5. A year outside 2020..2022 gives an empty list.
     */
    @NonNull
    public List<Integer> getAvailableMonths(int year) {
        List<Integer> result = new ArrayList<>();

        final int minYear = minCalendar.get(Calendar.YEAR);
        final int maxYear = maxCalendar.get(Calendar.YEAR);

        // Out of bounds
        if (year < minYear || year > maxYear) {
            return Collections.emptyList();
        }

        int firstMonth = Calendar.DECEMBER;
        int lastMonth = Calendar.JANUARY;

        if (minYear == maxYear) {
            // One year
            firstMonth = minCalendar.get(Calendar.MONTH);
            lastMonth = maxCalendar.get(Calendar.MONTH);

        } else if (year == minYear) { // First year
            firstMonth = minCalendar.get(Calendar.MONTH);
            lastMonth = minCalendar.getActualMaximum(Calendar.MONTH);

        } else if (year == maxYear) { // Last year
            firstMonth = maxCalendar.getActualMinimum(Calendar.MONTH);
            lastMonth = maxCalendar.get(Calendar.MONTH);

        } else { // Whole year
            // Only the year is set on scratchCalendar here, which is all the month range needs.
            scratchCalendar.set(Calendar.YEAR, year);
            firstMonth = scratchCalendar.getActualMinimum(Calendar.MONTH);
            lastMonth = scratchCalendar.getActualMaximum(Calendar.MONTH);
        }

        for (int month = firstMonth; month <= lastMonth; month++) {
            result.add(month);
        }

        return result;
    }

    /**
     * A day bound comes from minCalendar or maxCalendar only when year and month match that end.
     * Otherwise it stays -1 and is filled from the month's actual length. With the range above,
     * March 2020 gives 15..31 and February 2022 gives 1..28. A month before the start or after the
     * end gives an empty list.
     */
    @NonNull
    public List<Integer> getAvailableDays(int month,
                                          int year) {
        int firstDay;
        int lastDay;

        final int minYear = minCalendar.get(Calendar.YEAR);
        final int maxYear = maxCalendar.get(Calendar.YEAR);

        // Out of bounds
        if (year < minYear || year > maxYear) {
            return Collections.emptyList();
        }

        final int minMonth = minCalendar.get(Calendar.MONTH);
        final int maxMonth = maxCalendar.get(Calendar.MONTH);

        firstDay = -1;
        lastDay = -1;
        // The day is reset to 1 before any month is set, so a leftover day such as 31 cannot roll
        // a shorter month like February into the next one.
        scratchCalendar.set(Calendar.DAY_OF_MONTH, 1);

        if (year == minYear) {
            // First year
            if (month < minMonth) {
                return Collections.emptyList();
            } else if (month == minMonth) {
                firstDay = minCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                scratchCalendar.set(Calendar.YEAR, year);
                scratchCalendar.set(Calendar.MONTH, month);

                firstDay = scratchCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            }
        }

        if (year == maxYear) {
            // Last year
            if (month > maxMonth) {
                return Collections.emptyList();
            } else if (month == maxMonth) {
                lastDay = maxCalendar.get(Calendar.DAY_OF_MONTH);
            } else {
                scratchCalendar.set(Calendar.YEAR, year);
                scratchCalendar.set(Calendar.MONTH, month);

                lastDay = scratchCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        // In a middle year, or a month strictly inside the range, one or both bounds are still -1
        // at this point.
        if (firstDay == -1 || lastDay == -1) {
            scratchCalendar.set(Calendar.YEAR, year);
            scratchCalendar.set(Calendar.MONTH, month);

            if (firstDay == -1) {
                firstDay = scratchCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            }
            if (lastDay == -1) {
                lastDay = scratchCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        }

        List<Integer> result = new ArrayList<>(lastDay - firstDay + 1);
        for (int day = firstDay; day <= lastDay; day++) {
            result.add(day);
        }

        return result;
    }
}
