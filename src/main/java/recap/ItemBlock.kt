/*
 * List item that wraps a recap entry together with its view type, column and span.
 */
package recap

import app.adapter2.ComparableItem

internal class ItemBlock(
    @JvmField val viewType: Int,
    data: RecapEntry,
    val column: Int,
    val span: Int
) : ComparableItem(data) {
    /**
     * Computed once at construction and used as the stable id, so different entries with equal
     * hash codes share an id.
     */
    private val dataHash: Long = data.hashCode().toLong()
    override fun getId2(): Long {
        return dataHash
    }

    override fun getViewType(): Int {
        return viewType
    }

    /**
     * Compares only view type and the cached data hash, while equals also checks column, span and
     * the wrapped value.
     */
    override fun hasSameContent(other: ComparableItem): Boolean {
        return if (this === other) {
            true
        } else if (other.javaClass == ItemBlock::class.java) {
            other as ItemBlock
            viewType == other.viewType && dataHash == other.dataHash
        } else {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other == null || javaClass != other.javaClass) {
            false
        } else {
            other as ItemBlock
            if (viewType != other.viewType) {
                false
            } else if (column != other.column) {
                false
            } else if (span != other.span) {
                false
            } else {
                value == other.value
            }
        }
    }

    override fun hashCode(): Int {
        // Uses a 31-multiplier over the same four fields as equals, and a null value adds 0.
        var result = viewType
        result = 31 * result + column
        result = 31 * result + span
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }
}
