/*
 * Parcelable command that takes a logged symptoms journal entry and schedules at most one symptom
 * notification alarm two hours ahead, holding the same lock as SetupAlarmsCommand. buildResult
 * checks that the entry belongs to the targeted user and asks SymptomsNotificationConfigProvider
 * for a matching notification. It builds the alarm with AlarmProviders.createAlarm, then calls
 * findAlarmInWindow to look for a stored type 4 alarm on the same calendar day. With no stored
 * alarm it inserts the new one; when the new time is earlier than the stored alarm's time it
 * updates; otherwise it leaves the stored alarm alone.
 */
package app.notification

import android.accounts.Account
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.activity.JournalSymptomsEntry
import app.alarms.AlarmProviders
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.log.CrashLog
import app.util2.AppUtils
import app.alarm.settings.AlarmUtils
import app.selectors.TargetingSelector
import app.symptoms.SymptomsNotificationConfigProvider
import app.sync2.NotificationAlarmsContract
import app.breastfeeding.FeedingUtils
import com.zennezo.notification.UserNotificationAlarmCursorHelper
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The account selects the sync state and the journal entry is matched against notification
 * configs; both are parceled and used in equals and hashCode.
 */
class SetupSymptomsNotificationCommand(
    @JvmField val account: Account?,
    @JvmField val activity: JournalSymptomsEntry
) : JobSchedulingCommand() {

    override fun buildResult(): Bundle {
        val resultBundle = Bundle()
        try {
            val context = context
            // now is later passed to findAlarmInWindow, which moves it, so nowMillis is captured
            // first and the new alarm's time comes from that saved value.
            val now = Calendar.getInstance()
            val nowMillis = now.timeInMillis
            synchronized(SetupAlarmsCommand.lock) {
                val state = FeedingUtils.buildSyncState(
                    account, context, context.contentResolver, TargetingSelector(13)
                )
                // Proceeds only when the entry belongs to the user the sync state targets; on a
                // mismatch the error is logged and the bundle is returned without a status.
                if (activity.userLocalId == state.localUserId) {
                    val contextProvider =
                        app.symptoms.SymptomsNotificationContext(this, state, context)
                    val match =
                        SymptomsNotificationConfigProvider(contextProvider).findMatchingSymptomNotification(
                            activity
                        )

                    // Query alarm for matching child id
                    if (match != null) {
                        val childLocalId = state.localUserId
                        // The alarm is due DELAY_MILLIS after nowMillis; for example, 10:00 gives
                        // 12:00.
                        val alarm =
                            AlarmProviders.createAlarm(childLocalId, nowMillis + DELAY_MILLIS, match)
                        // Looks for a stored alarm of the same user on the calendar day that
                        // contains the new alarm's lastTriggerAt.
                        var existingAlarm = findAlarmInWindow(
                            context, state.localUserId, alarm.lastTriggerAt, now
                        )
                        if (existingAlarm == null) {
                            val cmd = UserNotificationAlarmOperationCommand(1, alarm)
                            cmd.removeExisting = false
                            cmd.execute(context, null)
                        } else if (alarm.lastTriggerAt <
                            AlarmUtils.getAlarmTimeMillis(existingAlarm, now)
                        ) {
                            // Update
                            alarm.triggerAt = existingAlarm.triggerAt
                            // Applies only when the new time is earlier than the stored alarm's
                            // time; the new alarm keeps the stored triggerAt and is written with
                            // operation 2.
                            UserNotificationAlarmOperationCommand(2, alarm).execute(context, null)
                        } else {
                            // Skip
                            val date = Date(AlarmUtils.getAlarmTimeMillis(existingAlarm, now))
                            val extras: Bundle? = existingAlarm.extras
                            val title = extras?.getString("n_title")
                            val extras2: Bundle? = existingAlarm.extras
                            val message = extras2?.getString("n_body")
                        }
                    } else {
                        val isSet = activity.id
                    }
                    ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, resultBundle)
                } else {
                    CrashLog.logError(
                        TAG, "Symptom and targeting user local id mismatch"
                    )
                }
            }
        } catch (ex: Exception) {
            // Any failure is logged and the bundle comes back without a status, whereas
            // SetupAlarmsCommand writes an error status in this case.
            CrashLog.logErrorWithCause(
                TAG, "Unable to find symptoms notification", ex
            )
        }
        return resultBundle
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written in the order CREATOR reads. The entry must be present on read, because the
        // reader asserts it is non-null.
        ParcelWebUriUtils.writeNullableParcelable(dest, account, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, activity, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as SetupSymptomsNotificationCommand
        if (account != other.account) return false
        if (activity != other.activity) return false
        return true
    }

    override fun hashCode(): Int {
        var result = account?.hashCode() ?: 0
        result = 31 * result + activity.hashCode()
        return result
    }

    companion object {

        private const val TAG = "SetupSymptomsNotificationCommand"

        /**
         * Two hours, or 7,200,000 ms, between handling the journal entry and the alarm firing.
         */
        @JvmField
        val DELAY_MILLIS = TimeUnit.HOURS.toMillis(2)

        @JvmField
        val CREATOR: Parcelable.Creator<SetupSymptomsNotificationCommand> =
            object : Parcelable.Creator<SetupSymptomsNotificationCommand> {
                override fun createFromParcel(source: Parcel): SetupSymptomsNotificationCommand {
                    return SetupSymptomsNotificationCommand(
                        ParcelWebUriUtils.readNullableParcelable(source, Account::class.java.classLoader, Account::class.java),
                        ParcelWebUriUtils.readNullableParcelable(
                            source, JournalSymptomsEntry::class.java.classLoader, JournalSymptomsEntry::class.java
                        )!!
                    )
                }

                override fun newArray(size: Int): Array<SetupSymptomsNotificationCommand?> {
                    return arrayOfNulls(size)
                }
            }

        private val ALARMS_PROJECTION =
            UserNotificationAlarmCursorHelper.COLUMNS

        /**
         * Both trigger bounds are inclusive, so an alarm exactly at the start or the end of the
         * day matches.
         */
        private const val ALARMS_SELECTION =
            "user_id =? AND type =? AND trigger_at_timestamp >= ? AND trigger_at_timestamp <= ?"

        /**
         * Returns the first type 4 alarm for the user whose trigger timestamp falls between the
         * start and the end of the day containing compare, or null if there is none. The given
         * calendar is moved to the end of that day and left there; the cursor is closed by use.
         */
        @JvmStatic
        fun findAlarmInWindow(
            context: Context, childLocalId: Long, compare: Long, calendar: Calendar
        ): UserNotificationAlarm? {
            calendar.timeInMillis = compare
            CommonUtils.setToStartOfDay(calendar)
            val start = calendar.timeInMillis
            CommonUtils.setToEndOfDay(calendar)
            val end = calendar.timeInMillis
            val uri =
                AppUtils.appendLmParam(NotificationAlarmsContract.CONTENT_URI)
            context.contentResolver.query(
                uri, ALARMS_PROJECTION, ALARMS_SELECTION,
                arrayOf(childLocalId.toString(), "4", start.toString(), end.toString()), null
            )?.use {
                if (it.moveToFirst()) {
                    val helper = UserNotificationAlarmCursorHelper(it)
                    // No sort order is given, so with several matches the row returned is
                    // whichever one the provider yields first.
                    return helper.restoreAlarm(it)
                }
            }
            return null
        }
    }
}
