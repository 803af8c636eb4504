package recap

import android.os.Parcel
import android.os.Parcelable

/**
 * The images of a recap card and how they are laid out: 1 one full image, 2 one or two images
 * side by side.
 */
data class MediaGroup(
    val layoutType: Int,
    val items: List<Media>
) : Parcelable {

    // Same order as EntryCreator reads: layout type, then the items.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(layoutType)
        dest.writeList(items)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaGroup> = EntryCreator(10) as Parcelable.Creator<MediaGroup>
    }
}
