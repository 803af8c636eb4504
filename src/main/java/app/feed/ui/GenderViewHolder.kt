/*
 * Shows two gender buttons on a pregnancy summary card and reports each tap to the listener, but
 * only when that listener is a DelegatingListener. The holder is also Trackable: its impression
 * always uses "report_birth" for the event name and both labels, and it carries the fragment's
 * action2.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.article.adapter.FeedActionListener as SectionCallbacks
import app.delegate.DelegatingListener
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable

class GenderViewHolder(
        rootView: View,
        val listener: SectionCallbacks?,
        val fragment: PregnancySummaryFragment
) : RecyclerView.ViewHolder(rootView), View.OnClickListener, Trackable {

    val maleButton = rootView.findViewById<TextView>(R.id.male_btn)!!
    val femaleButton = rootView.findViewById<TextView>(R.id.female_btn)!!
    var gender = "unknown"

    /**
     * Returns "report_birth" only while TrackingManager.isMissingOrInactive(fragment) is true, and
     * null otherwise.
     */
    override fun getTrackingId(): String? = if (TrackingManager.isMissingOrInactive(fragment)) AN_EVENT_REPORT_BIRTH else null

    override fun getTrackingEvent(): Impression = Impression(AN_EVENT,
                "1e384f54acc440478bebd74ff24d92d4",
                AN_EVENT_REPORT_BIRTH,
                AN_EVENT_REPORT_BIRTH,
                fragment.action2)

    init {
        maleButton.setOnClickListener(this)
        femaleButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val delegatingListener = listener as? DelegatingListener

        delegatingListener?.also {
            // The cast holds because both registered views are TextViews, and their button text
            // becomes the cardType argument.
            val tv = v as TextView
            val cardType = tv.text.toString()
            // A stored "f" or "m" wins over the tapped button. Since gender starts as "unknown", a
            // tap on male_btn gives "m" and a tap on any other button gives "f".
            val label = if ("f" == gender ||
                    "m" == gender) gender else if (v.getId() == R.id.male_btn) "m" else "f"
            it.onPanelAction(v, label, cardType)
        }
    }

    companion object {
        private const val AN_EVENT_REPORT_BIRTH = "report_birth"
        private const val AN_EVENT = AN_EVENT_REPORT_BIRTH
    }
}
