/*
 * Carries an integer limit and an optional message as a Parcelable FieldType, writing the message
 * first and then the value.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public data class MaxLength(
    val message: String?,
    val value: Int
) : Parcelable, FieldType {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeInt(value)
    }

    public companion object {
        @JvmField
        public val CREATOR: MaxLengthCreator = MaxLengthCreator()
    }
}
