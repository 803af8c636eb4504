/*
 * Rebuilds MinLengthRule by passing a nullable string and then an int from the Parcel to its
 * constructor, and makes null-filled arrays of the requested size.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable

public class MinLengthRuleCreator : Parcelable.Creator<MinLengthRule?> {
    public override fun createFromParcel(parcel: Parcel): MinLengthRule? {
        return MinLengthRule(parcel.readString(), parcel.readInt())
    }

    public override fun newArray(size: Int): Array<MinLengthRule?> {
        return arrayOfNulls(size)
    }
}
