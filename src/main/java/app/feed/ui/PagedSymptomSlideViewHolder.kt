/*
 * Shows one symptom page in a pager. Its progress bar follows a shared auto-advance ticker, and
 * its buttons forward the bound item to the ad action listener. The holder subscribes to the
 * ticker on attach and unsubscribes on detach, so only attached pages receive onValueChanged. Each
 * tick compares the pager's active position, read through getActivePagePosition, with this
 * holder's own adapter position. As a Trackable it reports a symptom impression that carries
 * pageName.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Item
import app.adapter2.AttachListener
import app.dialog2.AdActionListener
import app.dialog2.AutoAdvanceTicker
import app.dialog2.PagerFunction
import app.dialog2.ValueListener
import app.imageloader.ImageLoader
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.view.LinearProgressView
import impression.Impression
import impression.Trackable

class PagedSymptomSlideViewHolder(
    itemView: View,
    internal val imageLoader: ImageLoader,
    internal val callback: AdActionListener,
    private val trackable: PregnancySummaryFragment,
    internal val getActivePagePosition: PagerFunction,
    private val autoAdvanceProgressNotifier: AutoAdvanceTicker,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
AttachListener, ValueListener,
Trackable {

    val progressView: LinearProgressView
    private val titleText: TextView
    private val iconView: ImageView
    private val descriptionText: TextView
    private val secondaryButton: TextView
    /**
     * The getter is renamed on the JVM so this property does not clash with the getTrackingId()
     * override below, which would otherwise have the same JVM signature.
     */
    @get:JvmName("getSymptomTrackingId")
    var trackingId: String = "common_symptoms_exp"
    /**
     * While this is null, onClick ignores every click, including the close button.
     */
    var item: Item? = null
    var startProgress = 0

    var pageName: String? = null

    init {
        progressView = itemView.findViewById(R.id.progress_view)
        titleText = itemView.findViewById(R.id.title)
        iconView = itemView.findViewById(android.R.id.icon)
        descriptionText = itemView.findViewById(android.R.id.text1)
        val primaryButton: TextView = itemView.findViewById(android.R.id.button1)
        secondaryButton = itemView.findViewById(android.R.id.button2)
        itemView.findViewById<View>(R.id.close_button).setOnClickListener(this)
        primaryButton.setOnClickListener(this)
        secondaryButton.setOnClickListener(this)
    }

    override fun onAttached() {
        autoAdvanceProgressNotifier.addCallback(this)
    }

    override fun onDetached() {
        autoAdvanceProgressNotifier.removeCallback(this)
    }

    override fun onValueChanged(value: Float) {
        // Example: with the active page at 2, startProgress 0 and a tick value of 0.4, page 2
        // shows 0.4, pages 0 and 1 show 1.0, and page 3 onward shows 0.0.
        val activePosition = getActivePagePosition.invoke() as Int
        // Pages before the active one are shown as complete, later ones as empty
        val progress = if (activePosition == bindingAdapterPosition) {
            startProgress + value
        } else {
            if (activePosition > bindingAdapterPosition) {
                1.0f
            } else {
                0.0f
            }
        }
        progressView.currentValue = progress
    }

    override fun onClick(view: View) {
        item?.let {
            val id = view.id
            if (id == R.id.close_button) {
                return callback.onCardHidden(view)
            }
            // The primary button selects the card with its item, and the secondary button passes
            // the item's symptomId as the action argument.
            if (id == android.R.id.button1) {
                return callback.onCardSelected(view, it)
            }
            if (id == android.R.id.button2) {
                callback.onCardAction(view, it, it.symptomId)
            }
        }
    }

    override fun getTrackingId(): String? {
        // An id is reported only while TrackingManager.isMissingOrInactive is true for the
        // fragment; otherwise this returns null.
        if (TrackingManager.isMissingOrInactive(trackable)) {
            return trackingId
        }
        return null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            trackingId,
            "1e384f54acc440478bebd74ff24d92d4",
            "common_symptoms",
            pageName,
            trackable.action2
        )
    }
}
