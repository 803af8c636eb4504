/*
 * Static helpers that turn millisecond durations, liquid volumes and averages into display
 * strings, round volumes per unit, pick the liquid unit to show, and derive the type to preselect
 * from a list of activities. Duration formatters split a millisecond count by integer division and
 * write into a caller-supplied StringBuilder, clearing it first, so whatever it held before is
 * overwritten. Volume formatters convert from the contract's default liquid unit and round per
 * unit: whole numbers for ML, one decimal for every other unit. Number output uses Locale.US, so
 * the decimal separator is a dot.
 */
package com.zennezo.ui.feeding;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennezo.content.WTEFeedingContract;
import com.zennezo.feeding.activities.Activity;
import com.zennezo.feeding.activities.BottleActivity;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.LocationUtils;
import com.qualalia.view.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class FeedingUtils {

    public static final int MAX_FRACTION_DIGITS_OZ = 1;
    public static final String FORMAT_LIQUID_ML = "%d";
    public static final String FORMAT_LIQUID_OZ = "%.1f";

    public static final long TICK_INTERVAL_MS = 1000L;

    @NonNull
    public static String formatMinutesSeconds(
            @NonNull StringBuilder sb, @NonNull String template, long ms) {
        // Truncates instead of rounding: 125,900 ms becomes 125 s, split into 2 minutes and 5
        // seconds, so "%02d:%02d" gives "02:05"; minutes are not capped at 59.
        long totalSeconds = ms / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        sb.setLength(0);
        return new Formatter(sb, Locale.US)
                .format(template, minutes, seconds).toString();
    }

    @NonNull
    public static String formatHoursMinutes(
            @NonNull StringBuilder sb, @NonNull String template, long ms) {
        // Leftover seconds are dropped: 5,459,000 ms is 90 whole minutes, giving 1 hour and 30
        // minutes.
        long totalMinutes = ms / 1000 / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        sb.setLength(0);
        return new Formatter(sb, Locale.US)
                .format(template, hours, minutes).toString();
    }

    @NonNull
    public static String formatDurationHoursMins(
            Resources resources, @NonNull StringBuilder sb, long ms) {
        // For 30,000 ms both hours and minutes are 0, so the minutes branch shows 1; 3,900,000 ms
        // gives 1 hour and 5 minutes.
        long totalMinutes = ms / 1000 / 60;
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        Formatter f = new Formatter(sb, Locale.US);
        sb.setLength(0);
        // The two-argument template is used from one hour up, the one-argument minutes template
        // below that.
        String template = resources.getString(hours > 0 ?
                R.string.feeding_format_h_min : R.string.feeding_format_min);
        if (hours > 0) {
            return f.format(template, hours, minutes).toString();
        } else {
            if (minutes == 0) minutes = 1; // Use one minute instead of 0 min.
            return f.format(template, minutes).toString();
        }
    }

    @NonNull
    public static String formatDurationMins(
            Resources resources, @NonNull StringBuilder sb, long ms) {
        long totalSeconds = ms / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        sb.setLength(0);
        Formatter f = new Formatter(sb, Locale.US);
        // From one minute up only whole minutes are shown and the seconds are dropped; below a
        // minute the second template gets minutes, always 0 there, and seconds, so 45,000 ms
        // passes 0 and 45.
        if (minutes > 0) {
            return f.format(
                    resources.getString(R.string.feeding_format_min), minutes).toString();
        }
        return f.format(
                resources.getString(R.string.feeding_format_min2), minutes, seconds).toString();
    }

    @NonNull
    public static SimpleDateFormat getActivityDateFormatter() {
        // Short weekday, short month and unpadded day in the device's default locale; each call
        // returns a new instance, so callers need not share one across threads.
        return new SimpleDateFormat("EEE MMM d", Locale.getDefault());
    }

    @NonNull
    public static DateFormat getActivityTimeFormatter(@NonNull Context context) {
        // Follows the device's 12 or 24 hour setting through android.text.format.DateFormat.
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    public static long getTotalDurationMilliseconds(long durationLeftMs, long durationRightMs) {
        // Each side is truncated to whole seconds before adding, so 1,500 ms plus 1,500 ms gives
        // 2,000 ms, not 3,000.
        return ((durationLeftMs / 1000) + (durationRightMs / 1000)) * 1000L;
    }

    /**
     * Compares two doubles with a relative tolerance of 0.0001
     * of the larger absolute value.
     */
    public static boolean isEqual(double number1, double number2) {
        // Two zeros compare equal since 0 <= 0; 1.0 and 1.00005 differ by 0.00005, which is within
        // 0.0001 times 1.00005, so they count as equal.
        return Math.abs(number1 - number2) <= 0.0001d * Math.max(
                Math.abs(number1), Math.abs(number2));
    }

    public static long roundMl(double ml) {
        // Rounds half up to a whole number as a long: 12.5 gives 13 and -12.5 gives -12.
        return Math.round(ml);
    }

    public static double roundOz(double oz) {
        return roundDecimal(oz, MAX_FRACTION_DIGITS_OZ);
    }

    public static double roundVolume(@NonNull LiquidUnit units, double volume) {
        // Every unit other than ML gets one decimal, so both ounce units round alike; the ML
        // result is widened from long to double.
        return units == LiquidUnit.ML ?
                roundMl(volume) : roundOz(volume);
    }

    public static double roundDecimal(double decimal, int scale) {
        // The BigDecimal(double) constructor keeps the exact binary value, so half-up rounding
        // acts on that value; 2.25 is exact in binary and becomes 2.3 at scale 1.
        BigDecimal bd = new BigDecimal(decimal);
        bd = bd.setScale(scale, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

// -- LIQUID VOLUME -- //

    /**
     * @param units  target unit [ml, us/uk oz]
     * @param volume volume in the default liquid unit
     * @return NonNull value
     */
    @NonNull
    public static String formatLiquidVolume(@NonNull LiquidUnit units, double volume) {
        // units.convert takes the value from the contract's default liquid unit into the target
        // unit, and rounding happens before formatting so ML shows a whole number and ounces one
        // decimal.
        double converted = units.convert(volume, WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT);
        if (units == LiquidUnit.ML) {
            return String.format(Locale.US, FORMAT_LIQUID_ML, roundMl(converted));
        }
        return String.format(Locale.US, FORMAT_LIQUID_OZ, roundOz(converted));
    }

    /**
     * @param units  unit of the volume [ml, us/uk oz]
     * @param volume volume already in the given unit
     * @return NonNull value
     */
    @NonNull
    public static String formatUnitLiquidVolume(@NonNull LiquidUnit units, double volume) {
        if (units == LiquidUnit.ML) {
            // Casting to long truncates toward zero without rounding, so 12.9 ml prints "12";
            // ounce values are not pre-rounded and rely on the %.1f conversion.
            return String.format(Locale.US, FORMAT_LIQUID_ML, (long) volume);
        }
        return String.format(Locale.US, FORMAT_LIQUID_OZ, volume);
    }

    /**
     * @param units target unit [ml, us/uk oz]
     * @param left  volume in the default liquid unit
     * @param right volume in the default liquid unit
     * @return NonNull value
     */
    @NonNull
    public static String formatTotalLiquidVolume(@NonNull LiquidUnit units, double left, double right) {
        double leftMl = units.convert(left, WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT);
        double rightMl = units.convert(right, WTEFeedingContract.FeedingMetrics.DEFAULT_LIQUID_UNIT);
        // Each side is rounded before adding, so the total can differ from rounding the sum: two
        // sides of 0.4 ml each print "0" rather than "1".
        if (units == LiquidUnit.ML) {
            return String.format(Locale.US, FORMAT_LIQUID_ML, roundMl(leftMl) + roundMl(rightMl));
        }
        return String.format(Locale.US, FORMAT_LIQUID_OZ, roundOz(leftMl) + roundOz(rightMl));
    }

// -- HELPERS -- //

    /**
     * The value is always limited to {@link #MAX_FRACTION_DIGITS_OZ} number of decimals.
     */
    @NonNull
    public static String formatAverageItems(float items) {
        // Values from 0 up to but not including 1 print "<1"; negative values and values from 1 up
        // go through the formatter.
        if (items >= 0f && items < 1f) {
            return "<1";
        }
        // "#.#" keeps at most one decimal and drops a trailing zero, so 2.0 prints "2" and 2.34
        // prints "2.3"; US symbols force a dot as separator.
        DecimalFormat formatter = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        return formatter.format(items);
    }

    @NonNull
    public static String formatDurationHoursLong(@NonNull StringBuilder sb, long ms) {
        // Both hours and minutes are padded to two digits, so 5,400,000 ms gives "01:30".
        return formatHoursMinutes(sb, "%02d:%02d", ms);
    }

    @NonNull
    public static String formatDurationLong(@NonNull StringBuilder sb, long ms) {
        return formatMinutesSeconds(sb, "%02d:%02d", ms);
    }

    @NonNull
    public static String formatDurationShort(@NonNull StringBuilder sb, long ms) {
        // Unpadded minutes with padded seconds: 65,000 ms gives "1:05".
        return formatMinutesSeconds(sb, "%d:%02d", ms);
    }

    @NonNull
    public static LiquidUnit getLiquidUnit(@NonNull Context context,
                                           @NonNull String mothersMilk) {

        // Only the exact string "m" selects ML; every other value falls through to the region
        // check.
        if ("m".equals(mothersMilk)) {
            return LiquidUnit.ML;
        }
        // OZ_UK when LocationUtils.isLocationSupported returns true for the context and these
        // region codes, OZ_US otherwise.
        return LocationUtils.isLocationSupported(context, "GB", "CA", "AU", "NZ", "HK", "IN", "IE") ?
                LiquidUnit.OZ_UK : LiquidUnit.OZ_US;
    }

    /**
     * Generates a random UUID string.
     *
     * @see UUID#randomUUID()
     */
    @NonNull
    public static String generateUid() {
        return UUID.randomUUID().toString();
    }

    @NonNull
    public static FeedingTypeWithInput getLastFeedingTypeWithInput(@Nullable List<Activity> activities) {
        // The cutoff is measured from this calendar after DateTrimmer.toEndDay, not from the
        // current instant: if that gives 1,000,000,000,000 ms, a type 3 activity starting at
        // 999,395,200,000 ms or earlier is skipped.
        Calendar date = Calendar.getInstance();
        DateTrimmer.toEndDay(date);

        FeedingTypeWithInput feedingTypeWithInput = new FeedingTypeWithInput();
        Activity lastActivity = null;

        // A null list, an empty list or a list whose elements are all skipped returns the default,
        // with both types 0.
        if (activities != null) {
            // Keeps the last qualifying element in list order, so the result depends on how the
            // list is ordered, not on start dates.
            for (Activity activity : activities) {
                // Skip type 3 activities that started a week (604800000 ms) or more before the end of today.
                if (activity.getActivityType() == 3 &&
                        activity.getStartDate() <= (date.getTimeInMillis() - 604800000L)) {
                    continue;
                }
                lastActivity = activity;
            }

            if (lastActivity != null) {
                int activityType = lastActivity.getActivityType();
                feedingTypeWithInput.setActivityType(activityType);
                // Only type 2 reads a liquid type, by casting to BottleActivity; for any other
                // type the liquid type stays 0.
                if (activityType == 2) {
                    int liquidType = ((BottleActivity) lastActivity).getType();
                    feedingTypeWithInput.setLiquidType(liquidType);
                }
            }
        }
        return feedingTypeWithInput;
    }
}
