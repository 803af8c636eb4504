/*
 * Row item for a titled card of articles whose view type and key the caller chooses.
 * hasSameContent matches on type and key only, while equals and hashCode cover every field, so two
 * items can count as the same content yet not be equal.
 */
package app.adapter2

import android.text.Spannable

class ReadsSection<T>(val type: Int,
                      val key: Long,
                      val feed: List<T>,
                      val title: String?,
                      val styledTitle: Spannable?,
                      val sectionName: String) : ComparableItem(feed) {
    override fun getId2(): Long {
        return key
    }

    override fun getViewType(): Int {
        return type
    }

    override fun hasSameContent(item: ComparableItem): Boolean {
        if (this === item) return true
        // Exact class match, so a subclass instance never matches.
        if (ReadsSection::class.java != item.javaClass) return false
        val _items = item as ReadsSection<*>
        // Items with the same type and key count as the same content even if their feed or titles
        // differ.
        return type == _items.type && key == _items.key
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || ReadsSection::class.java != o.javaClass) return false
        val readsSection: ReadsSection<*> = o as ReadsSection<*>
        return type == readsSection.type && key == readsSection.key && feed == readsSection.feed && title == readsSection.title && styledTitle == readsSection.styledTitle && sectionName == readsSection.sectionName
    }

    override fun hashCode(): Int {
        var result: Int = type
        // Folds the 64-bit key into an Int the same way Long.hashCode does.
        result = 31 * result + (key xor (key ushr 32)).toInt()
        result = 31 * result + feed.hashCode()
        result = 31 * result + if (title != null) title.hashCode() else 0
        result = 31 * result + if (styledTitle != null) styledTitle.hashCode() else 0
        result = 31 * result + sectionName.hashCode()
        return result
    }

}
