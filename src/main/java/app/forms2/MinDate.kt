/*
 * Carries a lower date limit as year, month and day plus an optional message, as a Parcelable
 * FieldType.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public data class MinDate(
    val message: String?,
    val year: Int,
    val month: Int,
    val dayOfMonth: Int
) : Parcelable, FieldType {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // MinDateCreator reads these values back in this exact order.
        dest.writeString(message)
        dest.writeInt(year)
        dest.writeInt(month)
        dest.writeInt(dayOfMonth)
    }

    public companion object {
        @JvmField
        public val CREATOR: MinDateCreator = MinDateCreator()
    }
}
