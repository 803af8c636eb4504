/*
 * Wraps an ArticleCard for list diffing. The card title provides the id and content check, while
 * equals and hashCode compare the whole wrapped value. Every item uses view type 0.
 */
package app.adapter2

import content.articles.ArticleCard

class KeyedItem2(value: Any?) : ComparableItem(
    value,
) {
    /**
     * The value must be a non-null ArticleCard; a null title gives id 0, and distinct titles can
     * share a hash.
     */
    override fun getId2(): Long {
        return (value!! as ArticleCard).title?.hashCode()?.toLong() ?: 0L
    }

    override fun getViewType(): Int {
        return 0
    }

    /**
     * Items count as the same content when their titles match, even if other card fields differ.
     */
    override fun hasSameContent(other: ComparableItem): Boolean {
        if (this === other) {
            return true
        }
        if (other.javaClass != KeyedItem2::class.java) {
            return false
        }
        val thatCard = (other as KeyedItem2).value as ArticleCard?
        val thisCard = value as ArticleCard?
        return thisCard!!.title == thatCard!!.title
    }

    /**
     * Looser than identity but stricter than hasSameContent, since it compares the whole wrapped
     * card.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || other.javaClass != KeyedItem2::class.java) {
            return false
        }
        val that = other as KeyedItem2
        return value == that.value
    }

    /**
     * Matches equals by hashing the wrapped value, with 0 for null.
     */
    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
