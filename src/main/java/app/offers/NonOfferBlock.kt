package app.offers

import app.adapter2.ComparableItem

/**
 * A row of the offers list that holds no offer (the continue button, view type 0). Rows of one
 * view type are the same row.
 */
internal class NonOfferBlock(
    private val type: Int
) : ComparableItem(null) {

    override fun getViewType(): Int = type

    override fun getId2(): Long = type.toLong()

    override fun hasSameContent(other: ComparableItem) = other is NonOfferBlock && other.type == type

    override fun equals(other: Any?) = other is NonOfferBlock && other.type == type

    override fun hashCode() = type
}
