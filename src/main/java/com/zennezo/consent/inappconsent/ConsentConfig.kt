/*
 * Carries the consent preferences form (its checkboxes, submit button and optional legal copy)
 * across a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so any added or reordered field must change in both.
 */
package com.zennezo.consent.inappconsent

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

/**
 * Consent preferences configuration.
 */
data class ConsentConfig(
    /** List of checkboxes that are shown in the preferences form. */
    val checkboxes: List<CheckboxItem>,
    /** Button configuration. */
    val submitButton: ButtonItem,
    /** The legal copy of the preferences form. */
    val legalText: CharSequence?
) : Parcelable {
    /**
     * Throws NullPointerException if the checkbox list or button reads back as null; only
     * legalText may be absent.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CheckboxItem.CREATOR)!!,
        parcel.readParcelable(ButtonItem::class.java.classLoader)!!,
        TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(checkboxes)
        // writeParcelable records the class name, so the reader passes ButtonItem's class loader
        // to resolve it.
        dest.writeParcelable(submitButton, flags)
        TextUtils.writeToParcel(legalText, dest, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ConsentConfig> = object : Parcelable.Creator<ConsentConfig> {
            override fun createFromParcel(parcel: Parcel): ConsentConfig {
                return ConsentConfig(parcel)
            }

            override fun newArray(size: Int): Array<ConsentConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
