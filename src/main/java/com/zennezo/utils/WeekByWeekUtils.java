package com.zennezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.auth.AccountInfo;
import com.zennezo.auth.AccountManagerHelper;
import com.zennezo.content.ContentUtils;
import com.zennezo.content.WTEAssetsContract;
import com.zennezo.content.model.babysize.BabySize;
import com.zennezo.content.model.babysize.Category;
import com.qualalia.view.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Locale;

public final class WeekByWeekUtils {

    /**
     * Order for the daily tips that are not suppose to be shown.
     */
    public static final int INVALID_ORDER = 0;
    public static final int DUPLICATE_CONTENT_WEEK = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntRange(from = 1, to = 7)
    public @interface DayRange {}

    /**
     * Calculates order of the week daily tip. If {@code passedWeeks} exceeds {@code week / 7}
     * or {@code week} is not positive, 0 is returned; if it is less, 7 is returned.
     *
     * @return order of the week daily tip, 0 if we should not show this tip
     */
    public static int calculateDailyTipOrder(@IntRange(from = 0) int passedWeeks,
                                             @IntRange(from = 0) int week) {
        if (week > 0) {
            int weekIndex = week / 7;
            if (passedWeeks > weekIndex) {
                return INVALID_ORDER;
            } else if (passedWeeks < weekIndex) {
                return 7;
            } else {
                return (week % 7) + 1;
            }
        }
        return INVALID_ORDER;
    }

    /**
     * The day is 1-based and the result counts from 0. Week 2, day 1 gives 14.
     */
    public static int getPregnancyPassedDays(int week, int day) {
        return (week * 7) + day - 1;
    }

    /**
     * The trimesters cover weeks 0-13, 14-27 and 28-42, matching getPregnancyTrimesterEndWeek. Any
     * other trimester gives -1.
     */
    public static int getPregnancyTrimesterStartWeek(int trimester) {
        switch (trimester) {
            case 1: {
                return 0;
            }
            case 2: {
                return 14;
            }
            case 3: {
                return 28;
            }
        }
        return -1;
    }

    public static int getPregnancyTrimesterEndWeek(int trimester) {
        switch (trimester) {
            case 1: {
                return 13;
            }
            case 2: {
                return 27;
            }
            case 3: {
                return 42;
            }
        }
        return -1;
    }

    public static boolean isValidTrimester(int trimester) {
        return trimester > 0 && trimester <= 3;
    }

    public static boolean isValidDay(@DayRange int day) {
        return day >= 1 && day <= 7;
    }

    /**
     * Every value other than 1 and 2 gives "3rd", including invalid trimesters.
     */
    public static String getTrimesterName(int trimester) {
        switch (trimester) {
            case 2: {
                return "2nd";
            }
            case 1: {
                return "1st";
            }
            default: {
                return "3rd";
            }
        }
    }

