/*
 * Pairs a required label with an optional link. Both are parcelled as strings that EntryCreator
 * code 1 reads back.
 */
package recap

import android.os.Parcel
import android.os.Parcelable

data class CallToAction(
    val text: String,
    val link: String?
) : Parcelable {
    /**
     * text goes first, and the reader asserts it non-null with !!.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(link)
    }
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallToAction> = EntryCreator(1) as Parcelable.Creator<CallToAction>
    }
}
