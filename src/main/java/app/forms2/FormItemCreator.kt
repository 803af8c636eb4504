/*
 * Rebuilds a Bounty from a Parcel by reading its fields in a fixed order: id, sortOrder, a preview
 * flag, five optional strings and finally the primary call to action.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

class FormItemCreator : Parcelable.Creator<Bounty> {
    override fun createFromParcel(parcel: Parcel): Bounty = Bounty(
        id = parcel.readString() as String,
        sortOrder = parcel.readInt(),
        isPreviewOffer = parcel.readInt() != 0,
        title = parcel.readString(),
        description = parcel.readString(),
        logoUrl = parcel.readString(),
        logoAltText = parcel.readString(),
        imageUrl = parcel.readString(),
        primaryCta = ParcelWebUriUtils.readNullableParcelable(
            parcel,
            CallToAction::class.java.classLoader,
            CallToAction::class.java
        ) as CallToAction
    )

    override fun newArray(size: Int) = arrayOfNulls<Bounty?>(size)
}
