/*
 * Base for the carousel's tab items. tabType serves as both the item id and the view type, so the
 * diff matches tabs by type, and hasSameContent treats same-class tabs of the same type as
 * unchanged. equals and hashCode also include the displayed title, but not tabTitleRaw.
 */
package app.ads.view

import app.adapter2.ComparableItem

abstract class TabInfo(
    @JvmField val tabTitle: CharSequence,
    @JvmField val tabType: Int,
    @JvmField val tabTitleRaw: String
) : ComparableItem(null) {

    final override fun getId2(): Long = tabType.toLong()

    final override fun getViewType(): Int = tabType

    final override fun hasSameContent(other: ComparableItem): Boolean {
        if (this === other) return true
        if (other.javaClass != javaClass) return false
        other as TabInfo
        return tabType == other.tabType
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as TabInfo
        if (tabType != other.tabType) return false
        if (tabTitle != other.tabTitle) return false
        return true
    }

    override fun hashCode(): Int = 31 * tabType.hashCode() + tabTitle.hashCode()
}
