/*
 * Holds a list row's single text view, found by the platform's standard text1 id.
 */
package com.zennezo.ui.feeding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(android.R.id.text1)
}
