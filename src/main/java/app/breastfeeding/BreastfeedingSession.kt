/*
 * Holds one breastfeeding session: the user and child ids, start and end times, a guid, an
 * optional note, a side-switch count and a timer for each side. Its fields are written to a Parcel
 * in a fixed order, and CREATOR rebuilds sessions from that parcel.
 */
package app.breastfeeding

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelCreator
import com.zennezo.utils.ParcelWebUriUtils

/**
 * Only createdDate, endDate, note and sideSwitchesCount can be changed after construction. The
 * ids, guid and both timers stay fixed.
 */
data class BreastfeedingSession(
    @JvmField val userLocalId: Long,
    @JvmField val childLocalId: Long,
    @JvmField var createdDate: Long,
    @JvmField var endDate: Long,
    @JvmField val guid: String,
    @JvmField var note: String?,
    @JvmField var sideSwitchesCount: Int,
    @JvmField val leftTimer: TimerInfo,
    @JvmField val rightTimer: TimerInfo
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "BreastfeedingTimerActivity(userLocalId=$userLocalId, childLocalId=$childLocalId" +
                ", createdDate=$createdDate, endDate=$endDate, guid=$guid, note=$note" +
                ", sideSwitchesCount=$sideSwitchesCount, leftTimer=$leftTimer, rightTimer=$rightTimer)"
    }

    /**
     * Whatever reads this parcel must read the fields in this exact order. That means four longs,
     * then guid and note, then the switch count, then the left and right timers.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userLocalId)
        parcel.writeLong(childLocalId)
        parcel.writeLong(createdDate)
        parcel.writeLong(endDate)
        parcel.writeString(guid)
        parcel.writeString(note)
        parcel.writeInt(sideSwitchesCount)

        // The timers are written through the nullable-parcelable helper, so the reading side must
        // use the matching helper for both.
        ParcelWebUriUtils.writeNullableParcelable(parcel, leftTimer, flags)
        ParcelWebUriUtils.writeNullableParcelable(parcel, rightTimer, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BreastfeedingSession> =
            ParcelCreator<BreastfeedingSession>(5)
    }
}
