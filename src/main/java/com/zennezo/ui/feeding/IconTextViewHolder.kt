/*
 * Holds the icon and text views of a list row, found by the platform's standard ids, and routes
 * clicks on the whole row through a ViewClickDispatcher built with this holder.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.zennezo.ui.ViewClickDispatcher

class IconTextViewHolder(itemView: View, val clickCallback: b_2) : RecyclerView.ViewHolder(itemView) {

    val iconView: ImageView = itemView.findViewById(android.R.id.icon)

    val textView: TextView = itemView.findViewById(android.R.id.text1)

    init {
        itemView.setOnClickListener(ViewClickDispatcher(this, 13))
    }

    var activityType: Int = 0

    var feedingType: Int = 0
}
