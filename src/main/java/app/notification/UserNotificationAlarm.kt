package app.notification

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import java.util.TimeZone

/**
 * Notification alarm row. New instances start with created -1, mode 0, last trigger and last sent
 * at Long.MIN_VALUE, and enabled true.
 */
class UserNotificationAlarm(triggerAt: Long, type: Int) : Parcelable {
    private var mTriggerAt: Long
    private val mType: Int
    private var mCreatedAt: Long
    private var mMode: Int
    private var mLastTriggerAt: Long
    private var mPriority: Int
    private var mIntervalMillis: Long
    private var mLastSentAt: Long
    private var mTimeZoneId: String
    private var mEnabled: Boolean
    private var mExtras: Bundle? = null

    init {
        mTriggerAt = triggerAt
        mType = type
        mCreatedAt = -1
        mMode = 0
        mLastTriggerAt = Long.MIN_VALUE
        // The zone is captured at construction, so a later device zone change does not alter it.
        mTimeZoneId = TimeZone.getDefault().id
        mPriority = 0
        mIntervalMillis = 0L
        mLastSentAt = Long.MIN_VALUE
        mEnabled = true
    }

    fun getTriggerAt(): Long {
        return mTriggerAt
    }

    fun setTriggerAt(nextAlarmTime: Long) {
        mTriggerAt = nextAlarmTime
    }

    fun getType(): Int {
        return mType
    }

    fun getCreatedAt(): Long {
        return mCreatedAt
    }

    fun setCreatedAt(createdAt: Long) {
        mCreatedAt = createdAt
    }

    fun getMode(): Int {
        return mMode
    }

    fun setMode(mode: Int) {
        // Only modes 0 and 1 are accepted.
        if (mode != 0 && mode != 1) {
            throw IllegalArgumentException(
                "Unsupported mode:$mode"
            )
        }
        mMode = mode
    }

    fun getLastTriggerAt(): Long {
        return mLastTriggerAt
    }

    fun setLastTriggerAt(lastTriggerAt: Long) {
        mLastTriggerAt = lastTriggerAt
    }

    fun getTimeZoneId(): String {
        return mTimeZoneId
    }

    fun setTimeZoneId(timeZoneId: String) {
        mTimeZoneId = timeZoneId
    }

    fun getPriority(): Int {
        return mPriority
    }

    fun setPriority(priority: Int) {
        mPriority = priority
    }

    fun getIntervalMillis(): Long {
        return mIntervalMillis
    }

    fun setIntervalMillis(intervalMillis: Long) {
        // Zero is accepted; only negative values throw.
        if (intervalMillis < 0) {
            throw IllegalArgumentException(
                "Interval must be positive but was: $intervalMillis"
            )
        }
        mIntervalMillis = intervalMillis
    }

    fun getLastSentAt(): Long {
        return mLastSentAt
    }

    fun setLastSentAt(lastSentAt: Long) {
        mLastSentAt = lastSentAt
    }

    fun isEnabled(): Boolean {
        return mEnabled
    }

    fun setEnabled(enabled: Boolean) {
        mEnabled = enabled
    }

    fun getExtras(): Bundle? {
        return mExtras
    }

    fun setExtras(extras: Bundle?) {
        mExtras = extras
    }

    /**
     * Extras take no part in hashCode or equals. Two alarms that differ only in extras compare
     * equal, and scheduleNotifications then treats them as unchanged.
     */
    override fun hashCode(): Int {
        var result = mTriggerAt.hashCode()
        result = 31 * result + mType
        result = 31 * result + mCreatedAt.hashCode()
        result = 31 * result + mMode
        result = 31 * result + mLastTriggerAt.hashCode()
        result = 31 * result + mTimeZoneId.hashCode()
        result = 31 * result + mPriority
        result = 31 * result + mIntervalMillis.hashCode()
        result = 31 * result + mLastSentAt.hashCode()
        result = 31 * result + mEnabled.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as UserNotificationAlarm
        if (mTriggerAt != other.mTriggerAt) return false
        if (mType != other.mType) return false
        if (mCreatedAt != other.mCreatedAt) return false
        if (mMode != other.mMode) return false
        if (mLastTriggerAt != other.mLastTriggerAt) return false
        if (mTimeZoneId != other.mTimeZoneId) return false
        if (mPriority != other.mPriority) return false
        if (mIntervalMillis != other.mIntervalMillis) return false
        if (mLastSentAt != other.mLastSentAt) return false
        if (mEnabled != other.mEnabled) return false
        return true
    }

    /**
     * The field order must match UserNotificationAlarmCreator.createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(mTriggerAt)
        dest.writeInt(mType)
        dest.writeLong(mCreatedAt)
        dest.writeLong(mLastTriggerAt)
        dest.writeString(mTimeZoneId)
        dest.writeInt(mPriority)
        dest.writeLong(mIntervalMillis)
        dest.writeLong(mLastSentAt)
        dest.writeBoolean(mEnabled)
        dest.writeBundle(mExtras)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Extras get a new Bundle with the same mappings. Adding or removing keys on the copy leaves
     * the original alone, but the values themselves are shared.
     */
    fun copy(): UserNotificationAlarm {
        val decorated = UserNotificationAlarm(mTriggerAt, mType)
        decorated.mCreatedAt = mCreatedAt
        decorated.setMode(mMode)
        decorated.mLastTriggerAt = mLastTriggerAt
        decorated.mTimeZoneId = mTimeZoneId
        decorated.mPriority = mPriority
        decorated.setIntervalMillis(mIntervalMillis)
        decorated.mLastSentAt = mLastSentAt
        decorated.mEnabled = mEnabled
        decorated.mExtras = if (mExtras != null) Bundle(mExtras) else null
        return decorated
    }

    companion object {
        @JvmField
        val CREATOR = UserNotificationAlarmCreator()
    }
}
