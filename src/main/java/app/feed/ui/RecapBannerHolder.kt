/*
 * Binds the pregnancy recap banner and reports it as an impression. Both the action button and the
 * whole row route clicks to HomeFragmentCallbacks with the bound banner. The tracking id and
 * description are public fields that callers set.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.HomeFragmentCallbacks
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable
import recap.PregnancyRecapBanner

class RecapBannerHolder(view: View, private val callback: HomeFragmentCallbacks, private val trackable: PregnancySummaryFragment
) : RecyclerView.ViewHolder(view), View.OnClickListener, Trackable {

    val titleView = view.findViewById<TextView>(android.R.id.text1)

    /**
     * The field defaults to "recap_banner". It is returned only while the fragment check passes,
     * and it also serves as the impression id.
     */
    @JvmField
    var trackingId: String = "recap_banner"
    var extra: String? = null

    var item: PregnancyRecapBanner? = null

    init {
        view.findViewById<View>(android.R.id.button1).setOnClickListener(this)
        view.setOnClickListener(this)
    }

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(trackable)) trackingId else null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            impressionId = trackingId,
            elementId = "1e384f54acc440478bebd74ff24d92d4",
            elementType = "recap_banner",
            elementDescription = extra,
            properties = trackable.action2
        )
    }

    override fun onClick(v: View) {
        // If no banner is bound, taps are ignored.
        val item = item ?: return
        // button1 goes to onItemAction. Any other view, in practice the row itself, goes to
        // onItemClick2, and Android delivers a tap to the view that was touched, not to both.
        when (v.id) {
            android.R.id.button1 -> callback.onItemAction(v, item)
            else -> callback.onItemClick2(v, item)
        }
    }
}
