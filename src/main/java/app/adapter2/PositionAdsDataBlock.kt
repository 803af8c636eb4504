/*
 * Carries the inline ad with its view type, its position in the list and the total count.
 */
package app.adapter2

import com.zennezo.content.model.PregnancyFeed.DFPAdEntry

public class PositionAdsDataBlock(
    ad: DFPAdEntry,
    viewType: Int,
    public val position: Int,
    public val totalCount: Int
) : ValueItem(ad, viewType) {

    /**
     * Adds position and totalCount to the base ValueItem equality, so the same ad at another
     * index, or in a list of another length, compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other?.javaClass == PositionAdsDataBlock::class.java &&
                        super.equals(other) &&
                        position == (other as PositionAdsDataBlock).position &&
                        totalCount == other.totalCount)
    }

    override fun hashCode(): Int {
        var result = payload.hashCode()
        result = 31 * result + position
        return 31 * result + totalCount
    }
}
