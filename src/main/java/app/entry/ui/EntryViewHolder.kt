/*
 * Binds a list row showing an icon and two text lines to a ToolType entry, forwards row clicks
 * together with that entry to the dispatcher, and fades the row when it is disabled.
 */
package app.entry.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import app.tools.ToolType

class EntryViewHolder(itemView: View, private val entryClickListener: ViewClickDispatcher) : RecyclerView.ViewHolder(itemView), View.OnClickListener, ToggleableItem {

    val icon: ImageView
    val title: TextView
    val subtitle: TextView
    private var enabled: Boolean
    /**
     * While this is null, clicks on the row are dropped.
     */
    var entry: ToolType? = null

    init {
        icon = itemView.findViewById(android.R.id.icon)
        title = itemView.findViewById(android.R.id.text1)
        subtitle = itemView.findViewById(android.R.id.text2)
        enabled = true
        // Clips the row's drawing to its outline shape.
        itemView.setClipToOutline(true)
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        entry?.also{ entryClickListener.invoke(v, it) }
    }

    override fun setEnabled(enabled: Boolean) {
        // Skips the work when the state is unchanged; a disabled row is drawn at 60% opacity and
        // an enabled one at full opacity.
        if (this.enabled != enabled) {
            this.enabled = enabled
            itemView.isEnabled = enabled
            val alpha = if (enabled) 1f else 0.6f
            icon.alpha = alpha
            title.alpha = alpha
            subtitle.alpha = alpha
        }
    }
}
