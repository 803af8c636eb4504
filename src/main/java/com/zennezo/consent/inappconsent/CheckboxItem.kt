package com.zennezo.consent.inappconsent

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.os.ParcelCompat

/**
 * Consent item configuration that is displayed in the consent preferences form
 * as a checkbox.
 */
data class CheckboxItem(
    /** Unique item ID.*/
    val id: String,
    /** The label text. */
    val text: CharSequence,
    /**
     * The list of the consent IDs related to the checked state of the checkbox.
     */
    val consentTypesChecked: List<String>,
    /**
     * The list of the consent IDs related to the unchecked state of the checkbox.
     */
    val consentTypesNotChecked: List<String>,
    /** Whether the checkbox is required. */
    val isRequired: Boolean,
    /** The initial state of the checkbox. */
    val isChecked: Boolean,
    /** Order number in which the checkbox must be displayed in the preferences form. */
    val sortOrder: Int = 0
) : Parcelable {

    /**
     * Reads fields in exactly the order [writeToParcel] writes them. The two lists and the two
     * booleans are the same type, so swapping either pair reads without error but silently swaps
     * checked with unchecked, or required with initial state.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
        parcel.createStringArrayList()!!,
        parcel.createStringArrayList()!!,
        ParcelCompat.readBoolean(parcel),
        ParcelCompat.readBoolean(parcel),
        parcel.readInt()
    )

    /**
     * [sortOrder] is always written, so a parcelled item keeps its order, including the default 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        TextUtils.writeToParcel(text, dest, flags)
        dest.writeStringList(consentTypesChecked)
        dest.writeStringList(consentTypesNotChecked)
        // ParcelCompat is used for the booleans so that reads and writes use the same encoding on
        // every API level.
        ParcelCompat.writeBoolean(dest, isRequired)
        ParcelCompat.writeBoolean(dest, isChecked)
        dest.writeInt(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CheckboxItem> = object : Parcelable.Creator<CheckboxItem> {
            override fun createFromParcel(parcel: Parcel): CheckboxItem {
                return CheckboxItem(parcel)
            }

            override fun newArray(size: Int): Array<CheckboxItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
