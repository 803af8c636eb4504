/*
 * Holds the icon and label views of one tracker activity row, plus the activity type and category
 * last bound by ActivityAdapter, which that adapter uses to skip redundant rebinding.
 */
package app.ovulation

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ViewClickDispatcher
import com.zennezo.ui.survey.ViewClickDispatcher as ViewClickListener

internal class ActivityViewHolder(
    itemView: View,
    val onTrackerActivityClick: ViewClickDispatcher,
) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(android.R.id.icon)
    val label: TextView = itemView.findViewById(android.R.id.text1)

    var iconRes: Int = 0
    var category: Int = 0

    init {
        itemView.setOnClickListener(
            ViewClickListener(this, 7),
        )
    }
}
