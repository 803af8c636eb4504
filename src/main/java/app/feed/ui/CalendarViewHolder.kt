/*
 * A list row with a title that sends clicks on its calendar link to calendarClickListener together
 * with the current time in milliseconds, and hands clicks on the date image, when the layout has
 * one, to a shared dispatcher.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ObjectActionListener
import com.zennezo.R
import com.zennezo.ui.ViewClickDispatcher

class CalendarViewHolder(
    itemView: View,
    val calendarClickListener: ObjectActionListener,
    clickDispatcher: ViewClickDispatcher?
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {
    /** The row's title, which the adapter sets. */
    val textView: TextView = itemView.findViewById(R.id.title)

    init {
        // The date image is optional in the layout, so the safe call leaves the row without that
        // handler, while link_calendar must exist.
        itemView.findViewById<View>(R.id.date_image)?.setOnClickListener(clickDispatcher)
        itemView.findViewById<View>(R.id.link_calendar).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.link_calendar) {
            // The click time is passed as the listener's object argument in place of a bound item.
            val timestamp = System.currentTimeMillis()
            calendarClickListener.onItemClick2(v, timestamp)
        }
    }
}
