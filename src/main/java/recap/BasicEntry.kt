/*
 * Represents a recap entry with template code 2 that keeps all its state in AbstractBaseEntry. Its
 * CREATOR rebuilds it through the Parcel constructor.
 */
package recap

import android.os.Parcel
import android.os.Parcelable

/**
 * Basic pregnancy recap entry.
 */
class BasicEntry : AbstractBaseEntry, RecapEntry {
    /**
     * Passes the fixed template code 2 to the base class with the other fields unchanged.
     */
    constructor(
        cardId: String,
        sortOrder: Int,
        trackingTopic: String?,
        headline: String?,
        description: String?,
        stat: CharSequence?,
        footnote: String?,
        secondaryCta: CallToAction?,
        primaryCta: CallToAction?,
        medias: MediaGroup?,
    ) : super(cardId, sortOrder, 2, trackingTopic,
        headline, description, stat, footnote, secondaryCta, primaryCta, medias)

    /**
     * EntryCreator code 4 calls this, so the read order is set by the base class.
     */
    constructor(source: Parcel) : super(source)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BasicEntry> = EntryCreator(4) as Parcelable.Creator<BasicEntry>
    }
}
