/*
 * Rebuilds a SuccessResult from a parcel without reading anything, because that type writes no
 * data.
 */
package consent.hardstop

import android.os.Parcel
import android.os.Parcelable

class ResultCreator : Parcelable.Creator<SuccessResult> {
    override fun createFromParcel(parcel: Parcel) = SuccessResult()

    override fun newArray(size: Int) = arrayOfNulls<SuccessResult>(size)
}
