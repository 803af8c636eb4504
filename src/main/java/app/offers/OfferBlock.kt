/*
 * Wraps an Offer as a list item whose view type is fixed at construction. Its stable id comes from
 * the offer id's hash, and hasSameContent compares only offer ids. equals and hashCode compare
 * both the type and the whole offer value.
 */
package app.offers

import app.adapter2.ComparableItem
import app.forms2.Offer

internal class OfferBlock(
    private val type: Int,
    data: Offer,
) : ComparableItem(data) {

    override fun getViewType(): Int = type

    override fun getId2() = (value as Offer).id.hashCode().toLong()

    override fun hasSameContent(other: ComparableItem) =
        this === other ||
                (javaClass == other.javaClass) &&
                ((value as Offer).id == ((other as OfferBlock).value as Offer).id)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OfferBlock

        if (type != other.type) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
