/*
 * Holds one purpose row's name, description, status and lifespan text views, found once when
 * RecyclerView creates the holder and reused on each bind.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

class PurposeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val titleView: TextView = itemView.findViewById(R.id.ot_tv_name)
  /**
   * SubGroupHolder binds these same three ids (ot_tv_description, ot_tv_about,
   * ot_tv_lifespan_value) as its titleView, statusView and arrowView.
   */
  val descriptionView: TextView = itemView.findViewById(R.id.ot_tv_description)
  val statusView: TextView = itemView.findViewById(R.id.ot_tv_about)
  val lifespanView: TextView = itemView.findViewById(R.id.ot_tv_lifespan_value)
}
