/*
 * Rebuilds a RegexRule from a Parcel: optional message, pattern text, then the Int pattern flags.
 * The pattern is cast to String, so a null there throws.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

class RegexCreator : Parcelable.Creator<RegexRule> {
    override fun createFromParcel(parcel: Parcel): RegexRule = RegexRule(
        parcel.readString(),
        parcel.readString() as String,
        parcel.readInt()
    )

    override fun newArray(size: Int) = arrayOfNulls<RegexRule?>(size)
}
