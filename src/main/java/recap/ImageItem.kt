package recap

import android.os.Parcel
import android.os.Parcelable

/**
 * An image loaded from its URL.
 */
data class ImageItem(
    val url: String,
    val scaleType: Int
) : Media {
    override val type: Int
        get() = 1

    // Same order as EntryCreator reads: url, then scale type.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(scaleType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageItem> = EntryCreator(8) as Parcelable.Creator<ImageItem>
    }
}
