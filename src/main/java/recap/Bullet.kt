/*
 * Holds one nullable text line, parcelled as a single string that EntryCreator code 0 reads back.
 */
package recap

import android.os.Parcel
import android.os.Parcelable

data class Bullet(
    val text: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bullet> = EntryCreator(0) as Parcelable.Creator<Bullet>
    }
}
