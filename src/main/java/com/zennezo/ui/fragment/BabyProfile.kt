package com.zennezo.ui.fragment

import app.dailydeals.DailyDealsCallback
import app.dailydeals.Product
import com.zennezo.tracking.ProductTrackingInfo

/**
 * The parenting feed's handle for its tracker rows (BabyTrackerHolder's filter and customize
 * buttons, FeedingActivityViewHolder's units) and for the daily-deals tabs of its commerce row
 * (CommerceTabsViewHolder): each reaches the feed through [fragment]. Deals open through the feed's
 * carousel link with the deals source, as the pregnancy summary's callbacks open them.
 */
class BabyProfile(@JvmField val fragment: ParentingFeedFragment) : DailyDealsCallback {

    override fun trackEvent(sourceId: Int, label: String) {
        fragment.tracker.trackCommerceTabTap(sourceId, label)
    }

    override fun openDeals(url: String) {
        ParentingFeedFragment.openCarouselLink(fragment, url, null, "android_app_deals")
    }

    override fun onDealItemClicked(item: Product, position: Int) {
        // The product and its position in the carousel go with the link for tracking.
        val info = ProductTrackingInfo(item.productId, position, null, null)
        ParentingFeedFragment.openCarouselLink(fragment, item.url, info, "android_app_deals")
    }

    override fun onNotSupported(message: String?) {
        // The feed never offers a deal it cannot show, so this is a programming error.
        throw UnsupportedOperationException("Should not be called")
    }

    override fun openDealsUrl(url: String?) {
        ParentingFeedFragment.openCarouselLink(fragment, url, null, "android_app_deals")
    }
}
