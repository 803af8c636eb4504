/*
 * Pairs a kind of consent control (checkbox or button) with its consent type strings and the texts
 * shown for it, and makes it parcelable. The companion factories fix the type and the text layout.
 * The Parcel constructor reads fields in the order writeToParcel writes them: type, then the
 * string list, then the texts through the SnapshotItemKt helpers.
 */
package com.zennezo.consent.inappconsent.snapshot

import android.os.Parcel
import android.os.Parcelable
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Generic association of consent types with the corresponding texts
 */
class SnapshotItem(@SnapshotType val type: Int, val consentTypes: List<String>, val texts: List<CharSequence>) :
    Parcelable {

    /**
     * The !! calls throw if a null list was written. writeToParcel only ever writes the two
     * non-null properties.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.createStringArrayList()!!,
        readTexts(parcel)!!
    )

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SnapshotItem

        if (type != other.type) return false
        if (consentTypes != other.consentTypes) return false
        if (texts != other.texts) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + consentTypes.hashCode()
        result = 31 * result + texts.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeStringList(consentTypes)
        writeTexts(dest, texts, flags)
    }

    /**
     * Source-only marker for the int constants below. The factories produce only TYPE_CHECKBOX (0)
     * or TYPE_BUTTON (1), while parsing can yield TYPE_UNKNOWN (-1).
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SnapshotType

    companion object {
        const val TYPE_UNKNOWN = -1
        const val TYPE_CHECKBOX = 0
        const val TYPE_BUTTON = 1

        @JvmField
        val CREATOR: Parcelable.Creator<SnapshotItem> =
            object : Parcelable.Creator<SnapshotItem> {
                override fun createFromParcel(parcel: Parcel): SnapshotItem {
                    return SnapshotItem(parcel)
                }

                override fun newArray(size: Int): Array<SnapshotItem?> {
                    return arrayOfNulls(size)
                }
            }

        fun fromButton(
            consentTypes: List<String>,
            buttonText: CharSequence,
            legalText: CharSequence?
        ): SnapshotItem {
            // Example: a null or "" legal text gives [buttonText], and a legal text "Terms" gives
            // [buttonText, "Terms"].
            val texts = if (legalText.isNullOrEmpty()) {
                listOf(buttonText)
            } else {
                listOf(buttonText, legalText)
            }
            return SnapshotItem(TYPE_BUTTON, consentTypes, texts)
        }

        fun fromCheckbox(consentTypes: List<String>, text: CharSequence): SnapshotItem {
            return SnapshotItem(TYPE_CHECKBOX, consentTypes, listOf(text))
        }
    }

}
