/*
 * Shows a nested vertical list of entries inside a feed card, with a one-unit line decoration
 * between rows. The MultiTypeAdapter is a public field so the binder can hand it data. Impressions
 * report the tests_screenings key with the fragment's tracking info.
 */
package app.feed.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decor.LineDecoration
import app.delegate.DelegatingListener
import app.adapter2.MultiTypeAdapter
import app.imageloader.ImageLoader
import app.tracking4.TrackingManager
import com.zennezo.R
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.Impression
import impression.Trackable

class TestsScreeningsViewHolder(
    itemView: View,
    imageLoader: ImageLoader,
    callbacks: DelegatingListener?,
    val trackable: PregnancySummaryFragment,
) : K0_2(itemView), Trackable {
    val adapter: MultiTypeAdapter

    init {
        itemView.setClipToOutline(true)
        val context = itemView.context
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recycler)
        // LinearLayoutManager(context) lays the rows out vertically.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LineDecoration(context, 1))
        // callbacks must be non-null here, or the !! makes construction throw.
        adapter = MultiTypeAdapter(itemView.context, imageLoader, callbacks!!)
        recyclerView.adapter = adapter
    }

    override fun getTrackingId(): String? {
        // The key is returned only while TrackingManager.isMissingOrInactive is true for the
        // fragment; otherwise the result is null.
        return if (TrackingManager.isMissingOrInactive(trackable)) {
            "tests_screenings"
        } else {
            null
        }
    }

    /**
     * The first field matches the key from getTrackingId. The screen source context is read from
     * the fragment on each call.
     */
    override fun getTrackingEvent(): Impression {
        return Impression(
            "tests_screenings",
            "1e384f54acc440478bebd74ff24d92d4",
            "tests_screenings",
            "tests_screenings",
            trackable.getTrackingInfo(),
        )
    }
}
