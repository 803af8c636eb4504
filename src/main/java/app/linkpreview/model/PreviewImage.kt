/*
 * Holds an immutable image entry of a link preview, with pixel size, URL and optional MIME type
 * and alt text, and can be passed in a Parcel. Equality and hash cover all five fields.
 */
package app.linkpreview.model

import android.os.Parcel
import android.os.Parcelable
import app.parcel.RecapParcelCreator

/**
 * Width and height are 0 when the response gave none or an unreadable value.
 */
class PreviewImage(
    val width: Int,
    val height: Int,
    val url: String,
    val mimeType: String?,
    val altText: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreviewImage) return false
        if (url != other.url) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (mimeType != other.mimeType) return false
        if (altText != other.altText) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // Width and height are added as plain ints, and null strings add 0.
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + (altText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Image(url=$url, width=$width, height=$height, mimeType=$mimeType, altText=$altText)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is url, width, height, mimeType, altText, which differs from the
     * constructor's order, and the reading side must follow this one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeString(mimeType)
        dest.writeString(altText)
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<PreviewImage> =
            RecapParcelCreator<PreviewImage>(2)
    }
}
