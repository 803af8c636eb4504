/*
 * Keeps the views of one expandable list row (title, description, status, toggle switch, arrow and
 * divider) so a RecyclerView adapter can bind them without searching the layout again.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

/**
 * Every view is found once, when the holder is created, and the same references are reused each
 * time RecyclerView rebinds this holder to new data.
 */
class ExpandableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleView: TextView = itemView.findViewById(R.id.ot_pc_title)
  val descriptionView: TextView = itemView.findViewById(R.id.ot_pc_description)
  val statusView: TextView = itemView.findViewById(R.id.ot_pc_status)
  val toggleSwitch: SwitchCompat = itemView.findViewById(R.id.ot_pc_toggle_switch)
  val arrowImage: ImageView = itemView.findViewById(R.id.ot_pc_arrow)
  val divider: View = itemView.findViewById(R.id.ot_view_pc)
}
