/*
 * Computes and registers the app's AlarmManager broadcasts for pregnancy-week and parenting
 * notifications, the due date and the start of each new day. The pregnancy and parenting setup
 * methods compute a Scheduled value (payload plus trigger time), then either pass it to a schedule
 * method that turns it into a PendingIntent with the payload as extras, or cancel the pending
 * alarm when no schedule exists. Each alarm kind has its own request code and action, so
 * re-scheduling with FLAG_UPDATE_CURRENT replaces the earlier alarm of that kind instead of adding
 * another. Due-date and day alarms are registered only when no matching PendingIntent already
 * exists, and go through setAlarmCompat, which falls back to inexact alarms when exact ones are
 * not permitted.
 */
package com.zennezo.notification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.ObjectsCompat;

import com.zennezo.ZenneZoConfig;
import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.commons.utils.CompatibilityUtils;
import com.zennezo.utils.DateFormatUtils;
import com.zennezo.utils.DateTrimmer;
import com.zennezo.utils.PregnancyController;
import com.zennezo.utils.WeekByWeekUtils;
import com.zennezo.utils.log.Log;

import java.util.Calendar;

public final class AlarmUtils {
    /**
     * Local time of day at which pregnancy week alarms fire; applied with Calendar.set after
     * getPregnancyWeekSchedule has picked the day.
     */
    public static final int PREGNANCY_WEEK_TRIGGER_HOUR = 8;
    public static final int PREGNANCY_WEEK_TRIGGER_MINUTE = 0;

    /**
     * Local time of day at which parenting alarms fire; applied in computeParentingSchedule after
     * the day is picked.
     */
    public static final int PARENTING_TRIGGER_HOUR = 8;
    public static final int PARENTING_TRIGGER_MINUTE = 0;

    /**
     * Pairs a notification payload with its absolute trigger time in epoch millis; the schedule
     * computations produce it and the schedule methods read both parts to build the alarm.
     */
    public static class Scheduled<T> {
        @NonNull
        public final T value;
        public final long timeMillis;

        public Scheduled(@NonNull T value, long timeMillis) {
            this.value = value;
            this.timeMillis = timeMillis;
        }

        public static Scheduled<ParentingInfo> ofParenting(@IntRange(from = 1L) int month,
                                                           @IntRange(from = 0L) int weekOffset, int dayOfWeek, long timeMillis) {
            return new Scheduled<>(new ParentingInfo(month, weekOffset, dayOfWeek), timeMillis);
        }

        public static Scheduled<PregnancyWeekInfo> ofPregnancyWeek(int week, int dayOfWeek, long timeMillis) {
            return new Scheduled<>(new PregnancyWeekInfo(week, dayOfWeek), timeMillis);
        }
    }

    /**
     * Parenting payload as produced by computeParentingSchedule: month is 1-based, weekOffset
     * counts whole weeks since that month's start, dayOfWeek is 1..7 within that week. Example: a
     * trigger 17 days after the start of month index 2 gives month 3, weekOffset 2, dayOfWeek 4.
     */
    public static class ParentingInfo {
        @IntRange(from = 1L)
        public final int month;
        @IntRange(from = 0L)
        public final int weekOffset;
        public final int dayOfWeek;

        public ParentingInfo(@IntRange(from = 1L) int month,
                             @IntRange(from = 0L) int weekOffset, int dayOfWeek) {
            this.month = month;
            this.weekOffset = weekOffset;
            this.dayOfWeek = dayOfWeek;
        }

        /**
         * Value equality over all three fields, matching the fields hashed in hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ParentingInfo that = (ParentingInfo) o;
            return month == that.month &&
                    weekOffset == that.weekOffset &&
                    dayOfWeek == that.dayOfWeek;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(month, weekOffset, dayOfWeek);
        }

        @NonNull
        @Override
        public String toString() {
            return "ParentingInfo{" +
                    "month=" + month +
                    ", weekOffset=" + weekOffset +
                    ", day=" + dayOfWeek +
                    '}';
        }
    }

    /**
     * Pregnancy payload; dayOfWeek is 1-based, being the 0-based loop day plus one in
     * getPregnancyWeekSchedule.
     */
    public static class PregnancyWeekInfo {
        public final int week;
        public final int dayOfWeek;

        public PregnancyWeekInfo(int week, int dayOfWeek) {
            this.week = week;
            this.dayOfWeek = dayOfWeek;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PregnancyWeekInfo that = (PregnancyWeekInfo) o;
            return week == that.week &&
                    dayOfWeek == that.dayOfWeek;
        }

