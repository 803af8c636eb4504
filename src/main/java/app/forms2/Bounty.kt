/*
 * Bounty is an Offer that writes its display fields and primary call to action into a Parcel. Its
 * CREATOR field supplies the reader that rebuilds it.
 */
package app.forms2

import android.os.Parcel
import com.zennezo.utils.ParcelWebUriUtils

data class Bounty(
    override val id: String,
    override val sortOrder: Int,
    val isPreviewOffer: Boolean,

    override val title: String?,
    override val description: String?,

    override val logoUrl: String?,
    override val logoAltText: String?,
    override val imageUrl: String?,
    override val primaryCta: CallToAction,
) : Offer {
    override fun describeContents(): Int = 0

    /**
     * Fields go out in a fixed order: id, sortOrder, the preview flag, five strings, then
     * primaryCta. Any reader must consume them in that same order, or every later field is
     * misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        dest.writeBoolean(isPreviewOffer)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(logoUrl)
        dest.writeString(logoAltText)
        dest.writeString(imageUrl)
        ParcelWebUriUtils.writeNullableParcelable(dest, primaryCta, flags)
    }

    companion object {
        @JvmField
        val CREATOR = FormItemCreator()
    }
}
