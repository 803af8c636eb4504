package app.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.alarm.settings.AlarmUtils;
import app.build.FeatureFlags;
import app.build.PendingIntentFlags;
import app.consent.util.IntentActions;
import app.error.MappingUtils;
import app.sync2.NotificationAlarmsContract;
import app.timing.TimedValue;

import com.zennezo.abtest.RemoteConfigReader;
import com.zennezo.notification.PregnancyWeekReceiver;
import com.zennezo.notification.UserNotificationAlarmsReceiver;
import com.zennezo.utils.CommonUtils;
import com.zennezo.utils.PhotoTransform;
import com.zennezo.utils.PregnancyProgress;
import com.zennezo.utils.PregnancyTimeline;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to handling Notification Alarms scheduling
 */
public abstract class NotificationAlarms {

    // broadcast extras passed with the intent received
    public static final String EXTRA_PREGNANCY_WEEK = NotificationAlarms.class.getName() + ".PREGNANCY_WEEK";
    public static final String EXTRA_DAY_OF_WEEK = NotificationAlarms.class.getName() + ".DAY_OF_WEEK";
    // monthly extras
    public static final String EXTRA_MONTH = NotificationAlarms.class.getName() + ".MONTH";
    public static final String EXTRA_WEEK_OFFSET = NotificationAlarms.class.getName() + ".WEEK_OFFSET";
    public static final String EXTRA_POST_REG_DAY = NotificationAlarms.class.getName() + ".POST_REG_DAY";
    public static final String EXTRA_POST_REG_NOTIFICATION_TYPE = NotificationAlarms.class.getName() + ".POST_REG_NOTIFICATION_TYPE";
    public static final String EXTRA_CHILD_LOCAL_ID = NotificationAlarms.class.getName() + ".CHILD_LOCAL_ID";

