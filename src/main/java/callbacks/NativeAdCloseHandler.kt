package callbacks

import app.adapter2.CommunityMessagesAdapter
import com.zennezo.ad.viewholders.OnNativeAdCloseListener
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry

/**
 * A list's native ad row was closed, by kind. Kind 10: a community messages adapter's pinned ad
 * goes (the rows are rebuilt without it) and the adapter's own close listener is told.
 */
class NativeAdCloseHandler(@JvmField val owner: Any, @JvmField val kind: Int) : OnNativeAdCloseListener {

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        val adapter = owner as CommunityMessagesAdapter
        if (adapter.pinnedAd === ad) {
            adapter.setPinnedAd(null)
        }
        adapter.onNativeCloseListener?.onCloseAd(ad)
    }
}
