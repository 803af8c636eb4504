/*
 * List item with view type 0. Equality, hash code and id all derive from the wrapped value, while
 * hasSameContent compares only the two products' URLs.
 */
package app.dailydeals

import app.adapter2.ComparableItem

/**
 * List item holding a [Product].
 */
class ProductItem(value: Any?) : ComparableItem(value) {
    override fun getViewType(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as ProductItem
        return value == that.value
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }

    /**
     * Equal values share an id, and distinct values whose hashes collide share one too.
     */
    override fun getId2(): Long {
        return (value?.hashCode() ?: 0).toLong()
    }

    override fun hasSameContent(block: ComparableItem): Boolean {
        if (this === block) {
            return true
        }
        if (javaClass != block.javaClass) {
            return false
        }

        // These casts fail unless both values are non-null Products. Products with the same URL
        // count as the same content even if their other fields differ.
        val otherProduct = block.value as Product
        val thisProduct = value as Product

        return thisProduct.url == otherProduct.url
    }
}
