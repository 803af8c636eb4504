/*
 * Rebuilds a Leadgen from a Parcel by reading each field in the order Leadgen.writeToParcel wrote
 * it. Nested parcelables are read through ParcelWebUriUtils, using their own class and class
 * loader.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

class LeadgenCreator: Parcelable.Creator<Leadgen> {
    override fun createFromParcel(parcel: Parcel): Leadgen {
        // Kotlin evaluates named arguments in the order they are written, so these reads run top
        // to bottom and must follow the writer's order. id, primaryCta and customFields are forced
        // with !!, so a parcel holding null for any of them throws NullPointerException here.
        return Leadgen(
            id = parcel.readString()!!,
            sortOrder = parcel.readInt(),
            isPreviewOffer = parcel.readInt() != 0,
            title = parcel.readString(),
            description = parcel.readString(),
            logoUrl = parcel.readString(),
            logoAltText = parcel.readString(),
            imageUrl = parcel.readString(),
            primaryCta = ParcelWebUriUtils.readNullableParcelable(
                parcel, CallToAction::class.java.classLoader, CallToAction::class.java
            )!!,
            policyCta = ParcelWebUriUtils.readNullableParcelable(
                parcel, CallToAction::class.java.classLoader, CallToAction::class.java
            ),
            termsOfUseCta = ParcelWebUriUtils.readNullableParcelable(
                parcel, CallToAction::class.java.classLoader, CallToAction::class.java
            ),
            dataSharing = ParcelWebUriUtils.readNullableParcelable(
                parcel, DataSharing::class.java.classLoader, DataSharing::class.java
            ),
            isAddressRequired = parcel.readInt() != 0,
            consentData = ParcelWebUriUtils.readNullableParcelable(
                parcel, ConsentData::class.java.classLoader, ConsentData::class.java
            ),
            customFields = ParcelWebUriUtils.readArrayList(parcel, CustomField::class.java.classLoader,
                CustomField::class.java
            )!!
        )
    }

    /**
     * Required by Parcelable.Creator for building typed arrays; every slot starts as null.
     */
    override fun newArray(size: Int): Array<Leadgen?> = arrayOfNulls(size)
}
