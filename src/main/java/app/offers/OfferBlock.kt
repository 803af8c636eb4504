package app.offers

import app.adapter2.ComparableItem
import app.forms2.Offer

internal class OfferBlock(
    override val viewType: Int,
    data: Offer,
) : ComparableItem<Offer>(data) {

    /**
     * The stable id comes from the offer id's hash, so two different ids can collide.
     */
    override fun getId2() = value!!.id.hashCode().toLong()

    /**
     * Items with the same offer id count as the same content, while equals also compares viewType
     * and the whole offer.
     */
    override fun hasSameContent(other: ComparableItem<*>) =
        this === other ||
                (javaClass == other.javaClass) &&
                (value!!.id == (other as OfferBlock).value!!.id)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OfferBlock

        if (viewType != other.viewType) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = viewType
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
