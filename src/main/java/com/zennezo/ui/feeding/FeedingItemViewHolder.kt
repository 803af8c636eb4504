/*
 * Holds the text and icon views of one feeding list row plus two type codes, both 0 until set, and
 * sends every click on the row through a ViewClickDispatcher tied to this holder.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.ui.ActionListener
import com.zennezo.ui.ViewClickDispatcher

class FeedingItemViewHolder(
    itemView: View,
    val callback:ActionListener
) : RecyclerView.ViewHolder(itemView) {

    val textView = itemView
        .findViewById<TextView>(android.R.id.text1)
    val iconView = itemView
        .findViewById<ImageView>(android.R.id.icon)
    var activityType = 0
    var feedingType = 0

    init {
        itemView.setOnClickListener(ViewClickDispatcher(this, 16))
    }


}
