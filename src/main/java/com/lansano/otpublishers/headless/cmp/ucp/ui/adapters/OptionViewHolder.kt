/*
 * Holds the radio button and checkbox of one option row, found once by id. The adapter shows
 * whichever control the selection type needs and attaches click listeners to it.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R

internal class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val radioButton: RadioButton = itemView.findViewById(R.id.rbOption)
    val checkBox: CheckBox = itemView.findViewById(R.id.cbOption)
}
