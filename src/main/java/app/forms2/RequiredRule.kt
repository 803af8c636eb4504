/*
 * A validation rule that carries only an optional message, written as one string and read back by
 * RequiredCreator.
 */
package app.forms2

import android.os.Parcel

data class RequiredRule(val message: String?) : FieldType {
    companion object {
        @JvmField
        val CREATOR = RequiredCreator()
    }

    override fun toString() = "Required(message=$message)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
    }

    override fun describeContents() = 0
}
