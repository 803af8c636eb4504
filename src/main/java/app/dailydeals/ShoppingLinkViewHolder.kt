/*
 * Row holding a link string. Taps on its link view reach openDeals only when a listener exists and
 * the link is non-empty.
 */
package app.dailydeals

import com.zennezo.R
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShoppingLinkViewHolder(itemView: View, val listener: DailyDealsCallback?) :
    RecyclerView.ViewHolder(
        itemView
    ), View.OnClickListener {
    var link: String? = null

    init {
        itemView.findViewById<View>(R.id.link).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.link) {
            val link = link
            if (listener != null && link != null && link.isNotEmpty()) {
                listener.openDeals(link)
            }
        }
    }
}
