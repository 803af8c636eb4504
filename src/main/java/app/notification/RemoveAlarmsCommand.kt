/*
 * Cancels the scheduled notification for every row in the notification alarms table, then deletes
 * all those rows, while holding the lock shared with the other alarm commands. A failed cancel for
 * one row is logged and the loop moves on, and that row is still deleted. The command has no
 * fields: every instance is equal, and parceling writes and reads nothing.
 */
package app.notification

import androidx.core.content.ContentResolverCompat
import android.database.Cursor
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.BaseColumns
import app.bridge.status.ResultStatus
import app.community.JobSchedulingCommand
import app.log.CrashLog
import app.sync2.NotificationAlarmsContract

class RemoveAlarmsCommand : JobSchedulingCommand() {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Matches equals, which treats every instance of this class as equal.
     */
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    override fun buildResult(): Bundle {
        val result = Bundle()
        try {
            val resolver = context.contentResolver
            synchronized(SetupAlarmsCommand.lock) {
                val uri = NotificationAlarmsContract.CONTENT_URI
                val projection = arrayOf(BaseColumns._ID)
                val cursor: Cursor? = ContentResolverCompat.query(resolver,
                        uri,
                        projection,
                        null,
                        null,
                        null, null)
                if (cursor != null) {
                    try {
                        // Column 0, because the projection holds only _ID.
                        val indexId = 0
                        while (cursor.moveToNext()) {
                            val id = cursor.getLong(indexId)
                            try {
                                NotificationAlarms.cancelUserNotification(context, id)
                            } catch (e: Exception) {
                                CrashLog.logErrorWithCause("RemoveAlarmsCommand", "Unable to remove alarm, " +
                                        "id=" + id, e)
                            }
                        }
                    } finally {
                        cursor.close()
                    }
                }
                // Deletes all rows, including any whose cancel failed above.
                resolver.delete(uri,
                        null,
                        null)
            }
            ResultStatus.SUCCESS.writeToBundle(200, result)
        } catch (e: Exception) {
            CrashLog.logErrorWithCause("RemoveAlarmsCommand", "Unable to remove alarms", e)
            ResultStatus.ERROR.writeToBundle(500, result)
        }
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoveAlarmsCommand> = object : Parcelable.Creator<RemoveAlarmsCommand> {
            override fun createFromParcel(parcel: Parcel): RemoveAlarmsCommand = RemoveAlarmsCommand()

            override fun newArray(size: Int): Array<RemoveAlarmsCommand?> = arrayOfNulls(size)
        }
    }
}
