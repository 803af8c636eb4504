package callbacks

import app.adapter2.CommunityMessagesAdapter
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ad.viewholders.OnBannerAdCloseListener

/**
 * A list's banner row was closed, by kind. Kind 10: the closed request leaves a community
 * messages adapter's banner requests (the rows are rebuilt without it) and the adapter's own
 * close listener is told.
 */
class BannerAdCloseHandler(@JvmField val owner: Any, @JvmField val kind: Int) : OnBannerAdCloseListener {

    override fun onCloseBannerAd(adRequest: BannerAdRequest) {
        val adapter = owner as CommunityMessagesAdapter
        val requests = adapter.bannerAds
        if (requests != null && requests.contains(adRequest)) {
            adapter.setBannerAds(requests.filter { it != adRequest }.toTypedArray())
        }
        adapter.onBannerCloseListener?.onCloseBannerAd(adRequest)
    }
}
