/*
 * Carries one skin tone's id, color and optional thumbnail URL between components as a Parcelable.
 * `writeToParcel` writes the three strings in declaration order, and the CREATOR rebuilds items
 * from that stream.
 */
package app.skintone.picker

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.ParcelableCreator

data class SkinToneItem(
    val id: String,
    val color: String,
    val thumbnailUrl: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "SkinTonesItem(id=$id, color=$color, thumbnailUrl=$thumbnailUrl)"
    }

    /**
     * The write order id, color, thumbnailUrl must match the order in which CREATOR reads, or the
     * fields shift. A null thumbnailUrl is written as a null string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(color)
        dest.writeString(thumbnailUrl)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SkinToneItem> = ParcelableCreator(1)
    }
}
