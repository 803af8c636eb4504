/*
 * Represents media that points at an app resource id with a scale type, as a Media whose type is
 * always 3. It is parcelled as two ints, which EntryCreator code 7 reads back in the same order.
 */
package recap

import android.os.Parcel
import android.os.Parcelable

data class AppResource(
    val resId: Int,
    val scaleType: Int
) : Media {
    override val type: Int
        get() = 3

    /**
     * The write order, resId then scaleType, must match what EntryCreator code 7 reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resId)
        dest.writeInt(scaleType)
    }
    override fun describeContents() = 0

    override fun toString(): String {
        return "AppResource(resId=$resId, scaleType=$scaleType, type=$type)"
    }

    /**
     * Adds the constant type to the hash, so it can differ from the data class default that would
     * use only constructor properties.
     */
    override fun hashCode(): Int {
        var result = resId.hashCode()
        result = 31 * result + scaleType.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppResource> = EntryCreator(7) as Parcelable.Creator<AppResource>
    }
}
