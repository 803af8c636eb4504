/*
 * Represents a recap card with template code 4 that carries a headline, a styled stat and a list
 * of bullets along with the optional calls to action and media. writeToParcel writes the fields in
 * the order EntryCreator code 6 reads back. equals and hashCode are written by hand over every
 * field plus the constant template.
 */
package recap

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.zennezo.utils.ParcelWebUriUtils

/**
 * Summary pregnancy recap entry.
 */
class SummaryEntry(
    override val cardId: String,
    override val sortOrder: Int,
    override val trackingTopic: String?,
    val headline: String?,
    val stat: CharSequence?,
    val bullets: List<Bullet>,
    val secondaryCta: CallToAction?,
    val primaryCta: CallToAction?,
    val medias: MediaGroup?
) : RecapEntry {
    /**
     * Fixed code for this entry kind. It is used in equals and hashCode but is not parcelled.
     */
    override val template: Int
        get() = 4

    /**
     * cardId is written non-null, and the reader asserts it with !!. Reordering any write here
     * requires the same change in EntryCreator code 6.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardId)
        dest.writeInt(sortOrder)
        dest.writeString(trackingTopic)
        dest.writeString(headline)
        // TextUtils.writeToParcel keeps the spans of styled text. The reader uses
        // CHAR_SEQUENCE_CREATOR to match.
        TextUtils.writeToParcel(stat, dest, flags)
        // Each Bullet is written as a Parcelable list element. The reader asserts that the list is
        // non-null.
        dest.writeList(bullets)
        ParcelWebUriUtils.writeNullableParcelable(dest, secondaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, primaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, medias, flags)
    }
    override fun describeContents() = 0

    override fun toString(): String {
        return "Summary(cardId=$cardId, sortOrder=$sortOrder, " +
                "template=$template, trackingTopic=$trackingTopic, " +
                "headline=$headline, stat=$stat, bullets=$bullets," +
                " secondaryCta=$secondaryCta, primaryCta=$primaryCta, medias=$medias)"
    }

    /**
     * Nullable fields contribute 0 through Any?.hashCode() when null. bullets hashes by content,
     * so equal lists give equal hashes.
     */
    override fun hashCode(): Int {
        var result = cardId.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + template
        result = 31 * result + trackingTopic.hashCode()
        result = 31 * result + headline.hashCode()
        result = 31 * result + stat.hashCode()
        result = 31 * result + bullets.hashCode()
        result = 31 * result + secondaryCta.hashCode()
        result = 31 * result + primaryCta.hashCode()
        result = 31 * result + medias.hashCode()
        return result
    }

    /**
     * Uses an is-check rather than ErrorEntry's exact class comparison, so a subclass instance can
     * compare equal here.
     */
    override fun equals(otherObject: Any?): Boolean {
        if (this === otherObject) return true
        if (otherObject !is SummaryEntry) return false
        return cardId == otherObject.cardId &&
                sortOrder == otherObject.sortOrder &&
                template == otherObject.template &&
                trackingTopic == otherObject.trackingTopic &&
                headline == otherObject.headline &&
                stat == otherObject.stat &&
                bullets == otherObject.bullets &&
                secondaryCta == otherObject.secondaryCta &&
                primaryCta == otherObject.primaryCta &&
                medias == otherObject.medias
    }

    /**
     * Code 6 makes EntryCreator run the SummaryEntry branch.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SummaryEntry> = EntryCreator(6) as Parcelable.Creator<SummaryEntry>
    }
}
