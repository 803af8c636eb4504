/*
 * Binds a tool entry row that, besides an icon, two text lines and a footer, holds a nested grid
 * of activities fed by its own ActivityAdapter. Row clicks go to the entry dispatcher with the
 * bound entry. Taps inside the grid are handed to the adapter through the offers action reference.
 * Disabling the row fades every part of it, the grid included.
 */
package app.entry.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decor.SpacingItemDecoration
import app.feed.ui.ViewClickDispatcher
import app.offers.OffersActionReference
import app.ovulation.ActivityAdapter
import app.tools.ToolType
import com.zennezo.R

class TrackerEntryViewHolder(itemView: View, private val entryClickListener: ViewClickDispatcher, private val trackerActivityClickListener: OffersActionReference) : RecyclerView.ViewHolder(itemView), View.OnClickListener, ToggleableItem {

    val icon: ImageView;
    val title: TextView;
    val subtitle: TextView;
    private val footer: View;
    private val list: RecyclerView;
    private var enabled: Boolean;

    val adapter: ActivityAdapter;

    /**
     * While this is null, clicks on the row are dropped.
     */
    var entry: ToolType? = null

    init {
        icon = itemView.findViewById(android.R.id.icon)
        title = itemView.findViewById(android.R.id.text1)
        subtitle = itemView.findViewById(android.R.id.text2)
        footer = itemView.findViewById(R.id.footer)
        enabled = true
        itemView.setClipToOutline(true)
        itemView.setOnClickListener(this)

        // The column count and spacing come from resource values; the same column count goes to
        // both the layout manager and the spacing decoration, so the gaps line up with the grid.
        val numOfColumns = itemView.resources.getInteger(2131492984)
        val spacing = itemView.resources
                .getDimensionPixelSize(2131165448)

        adapter = ActivityAdapter(itemView.context, trackerActivityClickListener)

        val recyclerView: RecyclerView = itemView.findViewById(android.R.id.list)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, numOfColumns)
        recyclerView.addItemDecoration(SpacingItemDecoration(numOfColumns, spacing))
        recyclerView.adapter = adapter
        list = recyclerView
    }

    /**
     * Uses the same fading as the plain entry row, extended to the footer and nested grid; only
     * the row view itself is disabled, so the grid's items are faded but not disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled
            itemView.isEnabled = enabled
            val alpha = if (enabled) 1f else 0.6f
            icon.alpha = alpha
            title.alpha = alpha
            subtitle.alpha = alpha
            footer.alpha = alpha
            list.alpha = alpha
        }
    }

    override fun onClick(v: View) {
        entry?.also{ entryClickListener.invoke(v, it) }
    }
}
