/*
 * Parcelable command that, under one shared lock, reads the account profile and then schedules or
 * cancels the app's alarms for each bit set in its mask. Bits 1, 2 and 4 call NotificationAlarms;
 * bit 8 sets a daily 20:00 reminder, bit 16 reconciles the stored per-user notification alarms,
 * and bit 32 sets an alarm in an upcoming milestone week. buildResult runs the steps in ascending
 * bit order and writes a success or error status into the returned Bundle. The static helpers can
 * also be called on their own. The reminder and week helpers either set a one-shot RTC_WAKEUP
 * broadcast to PregnancyWeekReceiver or cancel it using the same request code.
 */
package app.notification

import androidx.core.content.ContentResolverCompat
import android.accounts.Account
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.account.AccountProfile
import app.account.AccountUtil
import app.alarms.AlarmProviders
import app.bridge.status.ResultStatus
import app.build.PendingIntentFlags
import app.community.JobSchedulingCommand
import app.consent.util.IntentActions
import app.log.CrashLog
import app.breastfeeding.FeedingUtils
import app.error.MappingUtils
import app.timing.TimedValue
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PhotoTransform
import filter.AlarmsFilter
import recap.RecapUtils
import app.selectors.TargetingSelector
import app.sync2.NotificationAlarmsContract
import com.zennezo.notification.PregnancyWeekReceiver
import com.zennezo.notification.UserNotificationAlarmCursorHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.PregnancyTimeline
import com.zennezo.utils.PregnancyWeek
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.LinkedList
import kotlin.math.max

/**
 * Holds the account whose profile drives scheduling and a bit mask selecting which of the six
 * steps buildResult runs; both fields are parceled and used in equals and hashCode.
 */
