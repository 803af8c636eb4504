/*
 * Wires the ImageView with the platform id button1 to this holder, and on each tap passes the
 * tapped view and the bound reaction to the callback's K.
 */
package com.zennezo.ui.fragment.discussion

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Network.f_2
import app.feed.model.Reaction

class ActionButtonViewHolder(itemView: View, val callback: f_2) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val actionButton: ImageView
    /**
     * Stays null until assigned, and taps made while it is null are dropped.
     */
    var item: Reaction? = null

    init {
        val view = itemView
        val actionButton = view.findViewById<ImageView>(android.R.id.button1)
        this.actionButton = (actionButton)
        this.actionButton.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        val item = this.item
        when (item) {
            null -> {}
            else -> {
                this.callback.K(view, item)
            }
        }
    }
}
