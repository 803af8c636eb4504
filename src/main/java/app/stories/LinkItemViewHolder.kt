/*
 * A RecyclerView holder for ErrorEntry items that looks up its title, container, body and two
 * standard dialog-button views once. Taps on the buttons become dispatcher calls carrying a CTA
 * link from the bound item.
 */
package app.stories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import com.zennezo.utils.MiscHelpers
import recap.ErrorEntry

/**
 * [RecyclerView.ViewHolder] for [ErrorEntry]
 */
class LinkItemViewHolder(
    itemView: View,
    val mediaLoader: MiscHelpers,
    val onLinkClick: ViewClickDispatcher
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {

    val titleView: TextView = itemView.findViewById(2131428413)
    val container: ViewGroup = itemView.findViewById(2131428674)

    val bodyView: TextView = itemView.findViewById(2131428012)
    val positiveButton: TextView = itemView.findViewById(android.R.id.button1)
    val negativeButton: TextView = itemView.findViewById(android.R.id.button2)

    /**
     * While null, taps on either button are ignored.
     */
    var item: ErrorEntry? = null

    init {
        // Both buttons share this holder as their listener, and onClick tells them apart by view
        // id.
        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val item = item ?: return
        when (v.id) {
            android.R.id.button1 -> {
                // The positive button sends the secondary CTA link, which is null when there is
                // none.
                onLinkClick(v, item.secondaryCta?.link)
            }
            android.R.id.button2 -> {
                // The negative button sends the primary CTA link, which is null when there is
                // none.
                onLinkClick(v, item.primaryCta?.link)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_LINK = 0
    }
}
