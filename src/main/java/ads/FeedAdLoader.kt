package ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.zennezo.content.model.PregnancyFeed
import com.zennezo.ui.fragment.AdsCallback

/**
 * Drives a home feed's ad slots through the feed's [AdsCallback].
 *
 * The feed's ad positions are asked for in two pages: page 0 is the first [initialCount]
 * positions, asked for once the feed's content is there; page 1 is the rest, asked for once the
 * user has scrolled. Asking goes through [AdsCallback.onSelectionChanged], whose host starts its
 * native (or display) ad loader with those positions; the loader's callbacks hand the results
 * back through [onNativeAdsLoaded] / [onBannerAdsLoaded]. Native ads of every page asked for so far
 * are kept together (a page's new ads replace that page's old ones, matched by their sort order,
 * which is their position), so [AdsCallback.onLoaded] always gets the whole list; banner requests
 * come as one ordered list and go to [AdsCallback.onUpdated] as they are. Results that arrive
 * while the host is not resumed wait for [dispatchPending].
 */
class FeedAdLoader private constructor(
    private val host: LifecycleOwner,
    private val positions: IntArray,
    initialCount: Int,
    private val callback: AdsCallback
) {
    /** Number of positions in page 0, within 0..positions.size. */
    private val initialCount: Int = Math.max(0, Math.min(initialCount, positions.size))

    /** Pages asked for since the last [clearAds]. */
    private val pagesRequested = BooleanArray(2)

    private var nativeAds: List<Any?>? = null
    private var bannerAds: List<Any?>? = null
    private var nativePending = false
    private var bannerPending = false

    /**
     * Asks for ad page [page] (0: the first positions, 1: the rest). Nothing is asked when the
     * page was asked for already and [restart] is false; otherwise the host gets every position
     * of the pages asked for so far. The host restarts its ad loader when [restart] is true or
     * when a page was added (a running loader would not see the new positions), and keeps a
     * running loader otherwise.
     */
    fun updateState(page: Int, restart: Boolean) {
        if (page < 0 || page >= pagesRequested.size) {
            throw IllegalArgumentException("Unsupported ad page=$page")
        }
        val added = !pagesRequested[page]
        if (!added && !restart) {
            return
        }
        pagesRequested[page] = true
        if (restart) {
            // The ads shown so far belong to the old content.
            nativeAds = null
            bannerAds = null
        }
        val selected = requestedPositions()
        if (selected.isNotEmpty()) {
            callback.onSelectionChanged(selected, restart || added)
        }
    }

    /**
     * For a new view of the feed: hands the ads already loaded to the feed again, and asks for
     * page 0 when nothing was asked for yet.
     */
    fun refreshAdsIfNeeded() {
        if (nativeAds != null) {
            nativePending = true
        }
        if (bannerAds != null) {
            bannerPending = true
        }
        dispatchPending()
        if (!pagesRequested[0]) {
            updateState(0, false)
        } else if (nativeAds == null && bannerAds == null && callback.getAdOptions() == null) {
            // Asked for before, but no loader holds the request any more and nothing came back.
            val selected = requestedPositions()
            if (selected.isNotEmpty()) {
                callback.onSelectionChanged(selected, true)
            }
        }
    }

    /** Forgets the loaded ads and the pages asked for; the next [updateState] asks again. */
    fun clearAds() {
        nativeAds = null
        bannerAds = null
        nativePending = false
        bannerPending = false
        pagesRequested.fill(false)
    }

    /** Hands the results that arrived while the host was not resumed to the feed. */
    fun dispatchPending() {
        if (!isResumed()) {
            return
        }
        if (nativePending) {
            nativePending = false
            callback.onLoaded(nativeAds ?: emptyList<Any?>())
        }
        if (bannerPending) {
            bannerPending = false
            callback.onUpdated(bannerAds ?: emptyList<Any?>())
        }
    }

    /**
     * Native ads loaded for [loadedPositions]. They replace the ads held for those positions; a
     * failed load ([error] with no ads) only drops them.
     */
    fun onNativeAdsLoaded(loadedPositions: IntArray?, ads: List<*>?, error: Exception?) {
        val merged = ArrayList<Any?>()
        val held = nativeAds
        if (held != null) {
            for (ad in held) {
                // An ad of a position that was loaded again gives way to the new one.
                if (ad is PregnancyFeed.Entry && loadedPositions != null
                        && loadedPositions.contains(ad.getSortOrder())) {
                    continue
                }
                merged.add(ad)
            }
        }
        if (ads != null) {
            merged.addAll(ads)
        }
        nativeAds = merged
        nativePending = true
        dispatchPending()
    }

    /** Banner requests loaded for the positions asked for, in slot order. */
    fun onBannerAdsLoaded(ads: List<*>?, loadedPositions: IntArray?) {
        bannerAds = if (ads != null) ArrayList<Any?>(ads) else ArrayList<Any?>()
        bannerPending = true
        dispatchPending()
    }

    private fun requestedPositions(): IntArray {
        val from = if (pagesRequested[0]) 0 else initialCount
        val to = if (pagesRequested[1]) positions.size else initialCount
        return if (from < to) positions.copyOfRange(from, to) else IntArray(0)
    }

    private fun isResumed(): Boolean =
        host.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    companion object {
        /**
         * [positions] are the feed's ad positions (one per ad slot); the first [initialCount] of
         * them form page 0. [callback] is the feed's ad host.
         */
        @JvmStatic
        fun create(host: LifecycleOwner, positions: IntArray, initialCount: Int, callback: AdsCallback): FeedAdLoader =
            FeedAdLoader(host, positions, initialCount, callback)
    }
}
