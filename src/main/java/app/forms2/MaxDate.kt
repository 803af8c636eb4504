/*
 * Carries a date limit, split into year, month and day fields, plus an optional message, as a
 * Parcelable FieldType.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public data class MaxDate(
    val message: String?,
    val year: Int,
    val month: Int,
    val dayOfMonth: Int
) : Parcelable, FieldType {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The creator must read these four values back in this same order.
        dest.writeString(message)
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(dayOfMonth)
    }

    public companion object {
        @JvmField
        public val CREATOR: MaxDateCreator = MaxDateCreator()
    }
}
