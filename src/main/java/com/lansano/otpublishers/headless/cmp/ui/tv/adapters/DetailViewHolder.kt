/*
 * Caches the four text views of a detail row so a RecyclerView adapter can bind it without
 * repeated lookups.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for detailed item
class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup runs once here, and a missing id makes construction fail because every field is
     * declared non-null.
     */
    val nameText: TextView = itemView.findViewById(R.id.name)
    val statusText: TextView = itemView.findViewById(R.id.detailStatus)
    val counterText: TextView = itemView.findViewById(R.id.counterText)
    val valueText: TextView = itemView.findViewById(R.id.valueText)

}
