/*
 * A validation rule pairing an optional message with an Int length, rebuilt from a Parcel by
 * MinLengthRuleCreator.
 */
package app.forms2

import android.os.Parcel

data class MinLengthRule(
    val message: String?,
    val value: Int
) : FieldType {
    companion object {
        @JvmField
        val CREATOR = MinLengthRuleCreator()
    }

    override fun toString() = "MinLength(message=$message, value=$value)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        // value is written as an Int, unlike MinValueRule's Long, so the reader must use readInt.
        dest.writeInt(value)
    }

    override fun describeContents() = 0
}
