/*
 * Rebuilds a RequiredRule from a Parcel by reading its single optional message string.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

class RequiredCreator : Parcelable.Creator<RequiredRule> {
    override fun createFromParcel(parcel: Parcel): RequiredRule = RequiredRule(
        parcel.readString(),
    )

    override fun newArray(size: Int) = arrayOfNulls<RequiredRule?>(size)
}