class SetupAlarmsCommand(
    @JvmField val account: Account?, @JvmField val commandMask: Int
) : JobSchedulingCommand() {

    /**
     * 63 sets all six bits from 1 to 32, so a command built this way runs every step.
     */
    constructor(account: Account?) : this(account, 63)

    override fun buildResult(): Bundle {
        val resultBundle = Bundle()
        try {
            val context = context
            // The companion lock is also taken by SetupSymptomsNotificationCommand, so the two
            // buildResult bodies don't schedule alarms at the same time in this process.
            synchronized(lock) {
                val profile = AccountUtil.getAccountInfo(context, account)
                val lmp = profile.dueDateOrDefault
                val isBabyBorn = profile.isBabyBorn
                var flag: Int = 1
                // flag walks 1, 2, 4, 8, 16, 32 and stops at 64; commandMask and flag is either 0,
                // which matches no branch, or flag itself. For example, a mask of 40 (8 or 32)
                // runs the daily reminder and then the week alarm.
                while (flag < 63) {
                    when (commandMask and flag) {
                        1 -> NotificationAlarms.scheduleDayOfWeekNotification(
                            context, lmp, isBabyBorn
                        )

                        2 -> NotificationAlarms.scheduleReminder(context, lmp, isBabyBorn)
                        4 -> NotificationAlarms.schedulePregnancyWeek(context, lmp)
                        8 -> scheduleDailyReminder(profile, context)
                        16 -> scheduleNotifications(profile, context)
                        32 -> scheduleWeekAlarm(profile, context)
                    }
                    flag = flag shl 1
                }
            }
            // Reached only when every selected step returned; an exception from any step skips the
            // remaining steps and goes to the catch, which writes a 500 error status.
            ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, resultBundle)
        } catch (ex: Exception) {
            CrashLog.logErrorWithCause(TAG, "Unable to setup alarms", ex)
            ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, resultBundle)
        }
        return resultBundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // CREATOR reads the account and then the mask in this same order, so both sides must
        // change together.
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
        dest.writeInt(commandMask)
    }

    /**
     * Equality uses only the mask and the account, matching hashCode, so two commands for the same
     * account and the same steps compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as SetupAlarmsCommand
        if (commandMask != other.commandMask) return false
        if (account != other.account) return false
        return true
    }

    override fun hashCode(): Int {
        var result = commandMask
        result = 31 * result + (account?.hashCode() ?: 0)
        return result
    }

    companion object {

        private const val TAG = "SetupAlarmsCommand"

        @JvmField
        val CREATOR: Parcelable.Creator<SetupAlarmsCommand> =
            object : Parcelable.Creator<SetupAlarmsCommand> {
                override fun createFromParcel(source: Parcel): SetupAlarmsCommand {
                    return SetupAlarmsCommand(
                        source.readParcelable(Account::class.java.classLoader),
                        source.readInt()
                    )
                }

                override fun newArray(size: Int): Array<SetupAlarmsCommand?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Shared monitor for alarm scheduling, taken in buildResult here and in
         * SetupSymptomsNotificationCommand.
         */
        @JvmField
        val lock = Any()

        /**
         * With an account, sets a one-shot wake-up alarm for 20:00 today, or for tomorrow once
         * that time has passed; without an account it cancels that alarm. Example: at 21:15,
         * today's 20:00 is not after now, so the alarm lands at 20:00 the next day; at 08:00 it
         * lands at 20:00 today.
         */
        @JvmStatic
        fun scheduleDailyReminder(profile: AccountProfile, context: Context) {
            if (profile.hasAccount()) {
                val when_ = System.currentTimeMillis()
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = when_
                CommonUtils.setToStartOfDay(calendar)
                calendar[Calendar.HOUR_OF_DAY] = 20
                calendar[Calendar.MINUTE] = 0
                var nextAlarm = calendar.timeInMillis
                // The <= comparison means a call made exactly at 20:00 moves the alarm to the next
                // day instead of firing at once.
                if (nextAlarm <= when_) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1)
                    nextAlarm = calendar.timeInMillis
                }
                val intent = Intent(context, PregnancyWeekReceiver::class.java).apply {
                    action = IntentActions.ACTION_DAILY_REMINDER
                    putExtra(NotificationAlarms.EXTRA_POST_REG_DAY, 0)
                    putExtra(NotificationAlarms.EXTRA_POST_REG_NOTIFICATION_TYPE, 0)
                }
                // Request code 605 together with this action and receiver identifies the
                // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one, so
                // repeated calls move the single alarm rather than adding another.
                val alarmIntent = PendingIntent.getBroadcast(
                    context,
                    605,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagImmutable
                )
                val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                manager.set(AlarmManager.RTC_WAKEUP, nextAlarm, alarmIntent)
            } else {
                val intent = Intent(context, PregnancyWeekReceiver::class.java).apply {
                    action = IntentActions.ACTION_DAILY_REMINDER
                }
                // Uses the same action, receiver and request code 605 as the set branch, so the
                // cancel targets that alarm.
                NotificationAlarms.cancelAlarm(context, intent, 605)
            }
        }

        /**
         * Finds the next 20:00 alarm time in an upcoming milestone week for the targeted child and
         * sets it under request code 606. It cancels that alarm instead when there is no account,
         * when the sync state mode is not 1, when the timeline is not valid, or when no milestone
         * week up to 42 still has a time ahead.
         */
        @JvmStatic
        fun scheduleWeekAlarm(profile: AccountProfile, context: Context) {
            // Long.MIN_VALUE marks "no child birthday"; it changes only when an account exists and
            // the sync state has mode 1.
            var week = Long.MIN_VALUE
            var isBornWithReported = false
            var childId = -1L
            var isViewed = false
            if (profile.hasAccount()) {
                val syncState = FeedingUtils.buildSyncState(
                    profile.account, context, context.contentResolver, TargetingSelector(2)
                )
                // Only mode 1 reads a child, and the non-null assertion below throws if that
                // target has none; the exception propagates to the caller.
                if (syncState.mode == 1) {
                    val child =
                        syncState.target.child!!
                    week = child.birthday
                    isBornWithReported = child.hasReportedBirth
                    childId = child.localId
                    val referenceTime = System.currentTimeMillis()
                    // isViewed is looked up for the week index of the clamped current week. Below,
                    // it decides whether the search tries only one day or every remaining day of
                    // each milestone week.
                    isViewed = RecapUtils.isPromptViewed(
                        context,
                        RecapUtils.getWeekIndex(
                            PregnancyWeek.clampWeek(
                                (if (week != Long.MIN_VALUE) PregnancyTimeline(week, referenceTime)
                                else PhotoTransform.TYPE_ONE).currentWeek / 7
                            )
                        ),
                        childId
                    )
                }
            }
            val currentTime = System.currentTimeMillis()
            val next = run {
                if (week != Long.MIN_VALUE) {
                    val timeline = PregnancyTimeline(week, currentTime)
                    if (timeline.isWeekValid(isBornWithReported)) {
                        val currentWeek = timeline.currentWeek
                        // This week shadows the outer birthday variable and is the first week the
                        // search checks.
                        val week = MappingUtils.getPageCount(timeline, 7)
                        // The starting day offset is currentWeek mod 7, but at least 2: 45 gives
                        // 3, while 42 or 43 give 2.
                        var dayOfWeek = max(currentWeek % 7, 2)
                        val calendar = Calendar.getInstance()

                        var targetWeek = week
                        // Look for the next milestone week that still has an alarm time ahead
                        while (targetWeek <= 42) {
                            if (RecapUtils.isMilestoneWeek(targetWeek)) {
                                val weekIndex = RecapUtils.getWeekIndex(targetWeek)
                                if (weekIndex > 0) {
                                    // Candidate time: lmpMillis plus targetWeek weeks, set to
                                    // 20:00, then moved forward by dayOfWeek days.
                                    calendar.timeInMillis = timeline.lmpMillis
                                    calendar.add(Calendar.WEEK_OF_YEAR, targetWeek)
                                    calendar.timeInMillis = calendar.timeInMillis
                                    calendar[Calendar.HOUR_OF_DAY] = 20
                                    calendar[Calendar.MINUTE] = 0
                                    calendar.add(Calendar.DAY_OF_YEAR, dayOfWeek)

                                    // When the prompt was viewed, each milestone week gets a
                                    // single candidate day; if that time has passed, the search
                                    // moves on to the next week.
                                    if (isViewed) {
                                        val alarmTime = calendar.timeInMillis
                                        if (alarmTime > currentTime) {
                                            return@run TimedValue(weekIndex, alarmTime)
                                        }
                                    } else {
                                        // Try each remaining day of this week
                                        while (dayOfWeek < 7) {
                                            val alarmTime = calendar.timeInMillis
                                            if (alarmTime > currentTime) {
                                                return@run TimedValue(weekIndex, alarmTime)
                                            }
                                            // Advances one day at a time until dayOfWeek reaches
                                            // 7; starting from 2, that is at most five candidates
                                            // per week.
                                            calendar.add(Calendar.DAY_OF_YEAR, 1)
                                            dayOfWeek++
                                        }
                                    }
                                    // Every later week starts again from day offset 2, whatever
                                    // the current day was.
                                    dayOfWeek = 2
                                }
                            }
                            targetWeek++
                        }
                    }
                }
                // Reached when no candidate lies ahead or the timeline is not usable; next is then
                // null and the alarm is cancelled.
                null
            }
            if (next != null) {
                // The cast holds because every TimedValue built above carries the week index.
                val weekIndex = next.value as Int
                val intent = Intent(context, PregnancyWeekReceiver::class.java).apply {
                    action = IntentActions.ACTION_MOM_NOTIFICATION
                    putExtra(
                        NotificationAlarms.EXTRA_MONTH, weekIndex
                    )
                    putExtra(
                        NotificationAlarms.EXTRA_CHILD_LOCAL_ID, childId
                    )
                }
                // Request code 606 keeps this alarm apart from the daily reminder's 605; the
                // extras carry the week index found and the child's local id.
                val alarmIntent = PendingIntent.getBroadcast(
                    context,
                    606,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntentFlags.flagImmutable
                )
                val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                manager.set(AlarmManager.RTC_WAKEUP, next.time, alarmIntent)
            } else {
                val intent = Intent(context, PregnancyWeekReceiver::class.java).apply {
                    action = IntentActions.ACTION_MOM_NOTIFICATION
                }
                NotificationAlarms.cancelAlarm(context, intent, 606)
            }
        }

        private val ALARMS_PROJECTION = UserNotificationAlarmCursorHelper.COLUMNS

        private val ALARMS_SELECTION = "user_id =?"

        /**
         * Rows are read for one user and ordered by type, so alarms of the same type arrive next
         * to each other.
         */
        private val ALARMS_SORT_ORDER = "type ASC"

        /**
         * Reconciles the stored notification alarms of the profile's user with the per-type
         * AlarmProviders helpers. Each row is normalized and then deleted, rescheduled as it is,
         * or rewritten; each of types 1 to 4 that has no row gets a fresh instance from its
         * helper, when the helper produces one.
         */
        @JvmStatic
        fun scheduleNotifications(profile: AccountProfile, context: Context) {
            val list = LinkedList<UserNotificationAlarm>()
            if (profile.hasAccount()) {
                // The selection argument is the profile's rowId as text. Without an account
                // nothing is queried, the list stays empty, and all four types go on to the create
                // step.
                val alarms = ContentResolverCompat.query(
                    context.contentResolver, NotificationAlarmsContract.CONTENT_URI,
                    ALARMS_PROJECTION, ALARMS_SELECTION,
                    arrayOf("" + profile.rowId), ALARMS_SORT_ORDER, null
                )
                if (alarms != null) {
                    val helper = UserNotificationAlarmCursorHelper(alarms)
                    try {
                        while (alarms.moveToNext()) {
                            val alarm = helper.restoreAlarm(alarms)
                            if (alarm != null) {
                                list.add(alarm)
                            }
                        }
                    } catch (ex: Exception) {
                        // A failing row stops the reading but keeps the alarms already collected;
                        // the rest of the method still runs on that partial list, and the cursor
                        // is closed either way.
                        CrashLog.logErrorWithCause(
                            TAG, "Cannot convert data from cursor $alarms", ex
                        )
                    } finally {
                        alarms.close()
                    }
                }
            }
            // Starts with every handled type, 1 to 4. Each type seen in the rows is removed,
            // leaving only the types that have no row yet.
            val toRemove = LinkedHashSet<Number>()
            for (type in intArrayOf(1, 2, 3, 4)) {
                toRemove.add(type)
            }
            val calendar = Calendar.getInstance()
            val account = profile.account
            var lastType = -1
            var provider: AlarmsFilter? = null
            for (alarm in list) {
                val type = alarm.type
                // Because rows are sorted by type, the helper is looked up once per run of equal
                // types rather than once per row.
                if (lastType != type) {
                    toRemove.remove(type)
                    lastType = type
                    provider = AlarmProviders.getSharedHelper(context, account, type)
                }
                var normalized: UserNotificationAlarm? = null
                if (provider != null) {
                    normalized = provider.normalize(alarm)
                }
                // UserNotificationAlarm.equals ignores extras. A normalized alarm that differs
                // only in its extras therefore counts as unchanged and is just scheduled.
                var cmd: UserNotificationAlarmOperationCommand
                if (normalized == null) {
                    // Delete
                    cmd = UserNotificationAlarmOperationCommand(4, alarm)
                    cmd.execute(context, null)
                } else if (normalized == alarm) {
                    // Unchanged, just schedule it
                    NotificationAlarms.scheduleUserNotification(context, normalized, calendar)
                } else {
                    // Only a changed trigger time removes the old row first; other changes go
                    // straight to the write below.
                    if (normalized.triggerAt != alarm.triggerAt) {
                        // Remove old one
                        cmd = UserNotificationAlarmOperationCommand(4, alarm)
                        cmd.execute(context, null)
                    }
                    // Update when it has a trigger time, otherwise insert
                    cmd = UserNotificationAlarmOperationCommand(
                        if (normalized.triggerAt != 0L) 2 else 1,
                        normalized
                    )
                    cmd.removeExisting = NotificationAlarmsContract.isKnownType(normalized.type)
                    cmd.execute(context, null)
                }
            }
            // Insert alarms for the types that were not found
            for (type in toRemove) {
                // type comes from a Number set, so it is turned back into an Int for the lookup.
                provider = AlarmProviders.getSharedHelper(context, account, type.toInt())
                val alarm = provider.createInstance()
                // A helper may return no instance, and then nothing is inserted for that type.
                if (alarm != null) {
                    val cmd = UserNotificationAlarmOperationCommand(1, alarm)
                    cmd.removeExisting = NotificationAlarmsContract.isKnownType(alarm.type)
                    cmd.execute(context, null)
                }
            }
        }
    }
}