        @Override
        public int hashCode() {
            return ObjectsCompat.hash(week, dayOfWeek);
        }
    }

    /**
     * Class name serves as log tag and as the prefix for the extra keys below.
     */
    public static final String TAG = AlarmUtils.class.getName();

    public static final String EXTRA_PREGNANCY_WEEK = TAG + ".PREGNANCY_WEEK";
    public static final String EXTRA_DAY_OF_WEEK = TAG + ".DAY_OF_WEEK";
    public static final String EXTRA_WEEK_OFFSET = TAG + ".WEEK_OFFSET";
    public static final String EXTRA_MONTH = TAG + ".MONTH";

    /**
     * Request codes that keep each alarm's PendingIntent distinct; lookups with FLAG_NO_CREATE and
     * cancels must use the same code with an intent of the same action, package or component, or
     * they will not find the registered one.
     */
    public static final int REQUEST_CODE_DAY_CHANGED = 600;
    public static final int REQUEST_CODE_PREGNANCY_NOTIFICATION = 601;
    public static final int REQUEST_CODE_DUE_DATE = 603;
    public static final int REQUEST_CODE_PARENTING_NOTIFICATION = 604;

    public static boolean setupPregnancyAdditionalAlarmDebug(@NonNull Context context, int w, int d, long triggerAt) {
        return false;
    }

    public static boolean setupParentingAlarmDebug(@NonNull Context context, @IntRange(from = 1L) int month,
                                                   @IntRange(from = 0L) int weekOffset, int dayOfWeek, long triggerAt) {
        return false;
    }

    public static boolean setupPregnancyWeekAlarmDebug(@NonNull Context context, long dueDate, boolean dueDateWarning, long when) {
        return false;
    }

    /**
     * Schedules the next parenting alarm, or cancels the pending one when computeParentingSchedule
     * returns null (due date unset, or month index outside 0..35); returns whether an alarm was
     * set.
     */
    public static boolean setupParentingAlarm(@NonNull Context context, long dueDate, boolean dueDateWarning) {
        Scheduled<ParentingInfo> scheduled = getParentingSchedule(dueDate, dueDateWarning);
        if (scheduled != null) {
            scheduleParentingAlarm(context, scheduled);
            return true;
        }
        cancelParentingAlarm(context);
        return false;
    }

    /**
     * Setups pregnancy week alarm.
     *
     * @param context    A Context instance.
     * @param dueDate    Pregnancy or child due-date millis.
     * @param dueDateAdj A flag indicating that is {@code dueDate} adjusted.
     * @return True if alarm was set up, false otherwise.
     */
    public static boolean setupPregnancyWeekAlarm(@NonNull Context context, long dueDate, boolean dueDateAdj) {
        // Remote config gate: when disabled the schedule is not computed and any pending pregnancy
        // alarm is cancelled.
        boolean notificationsEnabled = RemoteConfigReader.getProvider(context).isPregnancyLocalNotificationsEnabled();
        new StringBuilder().append("Local pregnancy notifications state - ").append(notificationsEnabled);
        Scheduled<PregnancyWeekInfo> scheduled;
        if (notificationsEnabled) {
            scheduled = getPregnancyWeekSchedule(dueDate, dueDateAdj);
        } else {
            scheduled = null;
        }
        if (scheduled != null) {
            schedulePregnancyWeekAlarm(context, scheduled);
            return true;
        }
        cancelPregnancyWeekAlarm(context);
        return false;
    }

    /**
     * Setups due-date alarm.
     *
     * @param context    A Context instance.
     * @param dueDate    Pregnancy or child due-date millis.
     * @param dueDateAdj A flag indicating that is {@code dueDate} adjusted.
     */
    public static void setupDueDateAlarm(@NonNull Context context, long dueDate, boolean dueDateAdj) {
        // Package-restricted intent; removal and existence checks must build the same action and
        // package to match this PendingIntent.
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_DUE_DATE).setPackage(context.getPackageName());
        // dueDate is MIN_VALUE if it was never set
        if (dueDateAdj || dueDate == Long.MIN_VALUE || dueDate <= System.currentTimeMillis()) {
            // Adjusted, unset or already passed due dates get no alarm, and any pending one is
            // removed.
            cancelBroadcast(context, intent, REQUEST_CODE_DUE_DATE);
            return;
        }

