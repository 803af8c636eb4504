package app.dailydeals

/**
 * Clicks from the daily-deals carousel: a product card, the shopping link at the end of the list,
 * the deals page link, and the commerce tab selection. HomeFragmentCallbacks opens each through
 * the summary screen.
 */
interface DailyDealsCallback {
    /** A commerce tab was selected: its position and raw title. */
    fun trackEvent(sourceId: Int, label: String)

    /** The deals page behind the carousel's shopping link. */
    fun openDeals(url: String)

    /** A product card, with its adapter position. */
    fun onDealItemClicked(item: Product, position: Int)

    /** A deal the host cannot show. */
    fun onNotSupported(message: String?)

    /** The deals page, from a link that may be missing. */
    fun openDealsUrl(url: String?)
}
