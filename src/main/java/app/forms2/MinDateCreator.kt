/*
 * Rebuilds MinDate from a Parcel; Kotlin evaluates arguments left to right, so the three readInt
 * calls land in year, month and dayOfMonth as written.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public class MinDateCreator : Parcelable.Creator<MinDate?> {
    override fun createFromParcel(parcel: Parcel): MinDate? {
        return MinDate(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
        )
    }

    override fun newArray(size: Int): Array<MinDate?>? {
        return arrayOfNulls(size)
    }
}
