package com.zennezo.consent.inappconsent

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Represents a button configuration.
 */
data class ButtonItem(
    /** Unique button ID.*/
    val id: String,
    /** The text label displayed on the button. */
    val text: CharSequence,
    /** The list of the consent IDs related to this button. */
    val consentTypes: List<String>
) : Parcelable {

    /**
     * Reads fields in exactly the order [writeToParcel] writes them. Changing one side without the
     * other misreads the parcel. A null id or consent list throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Goes through TextUtils so the CharSequence, including its spans, survives the parcel.
        TextUtils.writeToParcel(text, dest, flags)
        dest.writeStringList(consentTypes)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonItem> = object : Parcelable.Creator<ButtonItem> {
            override fun createFromParcel(parcel: Parcel): ButtonItem {
                return ButtonItem(parcel)
            }

            override fun newArray(size: Int): Array<ButtonItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
