/*
 * Rebuilds a UserNotificationAlarm from a Parcel by reading its fields in the exact order
 * writeToParcel writes them. Values pass through the model's setters, so an unsupported mode or a
 * negative interval throws, and a null time zone string fails the non-null assertion.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

class UserNotificationAlarmCreator : Parcelable.Creator<UserNotificationAlarm> {
    override fun createFromParcel(source: Parcel): UserNotificationAlarm {
        val nextAlarmTime = source.readLong()
        val type = source.readInt()
        val alarm = UserNotificationAlarm(
            nextAlarmTime, type
        )
        alarm.createdAt = source.readLong()
        alarm.mode = source.readInt()
        alarm.lastTriggerAt = source.readLong()
        alarm.timeZoneId = source.readString()!!
        alarm.priority = source.readInt()
        alarm.intervalMillis = source.readLong()
        alarm.lastSentAt = source.readLong()
        // Matches the int that Parcel.writeBoolean writes; any nonzero value reads as true.
        alarm.enabled = source.readInt() != 0
        // The model's class loader is given so that parcelable values inside the bundle can be
        // unmarshalled.
        alarm.extras = source.readBundle(UserNotificationAlarm::class.java.classLoader)
        return alarm
    }

    override fun newArray(size: Int): Array<UserNotificationAlarm?> {
        return arrayOfNulls(size)
    }
}
