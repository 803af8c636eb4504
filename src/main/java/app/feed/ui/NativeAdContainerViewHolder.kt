/*
 * Wraps a NativeAdViewHolder so the ad's own item view becomes this holder's item view. Both the
 * ad's close event and the close button lead to the listener's onCardHidden, and recycle passes
 * straight through to the wrapped ad holder.
 */
package app.feed.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.AdActionListener
import com.zennezo.R
import com.zennezo.ad.viewholders.NativeAdViewHolder
import com.zennezo.ui.view.LinearProgressView
import com.zennezo.utils.Recyclable

class NativeAdContainerViewHolder(viewHolder: NativeAdViewHolder, callback: AdActionListener) :
    RecyclerView.ViewHolder(viewHolder.itemView), Recyclable {

    internal val adViewHolder: NativeAdViewHolder = viewHolder
    val progressView: LinearProgressView
    private val closeButton: View
    val callback: AdActionListener = callback

    init {
        progressView = itemView.findViewById(R.id.progress_view)
        closeButton = itemView.findViewById(R.id.close_button)
        // The ad's close event reports the whole card view, while the close button below reports
        // the button itself.
        viewHolder.setOnCloseListener { callback.onCardHidden(itemView) }
        closeButton.setOnClickListener { callback.onCardHidden(it) }
    }

    override fun recycle() {
        adViewHolder.recycle()
    }

}
