/*
 * Wraps one item as a carousel slide together with its group, selection, index and total count,
 * and reports view type 0.
 */
package app.adapter2

import app.ads2.Item

public class ListArticleItemBlock(
    data: Item,
    public val groupId: Int,
    public val selectedId: Int,
    public val currentIndex: Int,
    public val totalCount: Int
) : ComparableItem(data) {
    /**
     * Fixed from the item's hashCode at construction, so the id and hasSameContent depend only on
     * the item. equals also compares index, total and selection, so a slide moved from index 2 to
     * 3 keeps its id but is no longer equal.
     */
    private val stableId = data.hashCode().toLong()

    override fun getId2(): Long = stableId

    override fun hasSameContent(o: ComparableItem): Boolean {
        return this === o ||
            (o is ListArticleItemBlock && stableId ==  o.stableId)
    }

    override fun getViewType(): Int = 0

    override fun equals(other: Any?): Boolean {
        return this === other || (other?.javaClass == ListArticleItemBlock::class.java &&
            groupId == (other as ListArticleItemBlock).groupId &&
            selectedId == other.selectedId &&
            currentIndex == other.currentIndex &&
            totalCount == other.totalCount &&
            value == other.value)
    }

    override fun hashCode(): Int {
        var result = groupId
        result = 31 * result + selectedId
        result = 31 * result + currentIndex
        result = 31 * result + totalCount
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
