/*
 * Looks up a group row's text views, nested list and layout containers once, when the holder is
 * created, so an adapter can fill and toggle them on each bind. The holder only stores these
 * references and sets no text, visibility or adapter itself.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for a group item with its texts, nested list and layouts
class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.title)
    val description: TextView = itemView.findViewById(R.id.description)
    val status: TextView = itemView.findViewById(R.id.status)
    val label: TextView = itemView.findViewById(R.id.labelTextView)
    val value: TextView = itemView.findViewById(R.id.valueTextView)
    val subtitle: TextView = itemView.findViewById(R.id.subtitle)
    val header: TextView = itemView.findViewById(R.id.headerSubscript)
    val footer: TextView = itemView.findViewById(R.id.footerSubscript)
    /**
     * Field names do not always match the ids: badge reads alwaysActive.
     */
    val badge: TextView = itemView.findViewById(R.id.alwaysActive)
    /**
     * Nested RecyclerView inside the group row; this holder gives it no adapter or layout manager.
     */
    val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    /**
     * These five LinearLayouts are containers that the binding code can show, hide or fill.
     */
    val headerLayout: LinearLayout = itemView.findViewById(R.id.headerLayout)
    val detailsLayout: LinearLayout = itemView.findViewById(R.id.details)
    val toggleLayout: LinearLayout = itemView.findViewById(R.id.toggleListView)
    val buttonLayout: LinearLayout = itemView.findViewById(R.id.buttonListView)
    val arrowLayout: LinearLayout = itemView.findViewById(R.id.arrow)

}
