/*
 * A recap card that adds nothing to AbstractBaseEntry: both constructors pass straight to its own,
 * and the parcel form reads back what the inherited writeToParcel wrote.
 */
package recap

import android.os.Parcel
import android.os.Parcelable

/**
 * A standard recap card; its template is the one the service named.
 */
class ItemData : AbstractBaseEntry {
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
        medias: MediaGroup?,
    ) : super(cardId, sortOrder, template, trackingTopic,
        headline, description, stat, footnote, secondaryCta, primaryCta, medias)

    constructor(source: Parcel) : super(source)

    /**
     * Parcels unpack ItemData through EntryCreator with kind 5.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemData> = EntryCreator(5) as Parcelable.Creator<ItemData>
    }
}
