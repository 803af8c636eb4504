/*
 * Rebuilds MaxValue from a Parcel; readLong matches the writeLong in MaxValue, and a null message
 * comes back as null.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public class MaxValueCreator : Parcelable.Creator<MaxValue?> {
    override fun createFromParcel(parcel: Parcel): MaxValue? {
        return MaxValue(parcel.readString(), parcel.readLong())
    }

    override fun newArray(size: Int): Array<MaxValue?>? {
        return arrayOfNulls(size)
    }
}
