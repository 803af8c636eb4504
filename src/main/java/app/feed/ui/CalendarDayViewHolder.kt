/*
 * Wires up a calendar day row so that a tap on the date view reports the current clock time to the
 * calendar listener, while an optional ovulation icon forwards its taps to a separate listener.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ObjectActionListener
import com.zennezo.R

class CalendarDayViewHolder(itemView: View,
                            val calendarClickListener: ObjectActionListener,
                            listener: View.OnClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val dateView: TextView

    init {
        // The ovulation icon may be missing from the layout, and then the safe call skips it; a
        // null listener leaves the icon with no click handler.
        itemView.findViewById<View>(R.id.ovulation_icon)?.let {
            it.setOnClickListener(listener)
        }
        dateView = itemView.findViewById(R.id.date)
        dateView.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.date -> {
                // This is the time of the tap, not the day the row shows.
                val now = System.currentTimeMillis()
                calendarClickListener.onItemClick2(v, now)
            }
        }
    }

}
