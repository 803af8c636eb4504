/*
 * Binds one text row in the parenting feed and exposes it to impression tracking. Both the
 * tracking id and the impression event are derived from the owning fragment's state.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracking4.TrackingManager
import com.zennezo.ui.fragment.ParentingFeedFragment
import impression.Impression
import impression.Trackable

class BabyAgeStatementViewHolder(
    itemView: View,
    fragment: ParentingFeedFragment
) : RecyclerView.ViewHolder(itemView), Trackable {

    val textView: TextView = itemView.findViewById(android.R.id.text1)

    private val fragment: ParentingFeedFragment = fragment

    override fun getTrackingId(): String? {
        // An id is reported only while TrackingManager.isMissingOrInactive returns true for the
        // fragment; otherwise the row gives null.
        return if (TrackingManager.isMissingOrInactive(fragment)) {
            "baby_age_statement"
        } else {
            null
        }
    }

    override fun getTrackingEvent(): Impression? {
        val sourceContext = fragment.action2
        return Impression(
            "baby_age_statement",
            "1e384f54acc440478bebd74ff24d92d4",
            "baby_age_statement",
            "baby_age_statement",
            sourceContext
        )
    }

    companion object {
        const val VIEW_TYPE = 0
    }
}