    /**
     * Returns due date for the given pregnancy week, counting from today.
     *
     * @param week pregnancy week
     * @return pregnancy due date for the given {@code week}
     */
    public static long getDueDateForPregnancyWeek(int week) {
        // Adds 273 - 7 * week + 7 days to the current time: week 1 is 273 days ahead, week 40 is
        // today, and week 42 is 14 days ago. Weeks outside 1..42 give Long.MIN_VALUE.
        if (week > 0 && week <= 42) {
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DAY_OF_YEAR, 273 - week * 7 + 7);
            return due.getTimeInMillis();
        } else {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Returns date for the given pregnancy week, assuming that week parameter defines how many
     * weeks from the pregnancy start date.
     *
     * @param c      not initialized or to be reused in local calendar instance
     * @param ctrl   subscription related data
     * @param weeks number of weeks from the pregnancy start date
     * @return timestamp for the given pregnancy week
     */
    public static long getDateForPregnancyWeek(@NonNull Calendar c,
                                               @NonNull PregnancyController ctrl,
                                               int weeks) {
        // Overwrites c. Calendar.add carries into the year, so adding weeks past December stays
        // correct.
        c.setTimeInMillis(ctrl.getPregnancyStartDate());
        c.add(Calendar.WEEK_OF_YEAR, weeks);
        return c.getTimeInMillis();
    }

    /**
     * Returns date for the given pregnancy day, assuming that day parameter defines how many
     * days from the pregnancy start date.
     *
     * @param c      not initialized or to be reused in local calendar instance
     * @param ctrl   subscription related data
     * @param days number of days from the pregnancy start date
     * @return timestamp for the given pregnancy day
     */
    public static long getDateForPregnancyPassedDays(@NonNull Calendar c,
                                               @NonNull PregnancyController ctrl,
                                               int days) {
        c.setTimeInMillis(ctrl.getPregnancyStartDate());
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    /**
     * Returns {@code true} if baby size image {@code url} is fallback URL
     *
     * @param type category name
     * @param week baby size week
     * @return {@code true} if baby size image {@code url} is fallback URL
     */
    public static boolean isGenericBabySizeImageFallbackUri(@Nullable String type,
                                                            int week) {
        // True for any category other than "fruits", including null, and for an invalid week, even
        // with "fruits".
        return !"fruits".equals(type) || !PregnancyController.isValidPregnancyWeek(week);
    }

    /**
     * Returns baby size image fallback URL
     *
     * @param type category name
     * @param week baby size week
     * @return baby size image fallback URL
     */
    @NonNull
    public static Uri getBabySizeImageFallbackUri(@Nullable String type,
                                                  int week) {
        if (isGenericBabySizeImageFallbackUri(type, week)) {
            return WTEAssetsContract.PregnancyTracker.buildUri(null, "baby_size.png");
        }
        return WTEAssetsContract.PregnancyTracker.buildFruitUri(week);
    }

    /**
     * Returns localized pregnancy week title
     *
     * @param res    caller's resources
     * @param weeks number of weeks
     * @param days   number of days
     * @return localized pregnancy week title
     */
    @NonNull
    public static String getPregnancyWeekTitle(@NonNull Resources res,
                                               int weeks,
                                               int days) {
        String weeksStr =
                res.getQuantityString(R.plurals.my_pregnancy_title_week_fmt_weeks,
                        weeks, weeks);
        // The days text is appended with no separator, so any spacing must come from the plural
        // strings.
        if (days > 0) {
            weeksStr = weeksStr +
                    res.getQuantityString(
                            R.plurals.my_pregnancy_title_week_fmt_days,
                            days, days);
        }
        return weeksStr;
    }

    /**
     * Returns pluralized week name
     *
     * @param res  caller's resources
     * @param week week number
     * @return pluralized week name
     */
    @NonNull
    public static String getPregnancyWeek(@NonNull Resources res,
                                          int week) {
        return res.getQuantityString(R.plurals.my_pregnancy_week_fmt_weeks,
                week, week);
    }

    @NonNull
    public static String getPregnancyShareImageUrl(int week) {
        String url = "";
        if (PregnancyController.isValidPregnancyWeek(week)) {
            // Weeks 1 and 2 share one image. An invalid week gives an empty string.
            if (week == 1 || week == 2) {
                url = "https://images.example/graphics/shareable-pregnancy-graphics-wbw-week-1-and-2.jpg";
            } else {
                url = String.format(Locale.US, "https://images.example/graphics/shareable-pregnancy-graphics-wbw-week-%d.jpg", week);
            }
        }
        return url;
    }

    @NonNull
    public static String getPregnancyShareImageExtension() {
        return "jpg";
    }

    @NonNull
    public static String getWeeklyContentUrl(int week) {
        String url = "";
        if (PregnancyController.isValidPregnancyWeek(week)) {
            // Weeks 1 and 2 share one page. An invalid week gives an empty string.
            if (week == 1 || week == 2) {
                url = "https://www.site.example/pregnancy/week-by-week/weeks-1-and-2.aspx";
            } else {
                url = String.format(Locale.US, "https://www.site.example/pregnancy/week-by-week/week-%d.aspx", week);
            }
        }
        return url;
    }

    public static boolean usesImperialSize(Context context) {
        return usesImperialSize(AccountManagerHelper.getAccountInfo(context));
    }

    public static boolean usesImperialSize(@NonNull AccountInfo accountInfo) {
        // Without an account, imperial is used. With an account, anything but "m", including a
        // missing value, means imperial.
        if (accountInfo.hasAccount()) {
            return !"m".equals(accountInfo.getString("m_msys", null));
        }

        return true;
    }

    /**
     * Skips null or empty parts, and puts ", " only between appended parts.
     */
    public static void appendPart(StringBuilder result, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (result.length() > 0) {
                result.append(", ");
            }
            result.append(part);
        }
    }

    @NonNull
    public static String getLengthWeightMeasurements(@NonNull AccountInfo accountInfo,
                                                     @NonNull BabySize bs,
                                                     @Nullable Category c) {
        // Metric only for an account whose "m_msys" is "m", consistent with usesImperialSize.
        boolean metric = accountInfo.hasAccount()
                && TextUtils.equals(accountInfo.getString("m_msys", "i"), "m");

        String lengthSrc = null;
        String weightSrc = null;
        String lengthSrcDefault = null;
        String weightSrcDefault = null;
        // With no category, the Category sources stay null and only the BabySize values are
        // candidates.
        if (c != null) {
            if (metric) {
                lengthSrc = c.getLengthMetric();
                weightSrc = c.getWeightMetric();
            } else {
                lengthSrc = c.getLengthImperial();
                weightSrc = c.getWeightImperial();
            }
        }
        if (metric) {
            lengthSrcDefault = bs.getLengthMetric();
            weightSrcDefault = bs.getWeightMetric();
        } else {
            lengthSrcDefault = bs.getLengthImperial();
            weightSrcDefault = bs.getWeightImperial();
        }

        String length = ContentUtils.optString(lengthSrc, lengthSrcDefault);
        String weight = ContentUtils.optString(weightSrc, weightSrcDefault);

        StringBuilder result = new StringBuilder();
        appendPart(result, length);
        appendPart(result, weight);

        // Empty when both length and weight are empty.
        return result.toString();
    }
}
