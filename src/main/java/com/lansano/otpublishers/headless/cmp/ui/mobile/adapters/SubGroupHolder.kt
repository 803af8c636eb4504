/*
 * Keeps the views of one sub-group row: name, expand layout and divider, plus three text views
 * found once when the holder is created.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

class SubGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val nameView: TextView = itemView.findViewById(R.id.ot_sdk_vendor_name)
  val expandLayout: RelativeLayout = itemView.findViewById(R.id.ot_sdk_exp_layout)
  val divider: View = itemView.findViewById(R.id.ot_view_sdk_exp)

  /**
   * These three properties use the ids that PurposeHolder binds as description, status and
   * lifespan. So arrowView is a TextView, not an image.
   */
  val titleView: TextView = itemView.findViewById(R.id.ot_tv_description)
  val statusView: TextView = itemView.findViewById(R.id.ot_tv_about)
  val arrowView: TextView = itemView.findViewById(R.id.ot_tv_lifespan_value)
}
