/*
 * Keeps the views of one purpose row: text fields, a title and subtitle, a divider, an options
 * container and three switches. ConsentSwitchListener and ParentClickListener get these switches
 * through the holder to read their checked state and recolour them.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

class PurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
  val nameView: TextView = itemView.findViewById(R.id.ot_sdk_cookie_v_name)
  val descriptionView: TextView = itemView.findViewById(R.id.ot_sdk_cookie_v_desc)
  val consentView: TextView = itemView.findViewById(R.id.ot_host_consent)
  val legitInterestView: TextView = itemView.findViewById(R.id.ot_host_legitimate_interest)
  val lifespanView: TextView = itemView.findViewById(R.id.ot_sdk_c_days)
  val dataView: TextView = itemView.findViewById(R.id.ot_sdk_disc_lifespan)

  val titleView: TextView = itemView.findViewById(R.id.ot_sdk_namecat_c_name)
  val subtitleView: TextView = itemView.findViewById(R.id.ot_sdk_type_c)

  //switch
  val consentSwitch: SwitchCompat = itemView.findViewById(R.id.ot_sdk_category_c_tg)
  val legitInterestSwitch: SwitchCompat = itemView.findViewById(R.id.ot_sdk_li_tg)
  val alwaysOnSwitch: SwitchCompat = itemView.findViewById(R.id.ot_sdk_aons_tg)

  val divider: View = itemView.findViewById(R.id.ot_host_div)
  val container: LinearLayout = itemView.findViewById(R.id.ot_cat_options_container)
}
