/*
 * A validation rule holding an optional message, a pattern string and Int flags, written to a
 * Parcel in that order for RegexCreator to read back.
 */
package app.forms2

import android.os.Parcel

data class RegexRule(
    val message: String?,
    val value: String,
    val flags: Int
) : FieldType {
    companion object {
        @JvmField
        val CREATOR = RegexCreator()
    }

    override fun toString() = "Regex(message=$message, value=$value, flags=$flags)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
        dest.writeString(value)
        // The pattern flags, not the parcel write flags
        dest.writeInt(this.flags)
    }

    override fun describeContents() = 0
}
