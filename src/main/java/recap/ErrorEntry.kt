/*
 * Represents a recap card shown on failure, with template code 1 and tracking topic "error" fixed.
 * It is parcelled field by field in the order EntryCreator code 3 reads back. equals and hashCode
 * are written by hand over every field, including the two constants.
 */
package recap

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.utils.ParcelWebUriUtils

/**
 * Error pregnancy recap entry.
 */
class ErrorEntry(
    override val cardId: String,
    override val sortOrder: Int,
    val headline: String?,
    val description: String?,
    val secondaryCta: CallToAction?,
    val primaryCta: CallToAction?,
    val medias: MediaGroup?
) : RecapEntry {
    /**
     * Fixed template code that marks this entry kind. It enters hashCode and equals, but it is not
     * parcelled.
     */
    override val template: Int
        get() = 1
    /**
     * Constant, so it is never null even though the interface property may be nullable elsewhere.
     */
    override val trackingTopic: String
        get() = "error"

    /**
     * Nullable parcelables are written through the helper so that EntryCreator code 3 can read
     * them back with the matching readNullableParcelable calls in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardId)
        dest.writeInt(sortOrder)
        dest.writeString(headline)
        dest.writeString(description)
        ParcelWebUriUtils.writeNullableParcelable(dest, secondaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, primaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, medias, flags)
    }
    override fun describeContents() = 0

    override fun toString(): String {
        return "Error(cardId=$cardId, sortOrder=$sortOrder, " +
                "template=$template, trackingTopic=$trackingTopic, " +
                "headline=$headline, description=$description, " +
                "secondaryCta=$secondaryCta, primaryCta=$primaryCta, medias=$medias)"
    }

    /**
     * Nullable fields use Kotlin's Any?.hashCode(), which gives 0 for null, so entries with
     * missing fields still hash without throwing.
     */
    override fun hashCode(): Int {
        var result = sortOrder
        result = 31 * result + template
        result = 31 * result + cardId.hashCode()
        result = 31 * result + trackingTopic.hashCode()
        result = 31 * result + headline.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + secondaryCta.hashCode()
        result = 31 * result + primaryCta.hashCode()
        result = 31 * result + medias.hashCode()
        return result
    }

    /**
     * The exact class check means an instance of any subclass never equals an ErrorEntry. This
     * keeps equals symmetric.
     */
    override fun equals(otherObject: Any?): Boolean {
        if (this === otherObject) return true
        if (otherObject == null || ErrorEntry::class.java != otherObject.javaClass) return false
        val other = otherObject as ErrorEntry
        return sortOrder == other.sortOrder &&
                cardId == other.cardId &&
                template == other.template &&
                trackingTopic == other.trackingTopic &&
                headline == other.headline &&
                description == other.description &&
                secondaryCta == other.secondaryCta &&
                primaryCta == other.primaryCta &&
                medias == other.medias
    }

    /**
     * Code 3 makes EntryCreator run the ErrorEntry branch.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ErrorEntry> = EntryCreator(3) as Parcelable.Creator<ErrorEntry>
    }
}
