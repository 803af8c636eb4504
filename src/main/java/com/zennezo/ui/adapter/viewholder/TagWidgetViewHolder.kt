/*
 * Shows a widget link's description in a text view and, on click, hands the link's anchor to the
 * listener. bindView keeps the anchor in anchorLink for onClick to read, and the holder is its own
 * click listener from construction.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.content.model.articles.WidgetLinkItem
import com.zennezo.ui.adapter.OnTagWidgetClickListener
import com.qualalia.view.R

class TagWidgetViewHolder(view: View, @JvmField val clickListener: OnTagWidgetClickListener) :
    RecyclerView.ViewHolder(view), View.OnClickListener {
    @JvmField
    val textView: TextView = view.findViewById(R.id.tv_vaccine)
    @JvmField
    var anchorLink: String? = null

    init {
        view.setOnClickListener(this)
    }

    fun bindView(data: WidgetLinkItem) {
        anchorLink = data.anchorLink
        // The description must be non-null, or this throws NullPointerException.
        bindText(textView, data.description!!)
    }

    fun bindText(view: TextView, text: String?) {
        view.text = text
    }

    /**
     * Called when the view is clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View) {
        // Throws NullPointerException if no bindView has run or the bound anchor was null.
        clickListener.onClick(v, anchorLink!!)
    }
}
