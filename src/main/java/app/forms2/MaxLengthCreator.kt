/*
 * Rebuilds MaxLength from a Parcel, reading the string and then the int, in the order
 * MaxLength.writeToParcel writes them.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public class MaxLengthCreator : Parcelable.Creator<MaxLength?> {
    override fun createFromParcel(parcel: Parcel): MaxLength? {
        return MaxLength(parcel.readString(), parcel.readInt())
    }

    override fun newArray(size: Int): Array<MaxLength?>? {
        return arrayOfNulls(size)
    }
}
