/*
 * A validation rule pairing an optional message with a Long limit; its CREATOR is a
 * MinLengthCreator instance, which reads the message and then the Long.
 */
package app.forms2

import android.os.Parcel

data class MinValueRule(
    val message: String?,
    val value: Long
) : FieldType {
    companion object {
        @JvmField
        val CREATOR = MinLengthCreator()
    }

    override fun toString() = "MinValue(message=$message, value=$value)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeLong(value)
    }

    override fun describeContents() = 0
}
