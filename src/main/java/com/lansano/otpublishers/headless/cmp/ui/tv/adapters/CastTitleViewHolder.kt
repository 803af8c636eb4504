package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for a single text item, whose view is cast to TextView
class CastTitleViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView) {
    /**
     * Explicit cast throws if the view under this id is missing or not a TextView.
     */
    val labelText: TextView = itemView.findViewById<View>(R.id.textView) as TextView
}
