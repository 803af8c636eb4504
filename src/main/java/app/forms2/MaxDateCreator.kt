package app.forms2

import android.os.Parcel
import android.os.Parcelable

class MaxDateCreator : Parcelable.Creator<MaxDate> {
    /**
     * Reads the info string before the three ints, the order MaxDate.writeToParcel writes.
     */
    override fun createFromParcel(parcel: Parcel): MaxDate {
        val maximumDateInfo = parcel.readString()
        val year = parcel.readInt()
        val month = parcel.readInt()
        val dayOfMonth = parcel.readInt()

        return MaxDate(maximumDateInfo, year, month, dayOfMonth)
    }

    override fun newArray(size: Int): Array<MaxDate?> {
        return arrayOfNulls(size)
    }
}
