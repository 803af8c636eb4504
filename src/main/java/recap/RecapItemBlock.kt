package recap

import app.adapter2.ComparableItem

/**
 * One page of the recap pager: a card with the view type its template maps to. Story and summary
 * cards are numbered among themselves: column is the card's index and span their count, which the
 * pages' progress views show.
 */
class RecapItemBlock(
    private val type: Int,
    val entry: RecapEntry,
    val column: Int,
    val span: Int
) : ComparableItem(entry) {

    override fun getId2(): Long = entry.cardId.hashCode().toLong()

    override fun getViewType(): Int = type

    /**
     * The same page when it shows the same card in the same kind of view.
     */
    override fun equals(other: Any?): Boolean =
        other is RecapItemBlock && type == other.type && entry.cardId == other.entry.cardId

    override fun hashCode(): Int = 31 * type + entry.cardId.hashCode()

    override fun hasSameContent(another: ComparableItem): Boolean =
        another is RecapItemBlock && entry == another.entry &&
            column == another.column && span == another.span
}
