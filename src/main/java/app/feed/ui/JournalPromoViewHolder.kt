/*
 * Shows a journal promo card with today's date and a horizontal grid of feeding options served by
 * a FeedingAdapter. bind refreshes the date every time. It rebuilds the adapter's items only when
 * the feeding type or selection target has changed, padding the last grid row with filler items.
 * Taps on button1 go to the callback, and the Trackable members report the card as
 * my_journal_promo.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.breastfeeding.Target
import app.adapter2.PositionItem
import com.zennezo.R
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.ui.feeding.FeedingAdapter
import feeding.FeedingView
import impression.Impression
import impression.Trackable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class JournalPromoViewHolder(
    view: View,
    private val callback: ActionListener,
    private val trackable: BaseCallbackFragment
) : RecyclerView.ViewHolder(view), View.OnClickListener, Trackable {
    /**
     * The pattern is fixed with the default locale when the holder is created.
     */
    private val dateFormat = SimpleDateFormat("d MMMM", Locale.getDefault())
    private lateinit var date: TextView
    private lateinit var list: RecyclerView
    private val adapter: FeedingAdapter

    init {
        date = view.findViewById(R.id.date)
        list = view.findViewById(android.R.id.list)
        view.findViewById<View>(R.id.top).clipToOutline = true
        val cancelButton = view.findViewById<View>(android.R.id.button1)
        cancelButton.setOnClickListener(this)
        val context = view.context
        // The column count from resources sets both the grid span and the adapter's constructor
        // argument.
        val columns = context.resources.getInteger(R.integer.feedingGridColumnCount)
        val lm = GridLayoutManager(context, columns, RecyclerView.HORIZONTAL, false)
        list.layoutManager = lm
        adapter = FeedingAdapter(context, columns, callback)
        list.adapter = adapter
    }

    /**
     * Gives an id only while the fragment is displayable, otherwise null.
     */
    override fun getTrackingId(): String? {
        if (trackable.isDisplayable()) {
            return "my_journal_promo"
        }
        return null
    }

    fun bind(feedingType: Int, target: Target?) {
        val time = System.currentTimeMillis()
        date.text = dateFormat.format(time)
        if (adapter.feedingType != feedingType || adapter.selectionListener != target) {
            adapter.feedingType = feedingType
            adapter.selectionListener = target
            // The old list is captured before the items are replaced, so submitLists can compare
            // old and new.
            @Suppress("UNCHECKED_CAST") val old = adapter.items as List<PositionItem?>
            val newItems = ArrayList<PositionItem>()
            val values = FeedingView.getValues(adapter.feedingType)
            for (i in values) {
                newItems.add(PositionItem(0, i, null))
            }
            val valueCount = values.size
            val columnCount = adapter.viewMode
            // Padding uses adapter.viewMode as the column count. Example: 7 values and 3 columns
            // give index 1, so 2 filler items with ids 0 and 1 follow, making 9 items.
            val index = valueCount % columnCount
            // Pad the last row with filler items
            if (index > 0) {
                val remainder = columnCount - index
                for (i in 0 until remainder) {
                    newItems.add(PositionItem(1, i.toLong(), null))
                }
            }
            adapter.items = newItems
            adapter.submitLists(old, newItems)
        }
    }

    override fun onClick(v: View) {
        if (v.id == android.R.id.button1) {
            callback.onItemSelected(v)
        }
    }

    override fun getTrackingEvent(): Impression {
        val label = trackable.getLabel()
        val lookupContext = trackable.getAction2()
        return Impression(
            "my_journal_promo",
            label,
            "my_journal_promo",
            "my_journal_promo",
            lookupContext
        )
    }
}
