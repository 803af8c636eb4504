/*
 * Caches the single TextView of a title row so that binding only has to set its text.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

// Class: viewholder for a single text item
class TitleViewHolder(itemView: View):
    RecyclerView.ViewHolder(itemView) {
    /**
     * Uses the same textView id as CastTitleViewHolder, but without the explicit cast.
     */
    val titleText: TextView = itemView.findViewById(R.id.textView)
}
