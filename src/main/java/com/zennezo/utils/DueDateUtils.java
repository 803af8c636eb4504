/*
 * Computes due dates and the allowed date ranges for pregnancy inputs: last period, ultrasound,
 * IVF transfer and conception date. The ranges are day offsets from today, turned by
 * getDateRangeMillis into the start of the first day and the end of the last day. The converters
 * add day counts derived from the same constants, and an overdue flag widens the upper end of
 * several ranges by a per-method number of days.
 */
package com.zennezo.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DueDateUtils {
    public static final int MIN_DUE_DATE_WEEK = 1;
    public static final int MAX_DUE_DATE_WEEK = 40;

    public static final int IVF_3_DAYS_TRANSFED = 3;
    public static final int IVF_5_DAYS_TRANSFED = 5;

    public static final int DEFAULT_CYCLE_PERIOD = 28;

    public static final int MIN_RANGE_DAYS_OFFSET_LP = 7;
    /**
     * 280 days, that is 40 weeks, the span used below from last period to due date.
     */
    public static final int MAX_RANGE_DAYS_OFFSET_LP = 40 * 7;

    public static final int MIN_RANGE_DAYS_OFFSET_CONCEIVED = -266;
    public static final int MAX_RANGE_DAYS_OFFSET_CONCEIVED = 0;

    public static final int MIN_RANGE_DAYS_OFFSET_IVF = -266;
    public static final int MAX_RANGE_DAYS_OFFSET_IVF = 0;

    public static final int MIN_RANGE_DAYS_OFFSET_ULTRASOUND = MIN_RANGE_DAYS_OFFSET_LP - MAX_RANGE_DAYS_OFFSET_LP; //-273
    public static final int MAX_RANGE_DAYS_OFFSET_ULTRASOUND = 0;

    public static final int DUEDATE_RANGE_FIRST_OFFSET_DAYS = 224;
    public static final int DUEDATE_RANGE_MAX_OFFSET_DAYS = 273;

    public static final int ALLOW_PREDICT_PREGNANCY_ADD_DAYS_IVF = 101;
    public static final int ALLOW_PREDICT_PREGNANCY_ADD_DAYS_CONCEIVED = 98;
    public static final int ALLOW_PREDICT_PREGNANCY_ADD_DAYS_LP = 84;

    public static final int PREGNANCY_REPORT_BIRTH_PROMO_WEEK = 30;

    /**
     * Month first for the USA, day first elsewhere.
     */
    @NonNull
    public static String getDueDateFormat(Context context) {
        return LocationUtils.isUSA(context) ? "MMMM d, yyyy" : "d MMMM, yyyy";
    }

    /**
     * From today up to 273 days ahead.
     */
    public static long[] getDueDateRange() {
        return getDateRangeMillis(0, DUEDATE_RANGE_MAX_OFFSET_DAYS);
    }

    public static long[] getRangeUltrasound() {
        return getDateRangeMillis(MIN_RANGE_DAYS_OFFSET_ULTRASOUND, MAX_RANGE_DAYS_OFFSET_ULTRASOUND);
    }

    /**
     * With afterOvulationTime 14, cycleOffset is 14, so the range runs from 266 days ago to 7 days
     * ahead, or to 91 days ahead when overdue adds 84.
     */
    public static long[] getRangeLastPeriod(int afterOvulationTime, boolean isOverdue) {
        int cycleOffset = DEFAULT_CYCLE_PERIOD - afterOvulationTime;
        int maxOffset = cycleOffset - MIN_RANGE_DAYS_OFFSET_LP;
        return getDateRangeMillis(cycleOffset - MAX_RANGE_DAYS_OFFSET_LP,
                isOverdue ? maxOffset + ALLOW_PREDICT_PREGNANCY_ADD_DAYS_LP : maxOffset);
    }

    /**
     * For a 5-day transfer the range starts 261 days ago and ends today, or 101 days ahead when
     * overdue.
     */
    public static long[] getRangeIVF(int transferredDays, boolean isOverdue) {
        int minOffset = transferredDays + MIN_RANGE_DAYS_OFFSET_IVF;
        return getDateRangeMillis(minOffset,
                MAX_RANGE_DAYS_OFFSET_IVF + (isOverdue ? ALLOW_PREDICT_PREGNANCY_ADD_DAYS_IVF : 0));
    }

    public static long[] getRangeConceivedDate(boolean isOverdue) {
        return getDateRangeMillis(MIN_RANGE_DAYS_OFFSET_CONCEIVED,
                MAX_RANGE_DAYS_OFFSET_CONCEIVED + (isOverdue ? ALLOW_PREDICT_PREGNANCY_ADD_DAYS_CONCEIVED : 0));
    }

    /**
     * The upper bound is reached by adding the span to the already shifted date, and its time is
     * set to the field maxima, so a range of (0, 0) covers all of today.
     */
    public static long[] getDateRangeMillis(int minOffset, int maxOffset) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DAY_OF_YEAR, minOffset);
        currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getMinimum(Calendar.HOUR_OF_DAY));
        currentDate.set(Calendar.MINUTE, currentDate.getMinimum(Calendar.MINUTE));
        currentDate.set(Calendar.SECOND, currentDate.getMinimum(Calendar.SECOND));
        currentDate.set(Calendar.MILLISECOND, currentDate.getMinimum(Calendar.MILLISECOND));
        long min = currentDate.getTimeInMillis();
        currentDate.add(Calendar.DAY_OF_YEAR, maxOffset - minOffset);
        currentDate.set(Calendar.HOUR_OF_DAY, currentDate.getMaximum(Calendar.HOUR_OF_DAY));
        currentDate.set(Calendar.MINUTE, currentDate.getMaximum(Calendar.MINUTE));
        currentDate.set(Calendar.SECOND, currentDate.getMaximum(Calendar.SECOND));
        currentDate.set(Calendar.MILLISECOND, currentDate.getMaximum(Calendar.MILLISECOND));
        long max = currentDate.getTimeInMillis();
        return new long[]{min, max};
    }

    /**
     * Adds 280 days adjusted by how far the cycle differs from 28: a 30-day cycle adds 282 days.
     */
    public static long convertToDueDateLastPeriod(long lastPeriodDate, int cycleLength) {
        return addDaysToMillis(lastPeriodDate, cycleLength - DEFAULT_CYCLE_PERIOD + MAX_RANGE_DAYS_OFFSET_LP);
    }

    /**
     * The remaining days of the 280: 12 weeks and 3 days at the scan leaves 280 - 84 - 3 = 193
     * days.
     */
    public static long convertToDueDateUltrasound(long ultrasoundTime, int weeks, int daysOfWeek) {
        return addDaysToMillis(ultrasoundTime, MAX_RANGE_DAYS_OFFSET_LP - weeks * 7 - daysOfWeek);
    }

    /**
     * Adds 266 days minus the transfer age, so a 5-day transfer adds 261 days.
     */
    public static long convertToDueDateIVF(long ivfTime, int transferredDays) {
        return addDaysToMillis(ivfTime, -MIN_RANGE_DAYS_OFFSET_IVF - transferredDays);
    }

    public static long convertToDueDateConceived(long conceivedTime) {
        return addDaysToMillis(conceivedTime, -MIN_RANGE_DAYS_OFFSET_CONCEIVED);
    }

    /**
     * Adding to DAY_OF_YEAR carries over into later or earlier years, so a negative count moves
     * backward across year ends.
     */
    public static long addDaysToMillis(long currentTimeInMillis, int days) {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(currentTimeInMillis);
        currentDate.add(Calendar.DAY_OF_YEAR, days);
        return currentDate.getTimeInMillis();
    }

    /**
     * Returns 40 minus the weeks since the scan, rounding part weeks up: 10 days ago is 1 week and
     * 3 days, giving 40 - 2 = 38. A scan later than now gives a value above 40, which is capped at
     * 40.
     */
    public static int getMaxPregnancyWeekUltrasound(@Nullable Calendar ultrasoundDate) {
        if (ultrasoundDate == null)
            return -1;
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - ultrasoundDate.getTimeInMillis();

        long differenceInDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
        long daysOfWeek = differenceInDays % 7;
        differenceInDays /= 7;

        long week = MAX_DUE_DATE_WEEK - (differenceInDays + (daysOfWeek > 0 ? 1 : 0));
        return week > MAX_DUE_DATE_WEEK ? MAX_DUE_DATE_WEEK : (int) week;
    }

    /**
     * Takes the start of the ultrasound range, 273 days ago, adds the given weeks, and counts
     * whole days from the scan to that point, floored at 0; the result is 7 minus that, so a gap
     * of 2 days gives 5.
     */
    public static int getMaxPregnancyDayUltrasound(@Nullable Calendar ultrasoundDate, int weeksOfPregnancyAtTimeOfUltrasound) {
        if (ultrasoundDate == null || weeksOfPregnancyAtTimeOfUltrasound == -1)
            return -1;

        long[] milliesMinMax = getRangeUltrasound();

        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeInMillis(milliesMinMax[0]);
        minCalendar.add(Calendar.DAY_OF_YEAR, 7 * weeksOfPregnancyAtTimeOfUltrasound);

        long difference = minCalendar.getTimeInMillis() - ultrasoundDate.getTimeInMillis();
        long differenceInDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);

        differenceInDays = Math.max(0, differenceInDays);

        return 7 - (int) differenceInDays;
    }

    /**
     * A due date inside the allowed range is returned unchanged; otherwise it takes the year and
     * day of year of the nearer bound but keeps its own time of day, so one 300 days ahead at
     * 15:00 becomes the day 273 days ahead at 15:00.
     */
    public static long normalizeDueDate(long dueDate) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(dueDate);

        long[] dueDateRange = getDueDateRange();
        if (dueDate >= dueDateRange[0] && dueDate <= dueDateRange[1]) {
            return result.getTimeInMillis();
        }

        // Clamp to the nearest bound of the allowed range
        long bound = dueDate < dueDateRange[0] ? dueDateRange[0] : dueDateRange[1];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bound);
        result.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        result.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR));
        return result.getTimeInMillis();
    }
}
