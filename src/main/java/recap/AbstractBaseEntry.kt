/*
 * Keeps the fields common to recap cards along with their parcel form, equality and hash.
 * Subclasses such as ItemData forward either all eleven values or a Parcel to one of the two
 * constructors here. Parcel holds no field names, so the Parcel constructor only works while it
 * reads fields in the exact order, and with the same readers, that writeToParcel uses to write
 * them. equals requires the same runtime class, so cards of two different subclasses are never
 * equal, even with identical fields.
 */
package recap

import android.os.Parcel
import android.text.TextUtils
import com.zennezo.utils.ParcelWebUriUtils

/**
 * A recap card with a headline, a description, a stat, a footnote, two calls to action and its
 * pictures. The Parcel constructor reads what writeToParcel writes, in the same order.
 */
abstract class AbstractBaseEntry : RecapEntry {
    /**
     * The overridden properties are final, so subclasses cannot change the values that equals and
     * hashCode read.
     */
    final override val cardId: String
    final override val sortOrder: Int
    final override val template: Int
    final override val trackingTopic: String?
    val headline: String?
    val description: String?
    val stat: CharSequence?
    val footnote: String?
    val secondaryCta: CallToAction?
    val primaryCta: CallToAction?
    val medias: MediaGroup?

    constructor(
        cardId: String,
        sortOrder: Int,
        template: Int,
        trackingTopic: String?,
        headline: String?,
        description: String?,
        stat: CharSequence?,
        footnote: String?,
        secondaryCta: CallToAction?,
        primaryCta: CallToAction?,
        medias: MediaGroup?
    ) {
        this.cardId = cardId
        this.sortOrder = sortOrder
        this.template = template
        this.trackingTopic = trackingTopic
        this.headline = headline
        this.description = description
        this.stat = stat
        this.footnote = footnote
        this.secondaryCta = secondaryCta
        this.primaryCta = primaryCta
        this.medias = medias
    }

    constructor(source: Parcel) {
        // cardId is non-null, so a parcel whose first string is null throws a NullPointerException
        // here.
        cardId = source.readString()!!
        sortOrder = source.readInt()
        template = source.readInt()
        trackingTopic = source.readString()
        headline = source.readString()
        description = source.readString()
        // stat is read with the platform CharSequence creator, the reader paired with
        // TextUtils.writeToParcel below, so supported styling spans come back with the text.
        stat = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
        footnote = source.readString()
        // Each nullable parcelable is read with its own class's loader, and these three reads keep
        // the write order: secondary, then primary, then medias.
        secondaryCta = ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java)
        primaryCta = ParcelWebUriUtils.readNullableParcelable(source, CallToAction::class.java.classLoader, CallToAction::class.java)
        medias = ParcelWebUriUtils.readNullableParcelable(source, MediaGroup::class.java.classLoader, MediaGroup::class.java)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardId)
        dest.writeInt(sortOrder)
        dest.writeInt(template)
        dest.writeString(trackingTopic)
        dest.writeString(headline)
        dest.writeString(description)
        // Adding or reordering a write here needs the same change in the Parcel constructor, or
        // every later field is read from the wrong bytes.
        TextUtils.writeToParcel(stat, dest, flags)
        dest.writeString(footnote)
        ParcelWebUriUtils.writeNullableParcelable(dest, secondaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, primaryCta, flags)
        ParcelWebUriUtils.writeNullableParcelable(dest, medias, flags)
    }

    override fun describeContents() = 0

    /**
     * Equal when of the same class with the same fields; stat is compared by its characters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as AbstractBaseEntry
        return cardId == other.cardId &&
                sortOrder == other.sortOrder &&
                template == other.template &&
                trackingTopic == other.trackingTopic &&
                headline == other.headline &&
                description == other.description &&
                TextUtils.equals(stat, other.stat) &&
                footnote == other.footnote &&
                secondaryCta == other.secondaryCta &&
                primaryCta == other.primaryCta &&
                medias == other.medias
    }

    override fun hashCode(): Int {
        // cardId is never null, so it seeds the hash without a check, while each nullable field
        // adds 0 when absent.
        var result = cardId.hashCode()
        result = 31 * result + sortOrder
        result = 31 * result + template
        result = 31 * result + (trackingTopic?.hashCode() ?: 0)
        result = 31 * result + (headline?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        // Hashing stat through toString makes a plain string and a styled text with the same
        // characters hash alike, matching TextUtils.equals in equals.
        result = 31 * result + (stat?.toString()?.hashCode() ?: 0)
        result = 31 * result + (footnote?.hashCode() ?: 0)
        result = 31 * result + (secondaryCta?.hashCode() ?: 0)
        result = 31 * result + (primaryCta?.hashCode() ?: 0)
        result = 31 * result + (medias?.hashCode() ?: 0)
        return result
    }
}
