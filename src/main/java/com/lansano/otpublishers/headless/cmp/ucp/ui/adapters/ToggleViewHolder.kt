/*
 * Holds a toggle row's title, description, switch, two nested lists and container, each found by
 * id once at construction. A missing id throws there, since every property is non-null.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

internal class ToggleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.toggle_title)
    val descriptionView: TextView = itemView.findViewById(R.id.toggle_description)
    val toggle: SwitchCompat = itemView.findViewById(R.id.toggle_switch)
    /**
     * Each nested list shows nothing until it is given an adapter and a layout manager.
     */
    val firstList: RecyclerView = itemView.findViewById(R.id.first_list)
    val secondList: RecyclerView = itemView.findViewById(R.id.second_list)
    val container: LinearLayout = itemView.findViewById(R.id.toggle_container)
}
