/*
 * Holds the product-carousel page data, whose article, ad array and footer are set after
 * construction. Equality covers those fields plus TabInfo's type and title.
 */
package app.ads.view

import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import content.articles.Article
import schedule.DateScheduleModule

class ProductTab(
    tabTitle: CharSequence,
    tabType: Int,
    tabTitleRaw: String
) : TabInfo(tabTitle, tabType, tabTitleRaw) {

    @JvmField var productInfo: Article? = null
    @JvmField var productImages: Array<AbstractAdEntry<*>>? = null
    @JvmField var footerLink: DateScheduleModule? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        if (!super.equals(other)) return false

        other as ProductTab

        if (productInfo != other.productInfo) return false
        // Copying the mutable field to a local lets the null check smart-cast it.
        val productImages = productImages
        if (productImages != null) {
            if (other.productImages == null) return false
            if (!productImages.contentEquals(other.productImages)) return false
        } else if (other.productImages != null) return false
        if (footerLink != other.footerLink) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // hashCode requires productInfo to be set and throws for a tab without an article, while
        // equals treats two null articles as equal.
        result = 31 * result + productInfo!!.hashCode()
        result = 31 * result + (productImages?.contentHashCode() ?: 0)
        result = 31 * result + (footerLink?.hashCode() ?: 0)
        return result
    }
}
