/*
 * Leadgen is an Offer that has Bounty's display fields plus optional calls to action, data-sharing
 * and consent sections, an address flag and custom fields. writeToParcel lays these out in the
 * exact order LeadgenCreator reads them back, so the two must change together. Two lazy flags are
 * derived from the instance on first use and are not parcelled.
 */
package app.forms2

import android.os.Parcel
import app.offers.NameFieldPresenceCheck
import com.zennezo.utils.ParcelWebUriUtils

data class Leadgen(
    override val id: String,
    override val sortOrder: Int,
    val isPreviewOffer: Boolean,

    override val title: String?,
    override val description: String?,

    override val logoUrl: String?,
    override val logoAltText: String?,
    override val imageUrl: String?,
    override val primaryCta: CallToAction,
    val policyCta: CallToAction?,
    val termsOfUseCta: CallToAction?,
    val dataSharing: DataSharing?,

    val isAddressRequired: Boolean,
    val consentData: ConsentData?,
    val customFields: List<CustomField>,
) : Offer {
    override fun describeContents(): Int = 0

    /**
     * Nullable parcelables go through ParcelWebUriUtils.writeNullableParcelable. primaryCta is
     * non-null but uses the same helper, and LeadgenCreator matches this with
     * readNullableParcelable followed by !!.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(sortOrder)
        // writeBoolean stores an int, which is why LeadgenCreator reads each flag back with
        // readInt() != 0.
        dest.writeBoolean(isPreviewOffer)
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(logoUrl)
        dest.writeString(logoAltText)
        dest.writeString(imageUrl)
        ParcelWebUriUtils.writeNullableParcelable(dest, primaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, policyCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, termsOfUseCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, dataSharing, flags)
        dest.writeBoolean(isAddressRequired)
        ParcelWebUriUtils.writeNullableParcelable(dest, consentData, flags)
        dest.writeList(customFields)
    }

    /**
     * It is declared in the class body, so it is outside the data class equals, hashCode and copy,
     * and it is not written to the parcel. lazy computes the value once on first access and is
     * synchronized by default.
     */
    @Suppress("UNCHECKED_CAST")
    val hasFirstNameField: Lazy<Boolean> = lazy(NameFieldPresenceCheck(this, 1) as () -> Boolean)

    @Suppress("UNCHECKED_CAST")
    val hasLastNameField: Lazy<Boolean> = lazy(NameFieldPresenceCheck(this, 2) as () -> Boolean)

    companion object {
        @JvmField
        val CREATOR = LeadgenCreator()
    }
}
