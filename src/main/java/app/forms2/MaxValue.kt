/*
 * Carries a Long limit with an optional message as a Parcelable FieldType; the value is written
 * with writeLong, so any reader must use readLong.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public data class MaxValue(
    val message: String?,
    val value: Long
) : Parcelable, FieldType {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeLong(value)
    }

    public companion object {
        @JvmField
        public val CREATOR: MaxValueCreator = MaxValueCreator()
    }
}
