/*
 * Shows one symptom page in a pager with no bound item. Its progress bar follows the shared
 * auto-advance ticker, and its three buttons report card events to the ad action listener with
 * only the clicked view. Ticker updates arrive only between onAttached and onDetached. The title
 * is read from the inflated layout once in init and kept as a sanitized name. As a Trackable it
 * reports a symptom impression that carries pageName.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.dialog2.AdActionListener
import app.dialog2.AutoAdvanceTicker
import app.dialog2.PagerFunction
import app.dialog2.ValueListener
import app.tracking4.TrackingHelper
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.view.LinearProgressView
import impression.Impression
import impression.Trackable

class SymptomSlideViewHolder(
    itemView: View,
    private val callback: AdActionListener,
    private val trackable: PregnancySummaryFragment,
    internal val getActivePagePosition: PagerFunction,
    private val autoAdvanceProgressNotifier: AutoAdvanceTicker,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener,
AttachListener, ValueListener,
Trackable {
    val progressView: LinearProgressView

    /**
     * Renamed on the JVM so the property getter does not clash with the getTrackingId() override,
     * which has the same JVM signature.
     */
    @get:JvmName("getSymptomTrackingId")
    var trackingId: String = "common_symptoms_exp"
    var startProgress = 0
    val normalizedTitle: String

    var pageName: String? = null

    init {
        progressView = itemView.findViewById(R.id.progress_view)
        val titleText: TextView = itemView.findViewById(R.id.title)
        val primaryButton: View = itemView.findViewById(android.R.id.button1)
        val secondaryButton: View = itemView.findViewById(android.R.id.button2)
        // Uses the text the title view holds at construction, so later changes to the title are
        // not reflected here. A null result from sanitizeEventName becomes an empty string.
        normalizedTitle = TrackingHelper.sanitizeEventName(titleText.text.toString()) ?: ""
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
        // Example: with startProgress 0 and a tick of 0.25, the active page shows 0.25, earlier
        // pages show 1.0 and later pages show 0.0.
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

    /**
     * No bound item is needed, so every click is handled as soon as the holder exists.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.close_button) {
            return callback.onCardHidden(view)
        }
        if (id == android.R.id.button1) {
            return callback.onCardClosed(view)
        }
        if (id == android.R.id.button2) {
            callback.onCardShown(view)
        }
    }

    override fun getTrackingId(): String? {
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
