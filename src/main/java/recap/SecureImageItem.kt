package recap

import android.os.Parcel
import android.os.Parcelable

/**
 * An image kept behind the media service, loaded by its id under AppConstants.MEDIA_BASE_URI.
 */
data class SecureImageItem(
    val secureImageId: String,
    val provider: String,
    val scaleType: Int
) : Media {
    override val type: Int
        get() = 2

    // Same order as EntryCreator reads: id, provider, then scale type.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(secureImageId)
        dest.writeString(provider)
        dest.writeInt(scaleType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SecureImageItem> = EntryCreator(9) as Parcelable.Creator<SecureImageItem>
    }
}
