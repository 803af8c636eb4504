package app.forms2

import android.os.Parcel
import android.os.Parcelable

class PageCursorCreator : Parcelable.Creator<MaxDate> {
    /**
     * Reads the info string before the three ints, even though the constructor takes that string
     * last.
     */
    override fun createFromParcel(parcel: Parcel): MaxDate {
        val maximumDateInfo = parcel.readString()
        val year = parcel.readInt()
        val month = parcel.readInt()
        val dayOfMonth = parcel.readInt()

        return MaxDate(year, month, dayOfMonth, maximumDateInfo)
    }

    override fun newArray(size: Int): Array<MaxDate?> {
        return arrayOfNulls(size)
    }
}
