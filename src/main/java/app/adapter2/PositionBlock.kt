/*
 * Stands for the closing auto-advance slide by its position and the list total, with no payload,
 * and reports view type 1.
 */
package app.adapter2

public class PositionBlock(
    public val position: Int,
    public val totalCount: Int
) : ComparableItem(null) {
    /**
     * A constant, so every PositionBlock has id 0 and matches any other PositionBlock in
     * hasSameContent. Only equals tells them apart, by position and total.
     */
    private val stableId = 0L

    override fun getId2(): Long = stableId

    override fun hasSameContent(o: ComparableItem): Boolean {
        return this === o ||
            (o is PositionBlock && stableId ==  o.stableId)
    }

    override fun getViewType(): Int = 1

    override fun equals(other: Any?): Boolean {
        return this === other || (other?.javaClass == PositionBlock::class.java &&
            position == (other as PositionBlock).position &&
            totalCount == other.totalCount &&
            value == other.value)
    }

    override fun hashCode(): Int {
        var result = 31 + position
        result = 31 * result + totalCount
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
