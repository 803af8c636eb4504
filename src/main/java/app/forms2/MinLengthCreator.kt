/*
 * Rebuilds a MinValueRule from a Parcel, reading the optional message and then the Long limit in
 * the order MinValueRule writes them.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

class MinLengthCreator : Parcelable.Creator<MinValueRule> {
    override fun createFromParcel(parcel: Parcel): MinValueRule = MinValueRule(
        parcel.readString(),
        parcel.readLong()
    )

    override fun newArray(size: Int) = arrayOfNulls<MinValueRule?>(size)
}
