/*
 * Represents one selectable option of a dropdown question, parcelled as label, value, sortOrder.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator

data class ChoiceOption(
    val label: String,
    val value: String?,
    val sortOrder: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChoiceOption> = ParcelCreator(25)
    }

    /**
     * Returns only the label, so anything that shows the option through toString displays the
     * label alone.
     */
    override fun toString() = label

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
        dest.writeInt(sortOrder)
    }

    override fun describeContents() = 0
}
