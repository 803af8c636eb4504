/*
 * Parcelable list of recap entries. writeToParcel writes the list, and CREATOR is an EntryCreator
 * built with 2 and cast to Recap's creator type.
 */
package recap

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class Recap(val entries: List<RecapEntry>) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(entries)
    }

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<Recap?> = EntryCreator(2) as android.os.Parcelable.Creator<Recap?>
    }
}
