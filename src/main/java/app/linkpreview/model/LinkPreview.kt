/*
 * Holds an immutable link preview that can be passed in a Parcel: site, title and page URL are
 * required, while description and image are optional. Equality and hash cover all five fields, so
 * previews with the same content compare equal.
 */
package app.linkpreview.model

import android.os.Parcel
import android.os.Parcelable
import app.parcel.RecapParcelCreator
import com.zennezo.utils.ParcelWebUriUtils

class LinkPreview(
    val site: String,
    val title: String,
    val url: String,
    val description: String?,
    val image: PreviewImage?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinkPreview) return false
        if (site != other.site) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (description != other.description) return false
        if (image != other.image) return false
        return true
    }

    /**
     * Uses the usual 31-multiplier hash, where a null description or image contributes 0, matching
     * equals.
     */
    override fun hashCode(): Int {
        var result = site.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Preview(site='$site', title='$title', url='$url', description=$description, image=$image)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the order site, title, url, description, image, and the reading side
     * must consume them in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(site)
        dest.writeString(title)
        dest.writeString(url)
        dest.writeString(description)
        // The image may be null, so it goes through the nullable helper rather than a direct
        // write.
        ParcelWebUriUtils.writeNullableParcelable(dest, image, flags)
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LinkPreview> =
            RecapParcelCreator<LinkPreview>(3)
    }
}
