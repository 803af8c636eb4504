/*
 * Packs a pregnancy period into one int and works out the current period, where each period
 * starts, how many of its days count and what it is called. Week periods 1 to 7 pack to 1..7 and
 * month periods 2 to 35 pack to multiples of 65536, so comparing packed ints orders periods in
 * time, with month 2 following week 7.
 */
package com.zennezo.utils;

import android.content.Context;

import com.zennezo.R;

import java.util.Calendar;
import java.util.Locale;

public abstract class CalendarUtils {
    /**
     * Packs to -1, which is below every valid packed period, so a test such as monthWeek >= period
     * fails whenever the current period is unknown.
     */
    public static final int UNSET = pack(-1, -1);

    /** Packs a month into the high 16 bits and a week into the low 16 bits. */
    public static int pack(int month, int week) {
        // The mask stops a negative week from spilling into the month bits; readers get the week
        // back with a sign-extending (short) cast and the month with an arithmetic >> 16. Example:
        // pack(2, 0) is 131072 and pack(0, 3) is 3.
        return (month << 16) | (week & 0xffff);
    }

    /**
     * Months 2 to 35 map to month periods. Months 0 and 1 map to a week taken from
     * getWeeksSinceDueDate divided by 7, which becomes month 2 above 7 and week 1 at 0. Any other
     * month gives UNSET. Example: month 1 with a value of 20 gives 20 / 7 = 2, so pack(0, 2).
     */
    public static int getFirstPeriod(final PregnancyWeek pw) {
        int result;
        final int month = pw.progress.getCurrentMonth();
        if (month >= 0 && month <= 35) {
            if (month >= 2) {
                result = pack(month, 0);
            } else {
                final int weeksAgo = pw.progress.getWeeksSinceDueDate();
                final int weeks = weeksAgo / 7;
                if (weeks > 7) {
                    result = pack(2, 0);
                } else {
                    result = pack(0, weeks == 0 ? 1 : weeks);
                }
            }
        } else {
            result = UNSET;
        }
        return result;
    }

