package com.zennezo.utils;

import androidx.annotation.IntRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

/**
 * Helper controller for pregnancy/child weeks/months calculations.
 */
public class PregnancyController {
    
    /** First pregnancy week of the 1st trimester */
    public static final int TRIMESTER_1 = 0;
    /** First pregnancy week of the 2nd trimester */
    public static final int TRIMESTER_2 = 14;
    /** First pregnancy week of the 3rd trimester */
    public static final int TRIMESTER_3 = 28;
    
    /**
     * The number of days in a week.
     */
    public static final int DAYS_IN_WEEK = 7;

    /**
     * General pregnancy duration in weeks.
     */
    public static final int PREGNANCY_DEFAULT_DURATION_WEEKS = 40;
    /**
     * 40 - 1 = 39, so MAX_PREGNANCY_DURATION_DAYS below is 39 * 7 = 273.
     */
    public static final int PREGNANCY_DURATION_WEEKS = PREGNANCY_DEFAULT_DURATION_WEEKS - 1;

    /** Pregnancy duration in days. */
    public static final int MAX_PREGNANCY_DURATION_DAYS = PREGNANCY_DURATION_WEEKS * DAYS_IN_WEEK;

    /** The max value for child's age in months. */
    public static final int MAX_ALLOWED_CHILD_MONTH = 3 * 12 - 1;

    /**
     * Upper bound used by fixPregnancyWeek, isValidPregnancyWeek and isPregnancy2 (42 * 7 = 294
     * days).
     */
    public static final int MAX_ALLOWED_PREGNANCY_WEEKS = 42;

    /** Interface for calculating the pregnancy/child time intervals. */
    public interface PregnancyCalculator {

        /**
         * @return child passed days number
         */
        int getChildPassedDays2();

        /**
         * @param checkMaxAge
         *            true to check the child's age against the max age (the constant
         *            {@link #MAX_ALLOWED_CHILD_MONTH} in months); false always gives false.
         * @return true if the entry is a child, false - otherwise.
         */
        boolean isChild2(boolean checkMaxAge);

        /**
         * @param date
         *            a date (as in {@link System#currentTimeMillis()}) to calculate a
         *            child days number
         *
         * @return child passed days number
         */
        int getChildPassedDaysSince(long date);

        /**
         * @return pregnancy passed days number
         */
        int getPregnancyPassedDays2();

        /**
         * @param date
         *            a date (as in {@link System#currentTimeMillis()}) to calculate a
         *            pregnancy days number
         *
         * @return pregnancy passed days number
         */
        int getPregnancyPassedDaysSince(long date);

        /**
         * @param checkOnMaxDaysInterval
         *            false to check the pregnancy passed days against the max
         *            pregnancy weeks; true always gives false.
         * @return true if the entry is a pregnancy, false otherwise.
         *
         */
        boolean isPregnancy2(boolean checkOnMaxDaysInterval);
        
        /**
         * @return the pregnancy start date,
         * as defined in {@link DateRangePregnancyCalculator#DateRangePregnancyCalculator(long, long) }.
         */
        long getPregnancyStartDate2();

        /**
         * @return the child passed months without clamping
         */
        int getChildPassedMonthRaw2();
    }

    /**
     * Source-retention range hints are checked only by lint. Nothing enforces them at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntRange(from = 0, to = 6)
    public @interface ZeroDayRange {}
    
    @Retention(RetentionPolicy.SOURCE)
    @IntRange(from = 1, to = MAX_ALLOWED_PREGNANCY_WEEKS)
    public @interface WeekRange {}

    /**
     * The null impl (all values are zero, the start date is Long.MIN_VALUE).
     */
    public static class NullPregnancyCalculator implements PregnancyCalculator {

        /**
         * Stateless, so one shared instance serves every controller created with Long.MIN_VALUE.
         */
        public static final NullPregnancyCalculator INSTANCE = new NullPregnancyCalculator();

        public static NullPregnancyCalculator getInstance() {
            return INSTANCE;
        }

        @Override
        public int getChildPassedDays2() {
            return 0;
        }

        @Override
        public boolean isChild2(boolean checkMaxAge) {
            return false;
        }

        @Override
        public int getChildPassedDaysSince(long date) {
            return 0;
        }

        @Override
        public int getPregnancyPassedDays2() {
            return 0;
        }

        @Override
        public int getPregnancyPassedDaysSince(long date) {
            return 0;
        }

        @Override
        public boolean isPregnancy2(boolean checkOnMaxDaysInterval) {
            return false;
        }

