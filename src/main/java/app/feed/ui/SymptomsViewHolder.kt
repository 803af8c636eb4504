/*
 * Shows a common-symptoms card. Both its action button and the whole card open an expanded
 * symptoms carousel dialog through ClickForwarder and showSymptomsDialog. The holder is also
 * Trackable: its impression uses the current id and trackingName and carries the fragment's
 * action2. The dialog gets its data from the host fragment reached through HomeFragmentCallbacks,
 * not from the holder's own views.
 */
package app.feed.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Item
import app.consent.util.IntentActions
import app.dialog2.CommonSymptomsCarouselDialogFragment
import app.imageloader.ImageLoader
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.HomeFragmentCallbacks
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable

class SymptomsViewHolder(
        itemView: View,
        val imageLoader: ImageLoader,
        callback: HomeFragmentCallbacks,
        val trackable: PregnancySummaryFragment
) : RecyclerView.ViewHolder(itemView), Trackable {

    val imageView: ImageView
    val titleView: TextView
    val subtitleView: TextView
    var item: Item? = null
    var id = "common_symptoms"
    var trackingName: String? = null

    override fun getTrackingEvent(): Impression = Impression(
                id,
                "1e384f54acc440478bebd74ff24d92d4",
                "common_symptoms",
                trackingName,
                trackable.action2
        )

    /**
     * An id is reported only while TrackingManager.isMissingOrInactive(trackable) is true, and
     * null is returned otherwise.
     */
    override fun getTrackingId(): String? = if (TrackingManager.isMissingOrInactive(trackable)) id else null

    init {
        imageView = itemView.findViewById(android.R.id.icon)
        titleView = itemView.findViewById(android.R.id.text1)
        subtitleView = itemView.findViewById(android.R.id.text2)
        val actionButton = itemView.findViewById<Button>(android.R.id.button1)
        // Clips the card's content to its outline, so the children follow the background's shape.
        itemView.setClipToOutline(true)
        // Both listeners call showSymptomsDialog with the same callback, so a tap on the button
        // and a tap on the card act the same way.
        actionButton.setOnClickListener(ClickForwarder(this, callback, 0))
        itemView.setOnClickListener(ClickForwarder(this, callback, 1))
    }

    fun showSymptomsDialog(callback: HomeFragmentCallbacks) {
        // Nothing happens while no item is bound, or while the fragment's adapter or its
        // symptomsData is null.
        item?.also { item ->
            val position = bindingAdapterPosition
            val fragment = callback.fragment
            val symptoms = fragment.adapter?.symptomsData

            symptoms?.also { symptoms ->
                val label = item.title
                // The expand event is logged before the dialog is built, and only under the same
                // tracking condition that getTrackingId uses.
                if (TrackingManager.isMissingOrInactive(fragment)) {
                    fragment.tracker.trackExpandCollapse(fragment, label, true, 1)
                }

                val currentRequest = fragment.currentRequest

                val account = currentRequest.account
                val week = fragment.selectedWeek
                // The promote-tracking flag is true only when the selected week is the current
                // week.
                val promoteTrackingEnabled = fragment.isCurrentWeek()
                // Show the expanded dialog fragment.
                CommonSymptomsCarouselDialogFragment().also { off ->
                    off.arguments = Bundle(5).apply {
                        // The bundle carries five entries, matching the initial capacity given to
                        // Bundle. The position comes from bindingAdapterPosition, which
                        // RecyclerView reports as NO_POSITION (-1) when the holder is not bound.
                        putInt("CommonSymptomsCarouselExpandedDialogFragment.WEEK", week)
                        putInt("CommonSymptomsCarouselExpandedDialogFragment.POSITION", position)
                        putParcelable(IntentActions.ACCOUNT_EXTRA, account)
                        putParcelable("CommonSymptomsCarouselExpandedDialogFragment.SYMPTOMS", symptoms)
                        putBoolean("CommonSymptomsCarouselExpandedDialogFragment.PROMOTE_TRACKING_ENABLED",
                                promoteTrackingEnabled)
                    }
                }.show(fragment.childFragmentManager, PregnancySummaryFragment.DIALOG_SYMPTOMS)
            }
        }
    }
}
