/*
 * Holds the data for the daily-deals page of the commerce carousel, always with tabType 1.
 * Equality covers all of its fields on top of TabInfo's type and title check. The ad array is
 * compared by content, so two tabs with equal ads in separate arrays count as equal.
 */
package app.ads.view

import android.text.SpannableString
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.dailydeals.Product
import content.articles.Article
import schedule.DateScheduleModule

class DailyDealsTab(
    tabTitle: SpannableString,
    tabTitleRaw: String,
    @JvmField val productInfo: Article?,
    @JvmField val dailyDeals: List<Product>,
    @JvmField val dealImages: Array<AbstractAdEntry<*>>?,
    @JvmField val footerLink: DateScheduleModule?,
    @JvmField val timestamp: Long
) : TabInfo(tabTitle, 1, tabTitleRaw) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        // The superclass check compares tabType and tabTitle but not tabTitleRaw.
        if (!super.equals(other)) return false

        other as DailyDealsTab

        if (productInfo != other.productInfo) return false
        if (dailyDeals != other.dailyDeals) return false
        if (dealImages != null) {
            if (other.dealImages == null) return false
            if (!dealImages.contentEquals(other.dealImages)) return false
        } else if (other.dealImages != null) return false
        if (footerLink != other.footerLink) return false
        if (timestamp != other.timestamp) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (productInfo?.hashCode() ?: 0)
        result = 31 * result + dailyDeals.hashCode()
        result = 31 * result + (dealImages?.contentHashCode() ?: 0)
        result = 31 * result + (footerLink?.hashCode() ?: 0)
        // The hash mixes the same fields that equals compares, and contentHashCode pairs with the
        // contentEquals used for the array.
        result = 31 * result + timestamp.hashCode()
        return result
    }
}
