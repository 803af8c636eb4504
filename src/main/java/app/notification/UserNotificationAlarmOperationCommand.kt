/*
 * Applies one insert, update or delete of a user notification alarm through a content provider
 * batch, then schedules the alarm and returns it with a status in a result bundle. Operation 1
 * inserts, 2 updates and 4 deletes, and any other value throws. The alarm's triggerAt serves as
 * the row id in update and delete URIs, and an insert without one gets the new row id. The command
 * is Parcelable, so the parcel constructor and writeToParcel must keep the same field order.
 */
package app.notification

import android.content.ContentProviderOperation
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.BaseColumns
import android.util.Log
import androidx.core.content.ContentResolverCompat
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.json.JsonMapper
import app.log.CrashLog
import app.sync2.NotificationAlarmsContract
import app.sync2.ProviderUtils
import com.zennezo.utils.ParcelWebUriUtils
import java.net.HttpURLConnection
import java.util.Calendar

class UserNotificationAlarmOperationCommand : JobSchedulingCommand {

    val alarm: UserNotificationAlarm
    val operation: Int
    var removeExisting: Boolean = false

    constructor(operation: Int, alarm: UserNotificationAlarm) {
        this.alarm = alarm
        this.operation = operation
    }

    /**
     * Reads operation, alarm and the removeExisting flag in the order writeToParcel writes them,
     * and a null alarm in the parcel makes the !! throw.
     */
    constructor(parcel: Parcel) {
        this.operation = parcel.readInt()
        this.alarm = ParcelWebUriUtils.readNullableParcelable(parcel,
            UserNotificationAlarm::class.java.classLoader,
            UserNotificationAlarm::class.java)!!
        removeExisting = parcel.readInt() != 0
    }

    override fun buildResult(): Bundle {
        val r = Bundle()
        val ops = ArrayList<ContentProviderOperation>()
        // Provider changes and scheduling all run under the shared companion lock.
        synchronized(lock) {
            val context = context
            when (operation) {
                1 -> {
                    // Only inserts honour removeExisting, and the other operations ignore it.
                    if (removeExisting) {
                        context!!.removeExistingAlarms()
                    }
                    val values = JsonMapper.toContentValues(alarm)
                    // Dropping _ID lets the provider assign the row id.
                    values.remove(BaseColumns._ID)
                    ops.add(ContentProviderOperation.newInsert(ALARMS_URI)
                        .withValues(values)
                        .build())
                }
                2 -> {
                    val values = JsonMapper.toContentValues(alarm)
                    // The row is addressed by triggerAt, so a triggerAt of 42 targets the alarms
                    // URI with /42 appended.
                    ops.add(ContentProviderOperation.newUpdate(Uri
                        .withAppendedPath(ALARMS_URI,
                            alarm.triggerAt.toString()))
                        .withValues(values)
                        .build())
                }
                4 -> {
                    ops.add(ContentProviderOperation.newDelete(Uri
                        .withAppendedPath(ALARMS_URI,
                            alarm.triggerAt.toString()))
                        .build())
                }
                else -> throw UnsupportedOperationException("Unsupported " +
                        "operation=$operation")
            }
            // An unsupported operation throws before this try, so it escapes instead of producing
            // an ERROR bundle.
            try {
                // The id and the scheduling below work on source, the object that alarm.copy()
                // returns.
                val source = alarm.copy()
                if (!ops.isEmpty()) {
                    val results = context.contentResolver
                        .applyBatch("com.zennezo.provider", ops)
                    // Only an insert of an alarm without a positive triggerAt takes the new id,
                    // and results[0] is that insert's result because ops holds a single operation.
                    // A returned URI ending in 17 sets triggerAt to 17, while an id of 0 or less
                    // leaves triggerAt as it was.
                    if (source.triggerAt < 1 && operation == 1) {
                        val pairUri = results[0].uri
                        if (pairUri != null) {
                            val id = ProviderUtils.getIdFromUri(pairUri).toLong()
                            if (id > 0) {
                                source.triggerAt = id
                            }
                        }
                    }
                }
                NotificationAlarms.scheduleUserNotification(context,
                    source, Calendar.getInstance())
                r.putParcelable(ALARM_ACTION, source)
                ResultStatus.SUCCESS.writeToBundle(HttpURLConnection.HTTP_OK, r)
            } catch (e: Exception) {
                CrashLog.logErrorWithCause("UserNotificationAlarmOperationCommand",
                    "Unable to complete " + ProviderUtils.describeChangeType(operation) +
                            " operation", e)
                ResultStatus.ERROR.writeToBundle(HttpURLConnection.HTTP_INTERNAL_ERROR, r)
            }
        }
        return r
    }

    /**
     * Queries the ids of all rows whose type matches the alarm's type and calls
     * cancelUserNotification for each one. Failures while walking the cursor are logged and not
     * rethrown, and use closes the cursor.
     */
    fun Context.removeExistingAlarms() {
        ContentResolverCompat.query(contentResolver, ALARMS_URI,
            arrayOf(BaseColumns._ID),
            "type = ?",
            arrayOf(alarm.type.toString()),
            null,
            null
        )?.use { c ->
            try {
                while (c.moveToNext()) {
                    NotificationAlarms.cancelUserNotification(this, c.getLong(0))
                }
            } catch (e: Exception) {
                Log.e("UserNotificationAlarmOperationCommand", "Unable to remove existing alarms", e)
            }
        }
    }

    /**
     * Writes the operation, then the alarm, then the flag as 1 or 0, matching the order the parcel
     * constructor reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operation)
        ParcelWebUriUtils.writeNullableParcelable(dest, alarm, flags)
        dest.writeInt(if (removeExisting) 1 else 0)
    }

    /**
     * Equality and hashCode both cover alarm, operation and removeExisting, so equal commands hash
     * alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserNotificationAlarmOperationCommand

        if (alarm != other.alarm) return false
        if (operation != other.operation) return false
        if (removeExisting != other.removeExisting) return false

        return true
    }

    override fun hashCode(): Int {
        var result = alarm.hashCode()
        result = 31 * result + operation
        result = 31 * result + removeExisting.hashCode()
        return result
    }

    companion object {

        /**
         * Key of the returned alarm in the result bundle, which
         * UserNotificationAlarmLoader.parseSuccess reads.
         */
        val ALARM_ACTION = UserNotificationAlarmOperationCommand::class.java.name + ".ALARM"

        val ALARMS_URI = NotificationAlarmsContract.CONTENT_URI

        @JvmField
        val CREATOR: Parcelable.Creator<UserNotificationAlarmOperationCommand> =
            object : Parcelable.Creator<UserNotificationAlarmOperationCommand> {
                override fun createFromParcel(source: Parcel): UserNotificationAlarmOperationCommand {
                    return UserNotificationAlarmOperationCommand(source)
                }

                override fun newArray(size: Int): Array<UserNotificationAlarmOperationCommand?> {
                    return arrayOfNulls(size)
                }
            }

        // guards the provider batch and the alarm scheduling in buildResult()
        val lock = Any()
    }
}
