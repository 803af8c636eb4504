/*
 * Holds a header row's title, description and container views, each found by id once at
 * construction. A missing id throws there, since every property is non-null.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.R

internal class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.header_title)
    val descriptionView: TextView = itemView.findViewById(R.id.header_description)
    val container: LinearLayout = itemView.findViewById(R.id.header_container)
}
