/*
 * Caches a row's text view and its content container once, so the RecyclerView can rebind this
 * holder cheaply.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for a text with its content layout
class TextLayoutViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.text)
    /**
     * Container around the text that the binding code can style or fill.
     */
    val contentLayout: LinearLayout = itemView.findViewById(R.id.contentLayout)
}