        // FLAG_NO_CREATE only probes; when a PendingIntent already exists the method returns
        // without touching it, so the earlier trigger time stays in effect even if dueDate
        // changed.
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_DUE_DATE, intent,
                PendingIntent.FLAG_NO_CREATE | CompatibilityUtils.PendingIntent.FLAG_MUTABLE);
        if (pi == null) {
            // Created a new one
            pi = PendingIntent.getBroadcast(context, REQUEST_CODE_DUE_DATE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_MUTABLE);
            // RTC does not wake the device; a sleeping device receives the broadcast when it next
            // wakes.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            setAlarmCompat(am, AlarmManager.RTC, dueDate, pi);
        }
    }

    /**
     * Setups day changed alarm.
     *
     * @param context A Context instance.
     * @return <code>true</code> if pending alarm was set up.
     */
    public static boolean setupDayAlarm(@NonNull Context context) {
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_DAY_CHANGED).setPackage(context.getPackageName());
        // Probes for an existing day alarm without creating one; an alarm is registered only if
        // none is found.
        boolean pending = PendingIntent.getBroadcast(context,
                REQUEST_CODE_DAY_CHANGED, intent,
                PendingIntent.FLAG_NO_CREATE | CompatibilityUtils.PendingIntent.FLAG_MUTABLE) != null;
        if (!pending) {
            // Builds tomorrow at 00:00:01 local time, one second past the day boundary. Example:
            // called at 14:30 on the 5th gives 00:00:01 on the 6th.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 1);
            c.set(Calendar.HOUR_OF_DAY, c.getMinimum(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
            c.set(Calendar.SECOND, c.getMinimum(Calendar.SECOND) + 1);
            c.set(Calendar.MILLISECOND, c.getMinimum(Calendar.MILLISECOND));

            long whenMillis = c.getTimeInMillis();

            // If this alarm goes off, our process will be started if needed.
            PendingIntent sender = PendingIntent.getBroadcast(context,
                    REQUEST_CODE_DAY_CHANGED, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_MUTABLE);

            setAlarmCompat((AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                    AlarmManager.RTC, whenMillis, sender);
        }
        // True only when a new alarm was registered here; false means one was already pending.
        return !pending;
    }

    /**
     * Removes alarm for <code>ACTION_DAY_CHANGED</code>.
     *
     * @param context A Context instance.
     */
    public static void removeDayAlarm(@NonNull Context context) {
        // Must equal the intent built in setupDayAlarm so cancelBroadcast finds that
        // PendingIntent.
        Intent intent = new Intent(ZenneZoConfig.Intent.ACTION_DAY_CHANGED).setPackage(context.getPackageName());
        cancelBroadcast(context, intent, REQUEST_CODE_DAY_CHANGED);
    }

    /**
     * Uses the current time; computeParentingSchedule takes the time as a parameter so tests can
     * fix it.
     */
    @Nullable
    public static Scheduled<ParentingInfo> getParentingSchedule(long dueDate, boolean dueDateWarning) {
        return computeParentingSchedule(dueDate, dueDateWarning, System.currentTimeMillis());
    }

    @Nullable
    @VisibleForTesting
    public static Scheduled<ParentingInfo> computeParentingSchedule(
            long dueDate, boolean dueDateWarning, long systemTimeInMillis) {
        // Long.MIN_VALUE marks an unset due date and yields null.
        if (dueDate != Long.MIN_VALUE) {
            PregnancyController pc = new PregnancyController(dueDate, systemTimeInMillis);
            Calendar c = Calendar.getInstance();
            int passedMonthRaw = pc.getChildPassedMonthRaw();
            // Due date is in future
            if (passedMonthRaw < 0) {
                // Before birth the first alarm is at the trigger time on the due date's own day,
                // reported as month 1, week 0, day 1.
                c.setTimeInMillis(dueDate);
                DateTrimmer.trimToDay(c);
                c.set(Calendar.HOUR_OF_DAY, PARENTING_TRIGGER_HOUR);
                c.set(Calendar.MINUTE, PARENTING_TRIGGER_MINUTE);
                return Scheduled.ofParenting(1, 0, 1, c.getTimeInMillis());
            } else {
                // Looking for the month when alarm should be scheduled.
                while (passedMonthRaw >= 0 && passedMonthRaw <= 35) {
                    // Month start is dueDate plus passedMonthRaw calendar months, trimmed to the
                    // start of that day.
                    c.setTimeInMillis(dueDate);
                    c.add(Calendar.MONTH, passedMonthRaw);
                    DateTrimmer.trimToDay(c);
                    long monthStartMillis = c.getTimeInMillis();
                    // Whole days from month start to now per getPassedDays2, used to place a
                    // candidate trigger on today.
                    int passedDaysFromMonthStart = DateFormatUtils
                            .getPassedDays2(c, monthStartMillis, systemTimeInMillis);
                    // Reset month start time
                    c.setTimeInMillis(monthStartMillis);
                    // Candidate is today at the trigger hour, counted from this month's start.
                    c.add(Calendar.DAY_OF_YEAR, passedDaysFromMonthStart);
                    c.set(Calendar.HOUR_OF_DAY, PARENTING_TRIGGER_HOUR);
                    c.set(Calendar.MINUTE, PARENTING_TRIGGER_MINUTE);
                    // Trigger time in current month
                    long trTimeMillis = c.getTimeInMillis();
                    // Alarm was triggered, have to shift the alarm to the next day
                    if (trTimeMillis < systemTimeInMillis) {
                        // Start time of next month
                        c.setTimeInMillis(monthStartMillis);
                        // Start of the next child month, one calendar month after this month's
                        // start.
                        c.add(Calendar.MONTH, 1);
                        // Days between system time and the start of the next month.
                        passedDaysFromMonthStart = DateFormatUtils
                                .getPassedDays2(c, systemTimeInMillis, c.getTimeInMillis());
                        // When the next month starts within one day, tomorrow belongs to it, so
                        // the loop retries with the next month index and recomputes from its
                        // start; otherwise the trigger moves to tomorrow within this month.
                        if (passedDaysFromMonthStart <= 1) {
                            ++passedMonthRaw;
                            continue;
                        }
                        c.setTimeInMillis(trTimeMillis);
                        c.add(Calendar.DAY_OF_YEAR, 1);
                        trTimeMillis = c.getTimeInMillis();
                    }
                    // Recomputed against the final trigger so week and day describe the trigger
                    // day, not today.
                    passedDaysFromMonthStart = DateFormatUtils
                            .getPassedDays2(c, monthStartMillis, trTimeMillis);
                    return Scheduled.ofParenting(passedMonthRaw + 1,
                            passedDaysFromMonthStart / 7,
                            passedDaysFromMonthStart % 7 + 1, trTimeMillis);
                }
            }
        }
        // Reached for an unset due date or when the month index is outside 0..35, so the parenting
        // schedule covers 36 months.
        return null;
    }

    @Nullable
    public static Scheduled<PregnancyWeekInfo> getPregnancyWeekSchedule(long dueDate, boolean dueDateWarning) {
        // Only computed while pc.isPregnancy(dueDateWarning) holds; otherwise null.
        if (dueDate != Long.MIN_VALUE) {
            PregnancyController pc = new PregnancyController(dueDate);
            if (pc.isPregnancy(dueDateWarning)) {
                int pregnancyWeek = pc.getPregnancyWeek();
                int pregnancyDayOfWeek = pc.getPregnancyDayOfWeek();
                // One Calendar supplies "now" and is then reused for all trigger arithmetic.
                Calendar c = Calendar.getInstance();
                long systemTimeInMillis = c.getTimeInMillis();
                // Scans forward from the current pregnancy week and day through week 42 inclusive
                // for the first trigger strictly after now; returns null if none is left.
                while (pregnancyWeek <= 42) {
                    // Reset week start time
                    c.setTimeInMillis(WeekByWeekUtils.getDateForPregnancyWeek(c, pc, pregnancyWeek));
                    c.set(Calendar.HOUR_OF_DAY, PREGNANCY_WEEK_TRIGGER_HOUR);
                    c.set(Calendar.MINUTE, PREGNANCY_WEEK_TRIGGER_MINUTE);
                    c.add(Calendar.DAY_OF_YEAR, pregnancyDayOfWeek);
                    for (int day = pregnancyDayOfWeek; day < 7; ++day) {
                        // Trigger time in current period
                        long trTimeMillis = c.getTimeInMillis();
                        // Strictly later than now, so a trigger already passed today moves to
                        // tomorrow. Example: at 10:00 on day index 3, day 3's 8:00 has passed and
                        // day 4 at 8:00 is returned with dayOfWeek 5.
                        if (trTimeMillis > systemTimeInMillis) {
                            return Scheduled.ofPregnancyWeek(
                                    pregnancyWeek, day + 1, trTimeMillis);
                        }
                        c.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    pregnancyWeek++;
                    // Only the first scanned week starts mid-week; later weeks start at day 0.
                    pregnancyDayOfWeek = 0;
                }
            }
        }
        return null;
    }

    /**
     * Setups pregnancy week alarm manager.
     *
     * @param context A Context instance.
     */
    public static void schedulePregnancyWeekAlarm(
            @NonNull Context context, @NonNull Scheduled<PregnancyWeekInfo> scheduled) {
        long when = scheduled.timeMillis;
        PregnancyWeekInfo info = scheduled.value;
        int pw = info.week;
        int d = info.dayOfWeek;
        new StringBuilder().append("Weekly pregnancy notification. when: ").append(when)
                .append(", week: ").append(pw).append(", day: ").append(d);

        // Explicit receiver plus action; week and day travel as extras.
        Intent intent = new Intent(context, PregnancyWeekReceiver.class)
                .setAction(ZenneZoConfig.Intent.ACTION_PREGNANCY_NOTIFICATION)
                .putExtra(EXTRA_PREGNANCY_WEEK, pw)
                .putExtra(EXTRA_DAY_OF_WEEK, d);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this request
        // code, so one pregnancy alarm is pending at a time.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                REQUEST_CODE_PREGNANCY_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_MUTABLE);

        // Uses plain set with RTC_WAKEUP rather than setAlarmCompat: it wakes the device, and the
        // system may deliver it later than when.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If this alarm goes off, our process will be started if needed.
        am.set(AlarmManager.RTC_WAKEUP, when, sender);
    }

    public static void scheduleParentingAlarm(
            @NonNull Context context, @NonNull Scheduled<ParentingInfo> scheduled) {
        long when = scheduled.timeMillis;
        ParentingInfo info = scheduled.value;

        int month = info.month;
        int weekOffset = info.weekOffset;
        int d = info.dayOfWeek;
        new StringBuilder().append("Parenting notification. when: ").append(when)
                .append(", weekOffset: ").append(weekOffset).append(", day: ").append(d);

        // Shares PregnancyWeekReceiver with the pregnancy alarm but is kept apart by its action
        // and request code; EXTRA_DAY_OF_WEEK is the same key in both.
        Intent intent = new Intent(context, PregnancyWeekReceiver.class)
                .setAction(ZenneZoConfig.Intent.ACTION_PARENTING_NOTIFICATION)
                .putExtra(EXTRA_MONTH, month)
                .putExtra(EXTRA_WEEK_OFFSET, weekOffset)
                .putExtra(EXTRA_DAY_OF_WEEK, d);

        PendingIntent sender = PendingIntent.getBroadcast(context,
                REQUEST_CODE_PARENTING_NOTIFICATION, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | CompatibilityUtils.PendingIntent.FLAG_MUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // If this alarm goes off, our process will be started if needed.
        am.set(AlarmManager.RTC_WAKEUP, when, sender);
    }

    /**
     * Cancels pregnancy week alarm
     *
     * @param context Context instance
     */
    public static void cancelPregnancyWeekAlarm(@NonNull Context context) {
        // Extras are not part of PendingIntent matching, so the receiver and action alone find the
        // scheduled alarm.
        Intent intent = new Intent(context, PregnancyWeekReceiver.class)
                .setAction(ZenneZoConfig.Intent.ACTION_PREGNANCY_NOTIFICATION);
        cancelBroadcast(context, intent, REQUEST_CODE_PREGNANCY_NOTIFICATION);
    }

    public static void cancelParentingAlarm(@NonNull Context context) {
        Intent intent = new Intent(context, PregnancyWeekReceiver.class)
                .setAction(ZenneZoConfig.Intent.ACTION_PARENTING_NOTIFICATION);
        cancelBroadcast(context, intent, REQUEST_CODE_PARENTING_NOTIFICATION);
    }

    /**
     * FLAG_NO_CREATE returns null when nothing matches, so cancelling never creates a
     * PendingIntent.
     */
    public static void cancelBroadcast(@NonNull Context context, Intent intent, int requestCode) {
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
                CompatibilityUtils.PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE probes in
            // setupDueDateAlarm and setupDayAlarm return null, so those methods register anew.
            pi.cancel();
        }
    }

    @SuppressLint("NewApi")
    public static boolean canScheduleExact(@NonNull AlarmManager alarmManager) {
        // When CompatibilityUtils.HAS_S is false exact scheduling is assumed; otherwise
        // canScheduleExactAlarms decides, and the NewApi suppression relies on that guard.
        return !CompatibilityUtils.HAS_S || alarmManager.canScheduleExactAlarms();
    }

    public static boolean isExactAlarmsAllowed(@NonNull Context context) {
        return canScheduleExact((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Exact alarm when permitted; otherwise logs to Crashlytics and falls back to the inexact set,
     * which may fire later than triggerAtMillis.
     */
    public static void setAlarmCompat(@NonNull AlarmManager alarmManager, int type, long triggerAtMillis, @NonNull PendingIntent operation) {
        if (canScheduleExact(alarmManager)) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            Log.crashlytics(TAG, "Exact alarm not allowed");
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }
}
