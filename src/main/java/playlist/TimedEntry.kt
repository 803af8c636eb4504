package playlist

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelCreator
import org.json.JSONObject

/**
 * An id with a start and an optional end time (NaN when absent). It travels as one JSON string,
 * the form ParcelCreator (kind 14) parses back.
 */
class TimedEntry(
    @JvmField val id: Int,
    @JvmField val startTime: Double,
    @JvmField val endTime: Double
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val json = JSONObject()
        json.put("id", id)
        json.put("startTime", startTime)
        // JSONObject refuses NaN, so an absent end time is left out and read back as NaN.
        if (!endTime.isNaN()) {
            json.put("endTime", endTime)
        }
        dest.writeString(json.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimedEntry> = ParcelCreator(14)
    }
}
