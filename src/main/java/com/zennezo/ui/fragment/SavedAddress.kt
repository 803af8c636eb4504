package com.zennezo.ui.fragment

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.ParcelCreator

/**
 * An address kept aside: a picked place (line1 to label) or, for PostalAddressCaptureFragment, the
 * user's address fields as they were before a submit overwrote them (zipCode to stateOfResidence),
 * so skipping can put them back. The place fields travel first, in the order ParcelCreator (kind 10)
 * reads them, then the snapshot fields.
 */
class SavedAddress : Parcelable {
    @JvmField var line1: String? = null
    @JvmField var line2: String? = null
    @JvmField var city: String? = null
    @JvmField var state: String? = null
    @JvmField var postalCode: String? = null
    @JvmField var country: String? = null
    @JvmField var latitude: String? = null
    @JvmField var longitude: String? = null
    @JvmField var placeId: String? = null
    @JvmField var type: Int = 0
    @JvmField var label: String? = null

    @JvmField var zipCode: String? = null
    @JvmField var firstName: String? = null
    @JvmField var lastName: String? = null
    @JvmField var street: String? = null
    @JvmField var unit: String? = null
    @JvmField var addressStatus: Int = 0
    @JvmField var stateOfResidence: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(line1)
        dest.writeString(line2)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(postalCode)
        dest.writeString(country)
        dest.writeString(latitude)
        dest.writeString(longitude)
        dest.writeString(placeId)
        dest.writeInt(type)
        dest.writeString(label)
        dest.writeString(zipCode)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(street)
        dest.writeString(unit)
        dest.writeInt(addressStatus)
        dest.writeString(stateOfResidence)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SavedAddress> = ParcelCreator(10)
    }
}
