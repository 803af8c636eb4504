/*
 * Timer state that can travel in a Parcel: realtime stamps of the first and latest start, the
 * total elapsed milliseconds, and a running flag. Long.MIN_VALUE marks a start time not yet
 * recorded.
 */
package app.breastfeeding

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelableCreator

data class TimerInfo(
    @JvmField var firstStartRealtime: Long = Long.MIN_VALUE,
    @JvmField var lastStartRealtime: Long = Long.MIN_VALUE,
    @JvmField var totalElapsedMilliseconds: Long = 0,
    @JvmField var isRunning: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Fields are written in the order they are declared, and the reading creator must use that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeLong(firstStartRealtime)
        writeLong(lastStartRealtime)
        writeLong(totalElapsedMilliseconds)
        writeBoolean(isRunning)
    }

    companion object {
        // Shared creator; variant 6 builds TimerInfo
        @JvmField
        val CREATOR: Parcelable.Creator<TimerInfo> = ParcelableCreator<TimerInfo>(6)
    }
}
