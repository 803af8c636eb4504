/*
 * Holds optional text and a list of strings, and parcels them in that order.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator
import java.util.AbstractList

data class DataSharing(
    val text: String?,
    val items: AbstractList<String>,
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * A reader must take a nullable string and then a string list, matching this layout.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeStringList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataSharing> = ParcelCreator(27)
    }
}
