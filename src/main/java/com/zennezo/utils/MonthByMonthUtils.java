/*
 * Maps a child's age onto content screens and moves between them. A screen id packs a month into
 * the upper 16 bits and a week into the lower 16; the intended screens are weeks 1 to 7 with month
 * 0, then months 2 to 35 with week 0, which is also the prev/next order. resolveScreenId turns raw
 * month and week values into such an id, and the other helpers derive titles, URLs, start dates
 * and a daily tip count from it. Methods taking a Calendar overwrite its time.
 */
package com.zennezo.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.zennezo.utils.spans.FontSpan;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthByMonthUtils {
    public static final int CONTENT_MONTH_MIN = 2;
    @VisibleForTesting
    public static final int CONTENT_MONTH_MAX = 35;
    public static final int CONTENT_WEEK_MIN = 1;
    @VisibleForTesting
    public static final int CONTENT_WEEK_MAX = 7;

    /**
     * Packing -1 and -1 gives 0xFFFF0000 | 0xFFFF, the int -1, which getMonth and getWeek both
     * decode back to -1.
     */
    public static final int INVALID_SCREEN_ID = getScreenId(-1, -1);

    public static int identity(int value) {
        return value;
    }

    public static int getScreenId(int chProgMonths, int chProgWeeks) {
        // Each part is cut to 16 bits, so month 3 week 0 gives 0x30000 and month 0 week 5 gives 5.
        return ((chProgMonths & 0xFFFF) << 16) | (chProgWeeks & 0xFFFF);
    }
    public static int getMonth(int screenId) {
        return screenId >> 16;
    }

    public static int getWeek(int screenId) {
        // The short cast sign-extends the low 16 bits, so 0xFFFF decodes to -1 rather than 65535;
        // getMonth likewise keeps the sign through an arithmetic shift.
        return (short) screenId;
    }

    /**
     * Notification months are 1-based and shifted down by one: month 1 week 3 becomes month 0 and
     * takes week 3 from the second provider, while month 4 becomes the month-3 screen.
     */
    public static int getScreenIdForNotification(@IntRange(from = 1) int month, @IntRange(from = 0) int week) {
        return resolveScreenId(
                () -> identity(month - 1),
                () -> calculateScreenIndex(month - 1, week));
    }

    public static int calculateScreenIndex(int month, int week) {
        return month * 4 + week;
    }

    /**
     * The week provider is only called when the month is 0 or 1, so it is never evaluated when the
     * month alone picks the screen.
     */
    public static int resolveScreenId(@NonNull IntValueProvider monthProvider,
                                      @NonNull IntValueProvider weekProvider) {
        int month = monthProvider.getAsInt();
        if (month < 0 || month > CONTENT_MONTH_MAX) {
            return INVALID_SCREEN_ID;
        }

        if (month >= CONTENT_MONTH_MIN) {
            return getScreenId(month, 0);
        }

        int week = weekProvider.getAsInt();
        // More than 7 weeks rolls over to the month-2 screen, week 0 becomes week 1, and a
        // negative week is kept, giving an id isValidScreenId rejects. Example: month 1 week 9
        // gives month 2.
        if (week > CONTENT_WEEK_MAX) {
            return getScreenId(CONTENT_MONTH_MIN, 0);
        } else {
            return getScreenId(0, week == 0 ? CONTENT_WEEK_MIN : week);
        }
    }

    public static boolean isValidScreenId(int screenId) {
        // Month and week are checked independently, so ids such as month 2 week 3 or month 0 week
        // 0 also pass.
        return screenId != INVALID_SCREEN_ID
                && isValidMonth(getMonth(screenId))
                && isValidWeek(getWeek(screenId));
    }

    public static boolean isValidMonth(int month) {
        return month == 0 || month >= CONTENT_MONTH_MIN && month <= CONTENT_MONTH_MAX;
    }

    public static boolean isValidWeek(int week) {
        return week == 0 || week >= CONTENT_WEEK_MIN && week <= CONTENT_WEEK_MAX;
    }

    public static int getScreenId(@NonNull PregnancyController pc) {
        return resolveScreenId(() -> getChildPassedMonth(pc), () -> getChildPassedWeek(pc));
    }

    public static List<Integer> getSupportedScreenIds() {
        // Capacity 41 is 34 month screens plus 7 week screens; weeks go in first so the list
        // follows navigation order.
        final int initCapacity = (CONTENT_MONTH_MAX - CONTENT_MONTH_MIN) + 1 + CONTENT_WEEK_MAX;
        List<Integer> screenIds = new ArrayList<>(initCapacity);

        for (int i = CONTENT_WEEK_MIN; i <= CONTENT_WEEK_MAX; i++) {
            screenIds.add(getScreenId(0, i));
        }

        for (int i = CONTENT_MONTH_MIN; i <= CONTENT_MONTH_MAX; i++) {
            screenIds.add(getScreenId(i, 0));
        }

        return screenIds;
    }

    public static int getChildPassedMonth(PregnancyController pc) {
        return pc.getChildPassedMonthRaw();
    }

    public static int getChildPassedWeek (PregnancyController pc) {
        return pc.getChildPassedWeeks();
    }

    @Nullable
    public static String getScreenTitle(Context ctx, int screenId) {
        if (isValidScreenId(screenId)) {
            int month = getMonth(screenId);
            int week = getWeek(screenId);
            // Month is tested first; the week title picks its plural form from week and also
            // formats week into it.
            if (month > 0) {
                return ctx.getString(R.string.today_bottom_nav_month_pattern, month);
            } else if (week > 0) {
                return ctx.getResources()
                        .getQuantityString(R.plurals.today_bottom_nav_week_pattern, week, week);
            }
        }
        return null;
    }

    @Nullable
    public static CharSequence getScreenTitleSpannable(Context ctx, int screenId) {
        if (isValidScreenId(screenId)) {
            int month = getMonth(screenId);
            int week = getWeek(screenId);
            String pattern = null;
            CharSequence unitText = null;
            if (month > 0) {
                pattern = ctx.getString(R.string.today_baby_guide_nav_month_pattern);
                unitText = new SpannableString(String.valueOf(month));
            } else if (week > 0) {
                pattern = ctx.getResources()
                        .getQuantityString(R.plurals.today_baby_guide_nav_week_pattern, week);
                unitText = new SpannableString(String.valueOf(week));
            }
            // unitText stays null for month 0 week 0, which passes validation but gets no title.
            // The number is set in the bold font and expandTemplate puts it in place of the
            // pattern's ^1.
            if (unitText != null) {
                ((SpannableString) unitText).setSpan(
                        new FontSpan(ctx, R.font.montserrat_bold),
                        0,
                        unitText.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return SpannableStringBuilder.valueOf(TextUtils.expandTemplate(pattern, unitText));
            }
        }

        return null;
    }

    public static void setScreenStartDate(@NonNull Calendar calendar,
                                          int screenId,
                                          long startDate) {
        calendar.setTimeInMillis(startDate);
        // The month offset goes first; a week n above 1 then adds n whole weeks, so week 3 starts
        // 3 weeks after startDate and week 1 starts on it.
        calendar.add(Calendar.MONTH, getMonth(screenId));
        int week = getWeek(screenId);
        if (week > 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, week);
        }
        DateTrimmer.trimToDay(calendar);
    }

    public static long getDateForParentingPassedDays(@NonNull Calendar calendar,
                                                     long startDate,
                                                     int passedDays) {
        calendar.setTimeInMillis(startDate);
        calendar.add(Calendar.DAY_OF_YEAR, passedDays);
        return calendar.getTimeInMillis();
    }

    @Nullable
    public static String getPrevArticleIconUrl(int screenId) {
        int month = getMonth(screenId);
        String res = null;
        // Only months 13 to 35 get a URL; a previous month of 12 uses the other file name pattern,
        // so month 13 links the month-12 FY icon and month 20 the month-19 icon.
        if (month > 12 && month <= CONTENT_MONTH_MAX) {
            int prev = month - 1;
            res = String.format(Locale.US, prev != 12
                    ? "https://images.media.example/icons/gcms/Month-by-Month-icons-month%d-1200x1200.png"
                    : "https://images.media.example/icons/gcms/FY-Month-by-Month-icons-month%d-1200x1200.png", prev);
        }
        return res;
    }

    @Nullable
    public static String getNextArticleIconUrl(int screenId) {
        int month = getMonth(screenId);
        String res = null;
        // The upper bound is exclusive here, so month 35 has no next icon and months 13 to 34 link
        // to month plus one.
        if (month > 12 && month < CONTENT_MONTH_MAX) {
            int next = month + 1;
            res = String.format(Locale.US,
                    "https://images.media.example/icons/gcms/Month-by-Month-icons-month%d-1200x1200.png", next);
        }
        return res;
    }

    @Nullable
    public static String getContentUrl(@NonNull Context context, int screenId) {
        if (!isValidScreenId(screenId)) {
            return null;
        }
        int month = getMonth(screenId);
        int week = getWeek(screenId);
        // Month 5 resolves the string resource content_month_by_month_month_5 and week 3 resolves
        // content_month_by_month_week_3; a missing resource gives null.
        return getStringByName(context, month >= 2
                ? String.format(Locale.US, "content_month_by_month_month_%d", month)
                : String.format(Locale.US, "content_month_by_month_week_%d", week));
    }

    @Nullable
    public static String getStringByName(@NonNull Context context, String name) {
        String res = null;
        // getIdentifier returns 0 when no string resource of that name exists in the app package.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            res = context.getString(id);
        }
        return res;
    }

    public static int getPrevScreenId(int screenId) {
        int month = getMonth(screenId);
        // Steps back from month 35 down to month 3 one at a time, month 2 to week 7, and weeks 7
        // down to 2; week 1 and anything else give the invalid id.
        if (month > CONTENT_MONTH_MIN && month <= CONTENT_MONTH_MAX) {
            return getScreenId(month - 1, 0);
        }
        int week = getWeek(screenId);
        if (month == CONTENT_MONTH_MIN && week == 0) {
            return getScreenId(0, CONTENT_WEEK_MAX);
        } else if (week > CONTENT_WEEK_MIN && week <= CONTENT_WEEK_MAX) {
            return getScreenId(0, week - 1);
        }
        return INVALID_SCREEN_ID;
    }

    public static int getNextScreenId(int screenId) {
        int month = getMonth(screenId);
        // Month 35 falls through to the week check with week 0 and ends invalid; week 7 moves on
        // to month 2.
        if (month >= CONTENT_MONTH_MIN && month < CONTENT_MONTH_MAX) {
            return getScreenId(month + 1, 0);
        }
        int week = getWeek(screenId);
        if (week >= CONTENT_WEEK_MIN && week < CONTENT_WEEK_MAX) {
            return getScreenId(0, week + 1);
        } else if (week == CONTENT_WEEK_MAX) {
            return getScreenId(CONTENT_MONTH_MIN, 0);
        }
        return INVALID_SCREEN_ID;
    }

    @Nullable
    public static String getScreenTitle(Context ctx, PregnancyController pc) {
        return getScreenTitle(ctx, getScreenId(pc));
    }

    public static int calculateMaxAvailableDailyTipOrder(@NonNull Calendar calendar,
                                                         int screenId,
                                                         long dueDate,
                                                         long todayDate) {
        if (dueDate != Long.MIN_VALUE && !isValidScreenId(screenId)) {
            return 0;
        }
        PregnancyController pc = new PregnancyController(dueDate, todayDate);
        if (!pc.isChild(true)) {
            return 0;
        }
        int todayScreenId = getScreenId(pc);
        // Raw ids compare in navigation order because week screens stay below 65536 while month
        // screens start at 2 << 16; a screen still ahead of today gives 0.
        if (todayScreenId < screenId) {
            return 0;
        }
        setScreenStartDate(calendar, screenId, dueDate);
        long startDate = calendar.getTimeInMillis();
        // For a past screen the count runs to the day before the next screen starts; with no next
        // screen it returns the days in the start month, or 14 for week 1 and 7 for other weeks.
        if (todayScreenId > screenId) {
            int nextScreenId = getNextScreenId(screenId);
            if (nextScreenId == INVALID_SCREEN_ID) {
                int month = getMonth(screenId);
                if (month > 0) {
                    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                } else {
                    return getWeek(screenId) == CONTENT_WEEK_MIN ? CONTENT_WEEK_MAX * 2 : CONTENT_WEEK_MAX;
                }
            } else {
                setScreenStartDate(calendar, nextScreenId, dueDate);
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                todayDate = calendar.getTimeInMillis();
            }
        }
        return DateFormatUtils.getPassedDays2(calendar, startDate, todayDate) + 1;
    }
}