        @Override
        public long getPregnancyStartDate2() {
            // Long.MIN_VALUE is the same "no date" sentinel the PregnancyController constructor
            // tests for.
            return Long.MIN_VALUE;
        }

        @Override
        public int getChildPassedMonthRaw2() {
            return 0;
        }
    }

    /**
     * Impl that is based on the child's DOB or the due date.
     */
    public static class DateRangePregnancyCalculator implements PregnancyCalculator {

        /**
         * This calendar is reused by every calculation, and getChildPassedMonthRaw2 overwrites its
         * time. One instance must not be used from several threads at once.
         */
        public final Calendar calendar = Calendar.getInstance();

        public final long startDay;

        public final long startDate;

        public final long endDay;

        /**
         * @param date
         *     the child DOB or mom's DueDate
         * @param endDate
         *     the end date of the interval
         */
        public DateRangePregnancyCalculator(long date, long endDate) {
            DateTrimmer maxDateFixer = DateTrimmer.getInstance();
            // endDay comes from toEndDay and startDay from trimToDay, so day counts do not depend
            // on the time of day.
            this.endDay = maxDateFixer.toEndDay(endDate);
            // Fix start day to avoid fluctuations.
            this.startDay = maxDateFixer.trimToDay(date);
            // The pregnancy starts 40 weeks before the due date.
            calendar.setTimeInMillis(startDay);
            // Moves back 40 * 7 = 280 days. Calendar.add rolls the year as needed.
            calendar.add(Calendar.DAY_OF_YEAR, -PREGNANCY_DEFAULT_DURATION_WEEKS * DAYS_IN_WEEK);
            startDate = calendar.getTimeInMillis();
        }

        @Override
        public int getChildPassedDays2() {
            return getChildPassedDaysSince(endDay);
        }

        @Override
        public boolean isChild2(boolean checkMaxAge) {
            boolean res = false;
            if (checkMaxAge) {
                int passedMonths = getChildPassedMonthRaw2();
                // Valid ages are 0..35 months inclusive, and negative months (a future date) are
                // not a child.
                res = passedMonths >= 0 && passedMonths <= MAX_ALLOWED_CHILD_MONTH;
            }
            return res;
        }

        @Override
        public int getChildPassedDaysSince(long date) {
            // Child days count from startDay (the birth or due day), not from the 280-days-earlier
            // startDate.
            return DateFormatUtils.getPassedDays2(calendar, startDay, date);
        }

        @Override
        public int getPregnancyPassedDays2() {
            return getPregnancyPassedDaysSince(endDay);
        }

        @Override
        public int getPregnancyPassedDaysSince(long date) {
            int p = DateFormatUtils.getPassedDays2(calendar, startDate, date);
            // Any count of 7 or less, negative ones included, becomes 7. This keeps the pregnancy
            // week at least 1 and its day-of-week at 0. For example, 3 becomes 7, which is week 1,
            // day 0.
            if (p <= DAYS_IN_WEEK) {
                p = DAYS_IN_WEEK;
            }
            return p;
        }

        @Override
        public boolean isPregnancy2(boolean checkOnMaxDaysInterval) {
            boolean res;
            // The flag is inverted: passing true always yields false.
            if (!checkOnMaxDaysInterval) {
                int days_passed = getPregnancyPassedDays2();
                // days_passed is at least 7 here, so only the upper bound of 294 days can fail.
                res = days_passed >= 0 && days_passed <= MAX_ALLOWED_PREGNANCY_WEEKS * DAYS_IN_WEEK;
            } else {
                res = false;
            }
            return res;
        }

        @Override
        public long getPregnancyStartDate2() {
            return startDate;
        }

        @Override
        public int getChildPassedMonthRaw2() {
            calendar.setTimeInMillis(endDay);
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH);
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The last day of the current month.
            int overallDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

            calendar.setTimeInMillis(startDay);
            int dobYear = calendar.get(Calendar.YEAR);
            int dobMonth = calendar.get(Calendar.MONTH);
            int dobDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Whole calendar months, minus one when the end day-of-month is before the birth day.
            // The birth day is capped at the end month's length. For example, a birth on 20 Jan
            // with an end on 15 Mar gives 2 - 1 = 1. A birth on 31 Jan with an end on 29 Feb gives
            // 1, because the cap makes the comparison 29 < 29, which is false.
            int result = (curYear - dobYear) * 12 + (curMonth - dobMonth);

