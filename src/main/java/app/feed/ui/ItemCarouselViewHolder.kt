/*
 * Builds a card around a horizontal list of items, shown through a MultiTypeAdapter, plus a button
 * that opens the symptoms report dialog. All wiring happens once in init. The list gets its layout
 * manager and adapter, CheckBoxTint is attached with the impression tracker, and the holder
 * becomes the button's click listener.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.MultiTypeAdapter
import app.imageloader.ImageLoader
import com.zennezo.R
import com.zennezo.ui.fragment.HomeFragmentCallbacks
import com.zennezo.ui.fragment.PregnancySummaryFragment
import impression.ElementImpressionTracker
import app.deeplink.CheckBoxTint

class ItemCarouselViewHolder(
    itemView: View,
    imageLoader: ImageLoader,
    private val callback: HomeFragmentCallbacks,
    trackable: PregnancySummaryFragment,
    impressionTracker: ElementImpressionTracker,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val titleText: TextView
    val adapter: MultiTypeAdapter

    init {
        val context = itemView.context
        titleText = itemView.findViewById(android.R.id.text1)
        val recyclerView: RecyclerView = itemView.findViewById(android.R.id.list)
        // Clips the image view's drawing to its outline, so content outside the outline's shape is
        // not drawn.
        itemView.findViewById<View>(R.id.image).clipToOutline = true
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Created once per holder and exposed as a public field; the list's adapter is assigned
        // only here, so items have to be supplied through this instance.
        adapter = MultiTypeAdapter(
            context,
            imageLoader,
            callback,
            trackable
        )
        recyclerView.adapter = adapter
        CheckBoxTint.attach(impressionTracker, recyclerView)
        itemView.findViewById<View>(android.R.id.button1).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // The dialog is shown from the callback's fragment; clicks from any other view id do
        // nothing.
        if (view.id == android.R.id.button1) {
            PregnancySummaryFragment.showSymptomsReportDialog(callback.fragment)
        }
    }
}
