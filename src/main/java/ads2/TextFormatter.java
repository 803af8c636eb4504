package ads2;

import android.content.Context;
import android.content.res.Resources;

import app.activity.Activity2;
import app.activity.BottleActivity;
import com.zennezo.ui.feeding.FeedingTypeLiquid;
import com.zennezo.ui.feeding.FeedingUtils;
import com.zennezo.ui.feeding.LiquidUnit;

import com.zennezo.utils.DateTrimmer;

import java.util.Calendar;
import java.util.List;

/**
 * Formatting and checking helpers of the tracker: durations, volumes in the chosen liquid unit,
 * record uids, and the checks of the enumerated values read from stored records.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * The key of one registry feed target: the user with the child or trying-to-conceive record
     * it is built for, -1 for none. For example 5, 12, -1 give "5_12_-1".
     */
    public static String buildTargetKey(long userId, long childId, long tryingToConceiveId) {
        return userId + "_" + childId + "_" + tryingToConceiveId;
    }

    // Record uids

    /** A new unique id for a record or an event. */
    public static String generateUid() {
        return FeedingUtils.generateUid();
    }

    /** The same as {@link #generateUid()}: a breastfeeding session's id. */
    public static String generateGuid() {
        return generateUid();
    }

    /** A new event uid, for an event stamped with the current time. */
    public static String currentTime() {
        return generateUid();
    }

    /** The same as {@link #currentTime()}. */
    public static String currentTimestamp() {
        return generateUid();
    }

    // Checks of stored values

    /** A breast side: unknown (0), left (1), right (2) or both (3). */
    public static boolean isValidSideMethod(int side) {
        return side >= 0 && side <= 3;
    }

    /** An input method: unknown (0), timer, manual, drag or direct entry (4). */
    public static boolean isValidMethod(int method) {
        return method >= 0 && method <= 4;
    }

    /** A symptom id that falls in one of the symptom groups' ranges. */
    public static boolean isValidSymptomId(int symptomId) {
        for (int group = 1; group <= 4; group++) {
            if (app.breastfeeding.FeedingUtils.isInValueRange(symptomId, group)) {
                return true;
            }
        }
        return false;
    }

    /** The same as {@link #isValidSymptomId(int)}. */
    public static boolean isValidSymptom(int symptomId) {
        return isValidSymptomId(symptomId);
    }

    // Liquid units and volumes (FeedingUtils holds the rules)

    /** The unit of the "m_msys_lqd" setting: "m" is millilitres, else the location's ounces. */
    public static LiquidUnit getVolumeUnit(Context context, String setting) {
        return FeedingUtils.getLiquidUnit(context, setting);
    }

    /** The same as {@link #getVolumeUnit(Context, String)}. */
    public static LiquidUnit readVolumeUnit(Context context, String setting) {
        return getVolumeUnit(context, setting);
    }

    /** The same as {@link #getVolumeUnit(Context, String)}. */
    public static LiquidUnit getDisplayLiquidUnit(Context context, String setting) {
        return getVolumeUnit(context, setting);
    }

    /** An ounce amount rounded to one decimal. */
    public static double roundAmount(double amount) {
        return FeedingUtils.roundOz(amount);
    }

    /** The same as {@link #roundAmount(double)}. */
    public static double roundVolume(double volume) {
        return FeedingUtils.roundOz(volume);
    }

    /** A volume stored in millilitres, as a number in the given unit. */
    public static String formatVolume(LiquidUnit unit, double volumeMl) {
        return FeedingUtils.formatLiquidVolume(unit, volumeMl);
    }

    /** The sum of two volumes stored in millilitres, each side rounded as it is shown. */
    public static String formatTotalVolume(LiquidUnit unit, double leftMl, double rightMl) {
        return FeedingUtils.formatTotalLiquidVolume(unit, leftMl, rightMl);
    }

    /** The same as {@link #formatTotalVolume(LiquidUnit, double, double)}. */
    public static String formatVolumeSum(LiquidUnit unit, double leftMl, double rightMl) {
        return formatTotalVolume(unit, leftMl, rightMl);
    }

    // Durations

    /** A running timer's time in milliseconds, "M:SS". */
    public static String formatDuration(long millis, StringBuilder builder) {
        return FeedingUtils.formatDurationShort(builder, millis);
    }

    /** A side's time in milliseconds, "MM:SS". */
    public static String formatTime(long millis, StringBuilder builder) {
        return FeedingUtils.formatDurationLong(builder, millis);
    }

    /** The same as {@link #formatTime(long, StringBuilder)}: the notification's timers. */
    public static String formatElapsedTime(long millis, StringBuilder builder) {
        return formatTime(millis, builder);
    }

    /** A duration in milliseconds in hours and minutes, or minutes under an hour. */
    public static String formatDuration(Resources res, StringBuilder builder, long millis) {
        return FeedingUtils.formatDurationHoursMins(res, builder, millis);
    }

    /** The same as {@link #formatDuration(Resources, StringBuilder, long)}. */
    public static String formatDurationHoursMins(Resources res, StringBuilder builder, long millis) {
        return FeedingUtils.formatDurationHoursMins(res, builder, millis);
    }

    // Feeding status

    /**
     * The activity type of the last of items, and a bottle's liquid, as
     * FeedingUtils.getLastFeedingTypeWithInput gives them for the older model: pumping that
     * started a week or more before the end of today is skipped. Without one both stay 0.
     */
    public static FeedingTypeLiquid toFeedingStatus(List<Activity2> items) {
        Calendar date = Calendar.getInstance();
        DateTrimmer.toEndDay(date);
        FeedingTypeLiquid status = new FeedingTypeLiquid();
        Activity2 last = null;
        for (Activity2 item : items) {
            if (item.activityType == 3 && item.startTime <= date.getTimeInMillis() - 604800000L) {
                continue;
            }
            last = item;
        }
        if (last != null) {
            status.category = last.activityType;
            if (last.activityType == 2) {
                status.type = ((BottleActivity) last).bottleType;
            }
        }
        return status;
    }
}
