/*
 * A RecyclerView holder that looks up its title, date, time, body, button and footer views once
 * and turns taps on the two standard dialog-button views into dispatcher calls. Each call carries
 * a link taken from the bound entry. Its footer is exposed as AdContent through an
 * InstallerLoaderCallbacks that wraps this holder.
 */
package app.stories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import com.zennezo.utils.MiscHelpers
import recap.AdContent
import recap.BasicEntry
import recap.Bindable

/**
 * [RecyclerView.ViewHolder] for [BasicEntry]
 */
class ActionViewHolder(
    itemView: View,
    val mediaLoader: MiscHelpers,
    val onLinkClick: ViewClickDispatcher
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener,
    Bindable {

    /**
     * Created with kind 0 and this holder as target. Its getView then returns footerView, which
     * lets getAdContent hand it out as the AdContent.
     */
    val installerLoaderCallbacks: InstallerLoaderCallbacks = InstallerLoaderCallbacks(this, 0)

    val titleView: TextView = itemView.findViewById(2131428413)
    val dateView: TextView = itemView.findViewById(2131429357)
    val timeView: TextView = itemView.findViewById(2131429344)
    val container: ViewGroup = itemView.findViewById(2131428674)

    val bodyView: TextView = itemView.findViewById(2131428012)
    val positiveButton: TextView = itemView.findViewById(android.R.id.button1)
    val negativeButton: TextView = itemView.findViewById(android.R.id.button2)
    val footerView : View = itemView.findViewById(2131429277)

    /**
     * The entry read on each tap. While it is null, taps on either button do nothing.
     */
    var state: BasicEntry? = null

    init {
        // Both buttons share this holder as their listener, and onClick tells them apart by view
        // id.
        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)
    }

    override fun getAdContent(): AdContent {
        return installerLoaderCallbacks
    }

    override fun onClick(v: View) {
        val item = state ?: return
        when (v.id) {
            android.R.id.button1 -> {
                // Forwards the entry's secondary CTA link, which is null when the entry has none.
                onLinkClick(v, item.secondaryCta?.link)
            }
            android.R.id.button2 -> {
                // The negative button always dispatches a null link, whatever the entry holds.
                onLinkClick(v, null)
            }
        }
    }
}
