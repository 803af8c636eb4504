/*
 * Parcelable, mutable model of one stored notification alarm, with setters that reject an
 * unsupported mode or a negative interval. equals and hashCode cover every field except extras.
 * writeToParcel writes the fields in a fixed order that UserNotificationAlarmCreator reads back,
 * and copy gives an independent instance with its own extras bundle.
 */
package app.notification

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.TimeZone

/**
 * type is fixed at construction, while triggerAt stays writable and is reassigned by callers such
 * as the symptoms command.
 */
class UserNotificationAlarm(triggerAt: Long, type: Int) : Parcelable {
    @JvmField
    var triggerAt: Long = triggerAt
    @JvmField
    val type: Int = type
    var createdAt: Long = -1
    var mode: Int = 0
        set(mode) {
            // Only 0 and 1 are accepted; any other value throws IllegalArgumentException, and this
            // also applies while unparceling.
            if (mode != 0 && mode != 1) {
                throw IllegalArgumentException(
                    "Unsupported mode:$mode"
                )
            }
            field = mode
        }
    var lastTriggerAt: Long = Long.MIN_VALUE
    /**
     * Taken from the device default zone when the object is built; copy and the parcel carry the
     * stored id rather than reading the default again.
     */
    var timeZoneId: String = TimeZone.getDefault().id
    var priority: Int = 0
    var intervalMillis: Long = 0L
        set(intervalMillis) {
            // Zero is allowed; only negative values throw.
            if (intervalMillis < 0) {
                throw IllegalArgumentException(
                    "Interval must be positive but was: $intervalMillis"
                )
            }
            field = intervalMillis
        }
    var lastSentAt: Long = Long.MIN_VALUE
    @JvmField
    var enabled: Boolean = true
    @JvmField
    var extras: Bundle? = null

    override fun hashCode(): Int {
        var result = triggerAt.hashCode()
        result = 31 * result + type
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + mode
        result = 31 * result + lastTriggerAt.hashCode()
        result = 31 * result + timeZoneId.hashCode()
        result = 31 * result + priority
        result = 31 * result + intervalMillis.hashCode()
        result = 31 * result + lastSentAt.hashCode()
        result = 31 * result + enabled.hashCode()
        return result
    }

    /**
     * extras are left out of both equals and hashCode, so alarms with different bundles can still
     * be equal; scheduleNotifications uses this equality to decide whether a normalized alarm is
     * unchanged.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as UserNotificationAlarm
        if (triggerAt != other.triggerAt) return false
        if (type != other.type) return false
        if (createdAt != other.createdAt) return false
        if (mode != other.mode) return false
        if (lastTriggerAt != other.lastTriggerAt) return false
        if (timeZoneId != other.timeZoneId) return false
        if (priority != other.priority) return false
        if (intervalMillis != other.intervalMillis) return false
        if (lastSentAt != other.lastSentAt) return false
        if (enabled != other.enabled) return false
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(triggerAt)
        dest.writeInt(type)
        dest.writeLong(createdAt)
        dest.writeInt(mode)
        dest.writeLong(lastTriggerAt)
        dest.writeString(timeZoneId)
        dest.writeInt(priority)
        dest.writeLong(intervalMillis)
        dest.writeLong(lastSentAt)
        // Parcel.writeBoolean stores an int, which the creator reads back with readInt.
        dest.writeBoolean(enabled)
        dest.writeBundle(extras)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * mode and intervalMillis go through their setters, which accept them because the source
     * already holds valid values. extras gets a new Bundle with the same entries, so adding or
     * removing keys on the copy leaves the original's bundle unchanged.
     */
    fun copy(): UserNotificationAlarm {
        val decorated = UserNotificationAlarm(triggerAt, type)
        decorated.createdAt = createdAt
        decorated.mode = mode
        decorated.lastTriggerAt = lastTriggerAt
        decorated.timeZoneId = timeZoneId
        decorated.priority = priority
        decorated.intervalMillis = intervalMillis
        decorated.lastSentAt = lastSentAt
        decorated.enabled = enabled
        decorated.extras = if (extras != null) Bundle(extras) else null
        return decorated
    }

    companion object {
        @JvmField
        val CREATOR = UserNotificationAlarmCreator()
    }
}
