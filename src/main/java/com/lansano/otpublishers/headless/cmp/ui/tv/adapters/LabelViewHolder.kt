/*
 * Caches the label TextView of a list row for a RecyclerView adapter.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for label item
class LabelViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView) {
    /**
     * Looked up as a View and then cast, so a non-TextView with this id throws ClassCastException.
     */
    val labelText: TextView = itemView.findViewById<View>(R.id.label) as TextView
}