    /**
     * Number of days of the given period to count for the current progress, or 0 when the
     * period is invalid or not reached yet.
     */
    public static int computeVisibleDays(
            final Calendar calendar, final int period, final long lmpMillis, final long ddMillis) {
        // A missing LMP still enters this block, but the shared PhotoTransform.TYPE_ONE reports
        // isMonthValid false, so the result is 0. With an LMP present, the period must first pass
        // isValidPeriod.
        if (lmpMillis == Long.MIN_VALUE ||
                isValidPeriod(period)) {
            final PregnancyProgress pp;
            if (lmpMillis != Long.MIN_VALUE) {
                pp = new PregnancyTimeline(lmpMillis, ddMillis);
            } else {
                pp = PhotoTransform.TYPE_ONE;
            }
            if (pp.isMonthValid(true)) {
                final int monthWeek;
                final int month = pp.getCurrentMonth();
                if (month >= 0 && month <= 35) {
                    if (month >= 2) {
                        monthWeek = pack(month, 0);
                    } else {
                        final int weeksAgo = pp.getWeeksSinceDueDate();
                        final int weeks = weeksAgo / 7;
                        if (weeks > 7) {
                            monthWeek = pack(2, 0);
                        } else {
                            monthWeek = pack(0, weeks == 0 ? 1 : weeks);
                        }
                    }
                } else {
                    monthWeek = UNSET;
                }
                // This holds only once the given period has been reached; a future period, or an
                // UNSET current one, falls through to 0.
                if (monthWeek >= period) {
                    // The caller's calendar is overwritten here, and again below when the next
                    // period is computed.
                    setCalendarPeriod(calendar, period, lmpMillis);
                    final long pos = calendar.getTimeInMillis();
                    final long limit;
                    // A period already passed counts up to the day before the next period starts;
                    // the current period counts up to the due date.
                    if (monthWeek > period) {
                        final int next = getNextPeriod(period);
                        if (next != UNSET) {
                            setCalendarPeriod(calendar, next, lmpMillis);
                            // day before the next period starts
                            calendar.add(Calendar.DAY_OF_YEAR, -1);
                            limit = calendar.getTimeInMillis();
                        } else if ((period >> 16) > 0) {
                            return calendar.getActualMaximum(Calendar.DATE);
                        } else if ((short) period == 1) {
                            return 14;
                        } else {
                            return 7;
                        }
                    } else {
                        limit = ddMillis;
                    }
                    return CommonUtils.countDaysBetween(calendar, pos, limit) + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Week 1 starts on the LMP and week n from 2 on starts n weeks after it, since weeks of 1 or
     * less add nothing. Example: pack(0, 3) gives LMP + 3 weeks, which leaves week 1 two weeks
     * long.
     */
    public static void setCalendarPeriod(final Calendar calendar, final int period,
                                         final long lmpMillis) {
        // LMP-based
        calendar.setTimeInMillis(lmpMillis);
        // Plus months
        calendar.add(Calendar.MONTH, period >> 16);
        // Plus weeks
        final int weeks = (short) period;
        if (weeks > 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, weeks);
        }
        CommonUtils.setToStartOfDay(calendar);
    }

    /**
     * Builds the resource name from the month for months 2 and up, and from the week otherwise.
     * Returns null for an invalid period or when getIdentifier finds no such string and gives 0.
     * Locale.US keeps the digits in the name ASCII whatever the device locale.
     */
    public static String getPeriodLabel(final int period, final Context context) {
        String result;
        if (isValidPeriod(period)) {
            final int month = period >> 16;
            final short w = (short) period;
            int id;
            if (month >= 2) {
                id = context.getResources()
                        .getIdentifier(String.format(Locale.US, "content_month_by_month_month_%d", month),
                                "string", context.getPackageName());
            } else {
                id = context.getResources()
                        .getIdentifier(String.format(Locale.US, "content_month_by_month_week_%d", (int) w),
                                "string", context.getPackageName());
            }
            result = id != 0 ? context.getString(id) : null;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Returns null for pack(0, 0) even though isValidPeriod accepts it.
     */
    public static String getPeriodDescription(final int period, final Context context) {
        String result;
        if (isValidPeriod(period)) {
            final int month = period >> 16;
            final short week = (short) period;
            if (month > 0) {
                result = context.getString(R.string.month_week_view_month_label, month);
            } else if (week > 0) {
                result = context.getResources().getQuantityString(R.plurals.month_week_view_week_label,
                        week, (int) week);
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * A part that is zero is not checked. So month 0 with week 0..7 passes, as does month 2..35
     * with week 0..7; month 1, weeks above 7 and UNSET fail.
     */
    public static boolean isValidPeriod(final int period) {
        boolean result = true;
        if (period == UNSET) {
            result = false;
        } else {
            // Month
            final int month = period >> 16;
            if (month != 0) {
                result = month >= 2 &&
                        month <= 35;
            }
            if (result) {
                // Week
                final int week = (short) period;
                if (week != 0) {
                    result = week >= 1 &&
                            week <= 7;
                }
            }
        }
        return result;
    }

    /**
     * Month 2 with week 0 steps back to week 7, weeks 2..7 step to the week before, and week 1
     * gives UNSET.
     */
    public static int getPreviousPeriod(final int period) {
        final int month = period >> 16;
        if (month > 2 && month <= 35) {
            return pack(month - 1, 0);
        }
        final short week = (short) period;
        if (month == 2 && week == 0) {
            return pack(0, 7);
        }
        if (week > 1 && week <= 7) {
            return pack(0, week - 1);
        }
        return UNSET;
    }

    /**
     * Month 35 gives UNSET, and week 7 leads to month 2. The week is assigned inside the second
     * condition, which is always evaluated before the week == 7 test reads it.
     */
    public static int getNextPeriod(final int period) {
        final int month = period >> 16;
        final int week;
        if (month >= 2 &&
                month < 35) {
            return pack(month + 1, 0);
        } else if ((week = (short) period) >= 1 && week < 7) {
            return pack(0, week + 1);
        } else if (week == 7) {
            return pack(2, 0);
        }
        return UNSET;
    }

}
