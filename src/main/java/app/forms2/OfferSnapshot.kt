/*
 * Records one offer's answers at a point in time: consent text, custom-field and consent
 * selections, and the first and last names. writeToParcel writes the fields in a fixed order, and
 * the shared creator must read them back in the same order. equals and hashCode are written by
 * hand over all seven fields. Adding a field therefore means updating both of them as well as the
 * parcel layout.
 */
package app.forms2

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.ui.feeding.TypedParcelableCreator

/**
 * The "in" projection on customFieldSelections accepts any list that takes Selection2?,
 * but its elements read back as Any?.
 */
data class OfferSnapshot(
    val offerId: String,
    val timestampMs: Long,
    val consentText: String?,
    val customFieldSelections: List<Selection2>,
    val consentSelections: List<Selection2>,
    val firstName: String?,
    val lastName: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(offerId)
        dest.writeLong(timestampMs)
        dest.writeString(consentText)
        // writeList stores each element together with its type through writeValue, so the
        // Selection2 items can be rebuilt from the parcel given a class loader.
        @Suppress("UNCHECKED_CAST")
        dest.writeList(customFieldSelections as MutableList<Any?>)
        dest.writeList(consentSelections)
        dest.writeString(firstName)
        dest.writeString(lastName)
    }

    // Equal only to instances of exactly this class
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OfferSnapshot
        return timestampMs == other.timestampMs && offerId == other.offerId && firstName == other.firstName &&
            lastName == other.lastName && consentText == other.consentText &&
            customFieldSelections == other.customFieldSelections && consentSelections == other.consentSelections
    }

    /**
     * Starts from timestampMs and folds in each field as 31 * result + hash, with 0 for a null
     * string. For example, timestampMs 5 and offerId "a" give 31 * 5 + 97 = 252 before the names
     * are added.
     */
    override fun hashCode(): Int {
        var result = timestampMs.hashCode()
        result = 31 * result + offerId.hashCode()
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + (consentText?.hashCode() ?: 0)
        result = 31 * result + customFieldSelections.hashCode()
        result = 31 * result + consentSelections.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferSnapshot> = TypedParcelableCreator(28)
    }
}
