/*
 * Fires one stored user notification alarm, named by its content URI, and stores what follows from
 * it. Under a lock shared with the other alarm commands, it reads the alarm row for the current
 * user and asks a type-specific helper whether it should fire now. It then stores either the
 * follow-up alarm the helper returns or the disabled current alarm. The alarm is fired only after
 * the lock is released and the updates have run. If the row no longer exists, the scheduled
 * notification for its id is cancelled instead.
 */
package app.notification

import androidx.core.content.ContentResolverCompat
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.account.AccountProfile
import app.account.AccountUtil
import app.alarm.settings.AlarmUtils
import app.alarms.AlarmProviders
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.log.CrashLog
import app.preferences.PreferencesAccess
import app.sync2.NotificationAlarmsContract
import app.sync2.ProviderUtils
import com.zennezo.notification.UserNotificationAlarmCursorHelper
import com.zennezo.utils.ParcelWebUriUtils

/**
 * Equality and hash code depend only on the alarm URI.
 */
class NotifyUserAlarmCommand(@JvmField val alarmUri: Uri) : JobSchedulingCommand() {

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotifyUserAlarmCommand

        if (alarmUri != other.alarmUri) return false

        return true
    }

    public override fun hashCode(): Int {
        return alarmUri.hashCode()
    }

    override fun buildResult(): Bundle {
        val result = Bundle()
        try {
            val context = context
            val profile = AccountUtil.getAccountInfo(context)
            var userAlarm: UserNotificationAlarm? = null
            var readyToFire: Boolean
            // Holding SetupAlarmsCommand.lock keeps the read, the accept decision and the writes
            // from overlapping with the other commands that use the same lock.
            synchronized(SetupAlarmsCommand.lock) {
                val alarm = queryAlarm(context!!, profile, alarmUri)
                if (alarm != null) {
                    val helper = AlarmProviders.getSharedHelper(context, profile.account, alarm.type)
                    readyToFire = helper.accepts(alarm)
                    if (readyToFire) {
                        // Stamped before the row is written, so the stored alarm records when it
                        // fired.
                        alarm.lastSentAt = System.currentTimeMillis()
                        userAlarm = alarm
                    } else {
                        AlarmUtils.getAlarmTypeName(alarm.type)
                    }
                    val newUserAlarm = helper.withFlag(alarm, readyToFire)
                    val command: UserNotificationAlarmOperationCommand
                    if (newUserAlarm != null) {
                        AlarmUtils.getAlarmTypeName(alarm.type)
                        AlarmUtils.getAlarmTypeName(newUserAlarm.type)
                        // When the follow-up moves the trigger time, the current row is disabled
                        // and written with operation 2 before the follow-up itself is written.
                        if (newUserAlarm.triggerAt != alarm.triggerAt) {
                            alarm.enabled = false
                            UserNotificationAlarmOperationCommand(2, alarm).execute(context, null)
                        }
                        // Operation 1 is used when the follow-up has no trigger time (0), and
                        // operation 2 otherwise.
                        command = UserNotificationAlarmOperationCommand(if (newUserAlarm.triggerAt == 0L) 1 else 2,
                            newUserAlarm)
                        command.removeExisting = NotificationAlarmsContract.isKnownType(newUserAlarm.type)
                    } else {
                        // The helper gave no follow-up, so the current alarm is only disabled.
                        alarm.enabled = false
                        command = UserNotificationAlarmOperationCommand(2, alarm)
                    }
                    // A null result from execute throws here, and the outer catch reports it as
                    // ERROR 500.
                    command.execute(context, null)!!
                } else {
                    readyToFire = false
                    alarmUri.toString()
                    // Only a positive id is cancelled; a URI without a usable positive id skips
                    // the cancel.
                    val alarmId = ProviderUtils.getIdFromUri(alarmUri).toLong()
                    if (alarmId > 0L) {
                        // The row is gone, so its system alarm must not fire again.
                        NotificationAlarms.cancelUserNotification(context, alarmId)
                    }
                }
                Unit
            }
            // Runs outside the lock; userAlarm is set exactly when readyToFire is true.
            if (readyToFire) {
                PreferencesAccess.fireAlarm(context, userAlarm!!)
            }
            ResultStatus.SUCCESS.writeToBundle(200, result)
        } catch (e: Exception) {
            CrashLog.logErrorWithCause("NotifyUserAlarmCommand", "Unable to fire notification", e)
            ResultStatus.ERROR.writeToBundle(500, result)
        }
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the URI is written; CREATOR reads it back with the same helper.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelWebUriUtils.writeNullableParcelable(parcel, alarmUri, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotifyUserAlarmCommand> = object : Parcelable.Creator<NotifyUserAlarmCommand> {
            override fun createFromParcel(parcel: Parcel): NotifyUserAlarmCommand = NotifyUserAlarmCommand(
                    ParcelWebUriUtils.readNullableParcelable(parcel, Uri::class.java.classLoader, Uri::class.java)
                )

            override fun newArray(size: Int): Array<NotifyUserAlarmCommand?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun queryAlarm(context: Context, profile: AccountProfile, alarmUri: Uri): UserNotificationAlarm? {
            val resolver = context.contentResolver
            val projection = UserNotificationAlarmCursorHelper.COLUMNS
            val cursor = ContentResolverCompat.query(resolver, alarmUri, projection,
                    "user_id =?", arrayOf(profile.rowId.toString()), null, null)
            if (cursor != null) {
                val helper = UserNotificationAlarmCursorHelper(cursor)
                try {
                    return if (cursor.moveToFirst()) helper.restoreAlarm(cursor) else null
                } catch (e: Exception) {
                    CrashLog.logErrorWithCause("NotifyUserAlarmCommand", "Cannot convert data from cursor $cursor", e)
                } finally {
                    // Runs on every path, including the early return, so the cursor is always
                    // closed.
                    cursor.close()
                }
            }
            return null
        }
    }
}