            // The current month is not complete yet if the current day is before the birth day
            // (capped by the length of the current month).
            if (curDay < Math.min(overallDays, dobDay)) {
                result--;
            }
            return result;
        }
    }

    public static boolean isChild(long dateOrDueDate, boolean checkChildMaxAgeRestriction) {
        // The sentinel short-circuits to false without building a controller.
        return dateOrDueDate != Long.MIN_VALUE
            && new PregnancyController(dateOrDueDate).isChild(checkChildMaxAgeRestriction);
    }

    public static boolean isPregnancy(long dateOrDueDate, boolean checkOnMaxDaysInterval) {
        return dateOrDueDate != Long.MIN_VALUE
            && new PregnancyController(dateOrDueDate).isPregnancy(checkOnMaxDaysInterval);
    }

    public final PregnancyCalculator calculator;
    
    /**
     * Initializes an instance of {@link PregnancyController}. Optionally can be provided with
     * <var>dateOrDueAt</var> argument:
     * <ul>
     * <li><var>dateOrDueAt</var> is a child's date of birth - child mode;</li>
     * <li><var>dateOrDueAt</var> is a pregnancy due date - pregnancy mode.</li>
     * </ul>
     * 
     * @param  dateOrDueAt
     *             Child's date of birth or pregnancy due date or <b>Long#MIN_VALUE</b> null-impl.
     */
    public PregnancyController(long dateOrDueAt) {
        // The current time is the end date, so results change as days pass.
        this(dateOrDueAt, System.currentTimeMillis());
    }

    /**
     * Same as <see>{@link PregnancyController#PregnancyController(long)}</see>, but also it takes
     * the <var>endDate</var> argument.
     *
     * @param  dateOrDueAt
     *             Child's date of birth or pregnancy due date or <b>Long#MIN_VALUE</b> null-impl.
     * @param  endDate
     *             End date to calculate a days interval, if date is in child/pregnancy mode.
     */
    public PregnancyController(long dateOrDueAt, long endDate) {
        // Long.MIN_VALUE selects the null calculator, whose values are all zero or false. Any
        // other value is treated as a real date.
        if (dateOrDueAt != Long.MIN_VALUE) {
            this.calculator = new DateRangePregnancyCalculator(dateOrDueAt, endDate);
        } else {
            this.calculator = NullPregnancyCalculator.getInstance();
        }
    }
    
    /**
     * @return the number of days from the child's date of birth (or the due date)
     * to the end date.
     */
    public int getChildPassedDays() {
        return calculator.getChildPassedDays2();
    }

    /**
     * @return Child months.
     */
    public int getChildPassedMonths() {
        return clampChildMonth(getChildPassedMonthRaw());
    }

    /**
     * @return Child weeks.
     */
    public int getChildPassedWeeks() {
        // Integer division truncates, so 13 days gives 1 week.
        return getChildPassedDays() / DAYS_IN_WEEK;
    }

    /**
     * @return the number of days since the pregnancy start date, at least {@value #DAYS_IN_WEEK}.
     */
    public int getPregnancyPassedDays() {
        return calculator.getPregnancyPassedDays2();
    }

    /**
     * @return the pregnancy start date.
     * @see DateRangePregnancyCalculator#DateRangePregnancyCalculator(long, long).
     */
    public long getPregnancyStartDate() {
        return calculator.getPregnancyStartDate2();
    }

    /**
     * @return the current pregnancy week.
     */
    public int getPregnancyWeek() {
        return fixPregnancyWeek(getPregnancyWeekRaw());
    }

    /**
     * @return The day of the pregnancy week [0; 6].
     */
    public int getPregnancyDayOfWeek() {
        return getPregnancyDayOfWeek(getPregnancyPassedDays());
    }

    /**
     * @return the pregnancy week without clamping.
     */
    public int getPregnancyWeekRaw() {
        return getPregnancyWeek(getPregnancyPassedDays());
    }

    /**
     * @return the weeks left until week {@value #PREGNANCY_DURATION_WEEKS}, in countdown style.
     */
    public int getCountdownPregnancyWeek() {
        // At day-of-week 0 the countdown shows 7 days left, so one more whole week is counted. For
        // example, 70 passed days is week 10, day 0, giving 39 - 10 + 1 = 30. 72 passed days is
        // week 10, day 2, giving 29 weeks with 5 days.
        int bumpAmount = getCountdownPregnancyDayOfWeek() == DAYS_IN_WEEK
                ? 1 : 0;
        return PREGNANCY_DURATION_WEEKS - getPregnancyWeek() + bumpAmount;
    }

    /**
     * @return the days left in the current pregnancy week.
     */
    public int getCountdownPregnancyDayOfWeek() {
        return DAYS_IN_WEEK - getPregnancyDayOfWeek();
    }

    /**
     * @return The pregnancy trimester [1;3].
     */
    public int getPregnancyTrimester() {
        return getPregnancyTrimester(getPregnancyWeek());
    }
    
    /**
     * @return true if <var>checkOnMaxDaysInterval</var> is false and the pregnancy passed days
     * are within {@value #MAX_ALLOWED_PREGNANCY_WEEKS} weeks, false otherwise.
     */
    public boolean isPregnancy(boolean checkOnMaxDaysInterval) {
        return calculator.isPregnancy2(checkOnMaxDaysInterval);
    }
    
    /**
     * @return true if <var>checkChildMaxAgeRestriction</var> is true and the child's age is
     * within [0; {@value #MAX_ALLOWED_CHILD_MONTH}] months, false otherwise.
     * @see #MAX_ALLOWED_CHILD_MONTH
     */
    public boolean isChild(boolean checkChildMaxAgeRestriction) {
        return calculator.isChild2(checkChildMaxAgeRestriction);
    }
    
    // Helper methods.
    
    /**
     * @return The day of the pregnancy week [0; 6].
     */
    public static int getPregnancyDayOfWeek(@ZeroDayRange int passedDays) {
        // Any non-negative count gives 0..6. For example, 45 gives 3.
        return passedDays % DAYS_IN_WEEK;
    }
    
    /**
     * @return the number of full weeks in <var>passedDays</var>.
     */
    public static int getPregnancyWeek(@ZeroDayRange int passedDays) {
        // For example, 45 days gives 6 full weeks.
        return passedDays / DAYS_IN_WEEK;
    }
    
    /**
     * @return {@value #MAX_ALLOWED_CHILD_MONTH} if <var>calculatedPassedMonth</var> greater that max
     * allowed child's age (in months), 0 if <var>calculatedPassedMonth</var> less than zero,
     * <var>calculatedPassedMonth</var> otherwise.
     */
    public static int clampChildMonth(int calculatedPassedMonth) {
        // Clamps to [0, 35], so -2 becomes 0 and 40 becomes 35.
        return Math.min(MAX_ALLOWED_CHILD_MONTH,
                Math.max(0, calculatedPassedMonth));
    }
    
    /**
     * @return 1 if the pregnancy week is less than {@value #TRIMESTER_2}, 2 if it is less than
     * {@value #TRIMESTER_3}, 3 otherwise, and 0 for a negative week.
     */
    @IntRange(from = 0, to = 3)
    public static int getPregnancyTrimester(@WeekRange int pregnancyWeek) {
        // TRIMESTER_1 is 0, so week 0 still counts as trimester 1. Weeks 14 and 28 start
        // trimesters 2 and 3.
        if (pregnancyWeek >= TRIMESTER_1 && pregnancyWeek < TRIMESTER_2) {
            return 1;
        }
        if (pregnancyWeek >= TRIMESTER_2 && pregnancyWeek < TRIMESTER_3) {
            return 2;
        }
        if (pregnancyWeek >= TRIMESTER_3) {
            return 3;
        }
        return 0;
    }
    
    /**
     * @return {@link #MAX_ALLOWED_PREGNANCY_WEEKS} if <var>calculatedPregnancyWeek</var> greater that
     * {@link #MAX_ALLOWED_PREGNANCY_WEEKS}, 1 if <var>calculatedPregnancyWeek</var> less that 1,
     * <var>calculatedPregnancyWeek</var> otherwise.
     */
    public static int fixPregnancyWeek(int calculatedPregnancyWeek) {
        // Clamps to [1, 42], the same range isValidPregnancyWeek accepts.
        return Math.min(MAX_ALLOWED_PREGNANCY_WEEKS
                , Math.max(1, calculatedPregnancyWeek));
    }

    /**
     * Unclamped, so it can be negative or above 35. getChildPassedMonths applies the clamp.
     */
    public int getChildPassedMonthRaw() {
        return calculator.getChildPassedMonthRaw2();
    }

    public static boolean isValidPregnancyTrimester(int trimester) {
        return trimester >= 1 && trimester <= 3;
    }

    public static boolean isValidPregnancyWeek(int week) {
        return week > 0 && week <= MAX_ALLOWED_PREGNANCY_WEEKS;
    }
}