    /**
     * Creates a request code out of the id value.
     * @param id the id the generate request code.
     * @return The request code value.
     */
    public static int toRequestCode(long id) {
        // Negative ids and Long.MAX_VALUE are rejected with IllegalArgumentException before any
        // mapping.
        if (id < 0
                || id == Long.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "Id must be positive and not bigger than (Long.MAX_VALUE - 1): " + id);
        }
        int requestCode;
        // the request code is 32 bit
        if (id > Integer.MAX_VALUE) {
            // Ids above Integer.MAX_VALUE keep only their bits from 31 up, negated. For example,
            // 2147483648 gives -1 and 4294967296 gives -2, so ids in the same 2^31 block share one
            // request code.
            requestCode = (int) (((id >> 31) * -1L));
        } else {
            requestCode = (int) id;
        }
        return requestCode;
    }

    /**
     * Cancels an alarm scheduled for intent and requestCode.
     * @param context      The context to get system services
     * @param intent       The intent to be performed at the time
     * @param requestCode  The "id" of the pending intent
     * @return Whether the alarm was found and canceled.
     */
    public static boolean cancelAlarm(@NonNull Context context, @NonNull Intent intent, int requestCode) {
        // A match needs the same request code and an intent equal in action, data, component and
        // package. Extras are ignored, so callers may pass an intent without the extras used when
        // scheduling.
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                requestCode,
                intent,
                // FLAG_NO_CREATE - Returns null if not exists
                PendingIntent.FLAG_NO_CREATE | PendingIntentFlags.flagImmutable);
        if (pi != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            return true;
        }
        return false;
    }

    /**
     * Cancels user notification alarm
     * @param context                   the context.
     * @param userNotificationAlarmId    the user notification alarm id
     */
    public static void cancelUserNotification(@NonNull Context context, long userNotificationAlarmId) {
        Intent intent = new Intent(context, UserNotificationAlarmsReceiver.class);
        intent.setAction(IntentActions.ACTION_USER_NOTIFICATION_ALARM);
        // The id in the data URI keeps intents of different alarms apart even when their ids map
        // to the same request code. It must match scheduleUserNotification, or the cancel finds
        // nothing.
        intent.setData(Uri.withAppendedPath(NotificationAlarmsContract.CONTENT_URI, String.valueOf(userNotificationAlarmId)));
        cancelAlarm(context, intent, toRequestCode(userNotificationAlarmId));
    }

    /**
     * Sets up an alarm for the daily reminder at the start of the next day, unless one is already scheduled.
     * @param context The context to work.
     */
    public static void scheduleDailyReminder(@NonNull Context context) {
        final Intent intent = new Intent(IntentActions.ACTION_DAILY_REMINDER);
        intent.setPackage(context.getPackageName());
        // Request code 600 identifies the daily reminder. If its PendingIntent already exists,
        // nothing is rescheduled and the earlier trigger time stays.
        final boolean isPendingIntentExist = PendingIntent.getBroadcast(
                context,
                600,
                intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntentFlags.flagImmutable) != null;
        if (!isPendingIntentExist) {
            // Trigger at 00:00:01 local time tomorrow. For example, a call on Monday at 15:20
            // fires on Tuesday at 00:00:01.
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND) + 1);
            calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
            final long nextTriggerAt = calendar.getTimeInMillis();

            final PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    600,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device; whether the alarm is exact is decided in setAlarm.
            setAlarm(am, AlarmManager.RTC, nextTriggerAt, pi, false);
        }
    }

    /**
     * Setup an alarm to show reminder notification on time specified
     * @param context the context to work
     * @param nextTriggerAt the time in millis when reminder should be shown.
     *                      Long.MIN_VALUE or a time not in the future cancels the alarm.
     * @param fromBootReceiver when true, the alarm is cancelled
     */
    public static void scheduleReminder(@NonNull Context context, long nextTriggerAt, boolean fromBootReceiver) {
        final Intent intent = new Intent(IntentActions.ACTION_REMINDER);
        intent.setPackage(context.getPackageName());
        // Request code 603. A call from the boot receiver, Long.MIN_VALUE, or a time at or before
        // now cancels the reminder.
        if (fromBootReceiver
                || nextTriggerAt == Long.MIN_VALUE
                || nextTriggerAt <= System.currentTimeMillis()) {
            NotificationAlarms.cancelAlarm(context, intent, 603);
        } else {
            // An existing reminder is left as is, so a new nextTriggerAt is ignored until that one
            // is cancelled.
            boolean isPendingIntentExist = PendingIntent.getBroadcast(
                    context,
                    603,
                    intent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntentFlags.flagImmutable) != null;
            if (!isPendingIntentExist) {
                PendingIntent pi = PendingIntent.getBroadcast(
                        context,
                        603,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                setAlarm(am, AlarmManager.RTC, nextTriggerAt, pi, false);
            }
        }
    }

    /**
     * Schedule the next pregnancy month alarm (non repeating) on 8 am (local time).
     * @param context Context
     * @param lastVisibleMenstrualPeriodMillis The LMP value in millis (see last visible menstrual period).
     *                                         Long.MIN_VALUE cancels the alarm.
     */
    public static void schedulePregnancyWeek(@NonNull Context context,
                                             long lastVisibleMenstrualPeriodMillis) {
        long currentTimeMillis = System.currentTimeMillis();

        TimedValue alarmPair = null;

        // With Long.MIN_VALUE, alarmPair stays null and the month alarm under code 604 is
        // cancelled below.
        if (lastVisibleMenstrualPeriodMillis != Long.MIN_VALUE) {
            PregnancyProgress progress = lastVisibleMenstrualPeriodMillis == Long.MIN_VALUE ?
                    PhotoTransform.TYPE_ONE :
                    new PregnancyTimeline(lastVisibleMenstrualPeriodMillis, currentTimeMillis);

            final Calendar calendar = Calendar.getInstance();
            int month = progress.getCurrentMonth();
            // A negative month means the LMP is still ahead. The first alarm is then 8:00 on the
            // LMP day, keyed as month 1, week offset 0, day 1.
            if (month < 0) {
                // We calculate current month from lmp, so it may be negative for future states
                calendar.setTimeInMillis(lastVisibleMenstrualPeriodMillis);
                CommonUtils.setToStartOfDay(calendar);
                // First alert should be on 8:00 am
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                long triggerAt = calendar.getTimeInMillis();
                alarmPair = new TimedValue(new WeekOffsetDayOfWeek(1, 0, 1), triggerAt);
            } else  {
                // Months are counted in calendar months from the LMP, 0 to 35, and the first month
                // yielding a trigger wins. If none does, or the current month is above 35,
                // alarmPair stays null and the alarm is cancelled.
                for(; month >= 0 && month <= 35; ++month) {
                    // 1. Start a new month.
                    calendar.setTimeInMillis(lastVisibleMenstrualPeriodMillis);
                    calendar.add(Calendar.MONTH, month);
                    CommonUtils.setToStartOfDay(calendar);
                    long startOfTheMonthMillis = calendar.getTimeInMillis();
                    // 2. Set a week alarm on 8am. NOTE: We apply trigger time to the actual LMP.
                    int daysInNewMonth = CommonUtils.countDaysBetween(calendar, startOfTheMonthMillis, currentTimeMillis);
                    calendar.setTimeInMillis(startOfTheMonthMillis);
                    calendar.add(Calendar.DAY_OF_YEAR, daysInNewMonth);
                    calendar.set(Calendar.HOUR_OF_DAY, 8);
                    calendar.set(Calendar.MINUTE, 0);
                    long triggerAt1 = calendar.getTimeInMillis();

                    // Today's 8:00 has passed. Tomorrow at 8:00 is used only if the next month
                    // starts more than one day from now; otherwise the loop tries the next month.
                    if (triggerAt1 < currentTimeMillis) {
                        // Ensure that we don't trigger alarm in the day when monthly notification is shown
                        calendar.setTimeInMillis(startOfTheMonthMillis);
                        calendar.add(Calendar.MONTH, 1);
                        daysInNewMonth = CommonUtils.countDaysBetween(
                                calendar,
                                currentTimeMillis,
                                calendar.getTimeInMillis());
                        // if the notification can be delivered next day, then show it
                        if (daysInNewMonth > 1) {
                            // move to the next day if can't show the alarm today
                            calendar.setTimeInMillis(triggerAt1);
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                            triggerAt1 = calendar.getTimeInMillis();
                        } else {
                            // continue to next month
                            continue;
                        }
                    }

                    // Position of the trigger inside the month. For example, 17 days after the
                    // month start gives weeksInMonth 2 and dayInWeek 3, stored as month + 1, 2, 4.
                    // Month and day are 1-based in the key, and the week offset is 0-based.
                    int daysInMonth = CommonUtils.countDaysBetween(calendar, startOfTheMonthMillis, triggerAt1);
                    int weeksInMonth = daysInMonth / 7;
                    int dayInWeek = daysInMonth % 7;
                    alarmPair = new TimedValue(new WeekOffsetDayOfWeek(month + 1, weeksInMonth, dayInWeek + 1), triggerAt1);
                    break;
                }
            }
        }

        if (alarmPair != null) {
            WeekOffsetDayOfWeek min = (WeekOffsetDayOfWeek) alarmPair.value;
            long triggerAt = alarmPair.time;

            logTimestamp(triggerAt);

            // Extras are not part of PendingIntent matching. FLAG_UPDATE_CURRENT therefore
            // replaces the extras of an alarm already pending under 604, and the cancel intent
            // below needs none.
            Intent intent = new Intent(context, PregnancyWeekReceiver.class);
            intent.setAction(IntentActions.ACTION_PREGNANCY_MONTH);
            intent.putExtra(EXTRA_MONTH, min.month);
            intent.putExtra(EXTRA_WEEK_OFFSET, min.weekOffset);
            intent.putExtra(EXTRA_DAY_OF_WEEK, min.dayOfWeek);

            final PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    604,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Inexact wake-up alarm set directly, not through setAlarm.
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            // Cancel alarm if had been scheduled before
            Intent intent = new Intent(context, PregnancyWeekReceiver.class);
            intent.setAction(IntentActions.ACTION_PREGNANCY_MONTH);
            cancelAlarm(context, intent, 604);
        }
    }

    /**
     * Schedule notification for the next after the current day of pregnancy.
     * @param context Context
     * @param lmpMillis The pregnancy LMP in milliseconds
     * @param allowAlreadyTurnedIntoWeek allow to schedule the notification even the pregnancy has already turned into a week
     */
    public static void scheduleDayOfWeekNotification(@NonNull Context context, long lmpMillis, boolean allowAlreadyTurnedIntoWeek) {
        // When the remote config disables this notification, any pending one under code 601 is
        // cancelled below.
        boolean isEnabled = RemoteConfigReader.getProvider(context).isPregnancyLocalNotificationsEnabled();
        TimedValue alarmPair = null;
        if (isEnabled && lmpMillis != Long.MIN_VALUE) {
            final long currentTimeMillis = System.currentTimeMillis();
            PregnancyProgress progress = lmpMillis == Long.MIN_VALUE ?
                    PhotoTransform.TYPE_ONE :
                    new PregnancyTimeline(lmpMillis, currentTimeMillis);
            if (progress.isWeekValid(allowAlreadyTurnedIntoWeek)) {
                int week = MappingUtils.getPageCount(progress, 7);
                int dayOfWeek = progress.getCurrentWeek() % 7;
                Calendar calendar = Calendar.getInstance();
                final long nowMillis = calendar.getTimeInMillis();
                long notifSchedule;
                weeks:
                for(; week <= 42; ++week) {
                    calendar.setTimeInMillis(progress.getLmpMillis());
                    // Each slot is the LMP plus week weeks plus dayOfWeek days, at 8:00. For
                    // example, week 10 with dayOfWeek 3 tries LMP + 10 weeks + 3 days, then + 4 up
                    // to + 6 days, then week 11 from day 0.
                    calendar.add(Calendar.WEEK_OF_YEAR, week);
                    notifSchedule = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(notifSchedule);
                    calendar.set(Calendar.HOUR_OF_DAY, 8);
                    calendar.set(Calendar.MINUTE, 0);
                    // move by index to the next day
                    calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek);
                    for(; dayOfWeek < 7; ++dayOfWeek) {
                        notifSchedule = calendar.getTimeInMillis();
                        if (notifSchedule > nowMillis) {
                            // The day is stored 1-based, from 1 to 7.
                            alarmPair = new TimedValue(new WeekDayKey(week, dayOfWeek + 1), notifSchedule);
                            break weeks;
                        }

                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    // Only the first week scanned starts at the computed day; every later week
                    // starts at day 0.
                    dayOfWeek = 0;
                }
            }
        }

        if (alarmPair != null) {
            WeekDayKey min = (WeekDayKey) alarmPair.value;
            long triggerAt = alarmPair.time;

            logTimestamp(triggerAt);

            Intent intent = new Intent(context, PregnancyWeekReceiver.class);
            intent.setAction(IntentActions.ACTION_PREGNANCY_DAY_OF_WEEK);
            intent.putExtra(EXTRA_PREGNANCY_WEEK, min.week);
            intent.putExtra(EXTRA_DAY_OF_WEEK, min.dayOfWeek);

            final PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    601,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, triggerAt, pi);
        } else {
            // Cancel alarm if is scheduled
            Intent intent = new Intent(context, PregnancyWeekReceiver.class);
            intent.setAction(IntentActions.ACTION_PREGNANCY_DAY_OF_WEEK);
            cancelAlarm(context, intent, 601);
        }
    }

    /**
     * Schedules generic user notification alarm
     * @param context {@link Context}
     * @param userNotification the {@link UserNotificationAlarm} that contains scheduled user notification data
     */
    public static void scheduleUserNotification(@NonNull Context context, @NonNull UserNotificationAlarm userNotification, Calendar reusedCal) {
        long userNotificationAlarmId = userNotification.triggerAt;
        Intent intent = new Intent(context, UserNotificationAlarmsReceiver.class);
        intent.setAction(IntentActions.ACTION_USER_NOTIFICATION_ALARM);
        intent.setData(Uri.withAppendedPath(NotificationAlarmsContract.CONTENT_URI, String.valueOf(userNotificationAlarmId)));
        // Same derivation as in cancelUserNotification, so both address the same PendingIntent.
        final int requestCode = toRequestCode(userNotificationAlarmId);
        boolean enabled = userNotification.enabled;
        int type = userNotification.type;
        if (enabled) {
            Bundle extras = userNotification.extras;
            // Extras go onto the intent and, through FLAG_UPDATE_CURRENT, replace those of a
            // pending alarm with the same id.
            if (extras != null) {
                intent.putExtras(extras);
            }
            final PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntentFlags.flagImmutable);
            long triggerAt = AlarmUtils.getAlarmTimeMillis(userNotification, reusedCal);
            AlarmUtils.getAlarmTypeName(type);
            logTimestamp(triggerAt);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Wake-up alarm that may fire while the device is idle.
            setAlarm(am, AlarmManager.RTC_WAKEUP, triggerAt, pi, true);
        } else {
            // A disabled notification cancels its alarm. The returned flag only tells whether one
            // was pending.
            if (cancelAlarm(context, intent, requestCode)) {
                AlarmUtils.getAlarmTypeName(type);
            }
        }
    }

    public static void logTimestamp(long ts) {
        new Date(ts).toString();
    }

    public static void setAlarm(@NonNull AlarmManager am, int type, long triggerAtMillis, @NonNull PendingIntent operation, boolean allowWhileIdle) {
        // Exact alarms are used unless the feature flag is on and the app may not schedule exact
        // alarms; then the inexact variants run. allowWhileIdle selects the variants that may fire
        // while the device is idle.
        if (FeatureFlags.EXACT_ALARMS_RESTRICTED && !am.canScheduleExactAlarms()) {
            // schedule an inexact alarm if exact alarms are not allowed
            if (allowWhileIdle) {
                am.setAndAllowWhileIdle(type, triggerAtMillis, operation);
            } else {
                am.set(type, triggerAtMillis, operation);
            }
        } else {
            if (allowWhileIdle) {
                am.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
            } else {
                am.setExact(type, triggerAtMillis, operation);
            }
        }
    }
}
