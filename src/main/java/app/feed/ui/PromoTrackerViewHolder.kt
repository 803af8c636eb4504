/*
 * Binds one promo row. It sets the text, tints the end compound drawable with the brand color,
 * puts the promo's logo in the start slot while keeping the other three drawables, and installs a
 * click listener that dispatches code 9 with this holder and the bound info.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.DispatchingClickListener
import com.zennezo.R
import com.zennezo.utils.CommonUtils
import content.articles.PromoTrackerInfo

class PromoTrackerViewHolder(
    itemView: View,
    val listener: ItemEventListener
) : RecyclerView.ViewHolder(itemView) {

    fun bindPromo(info: PromoTrackerInfo) {
        val textView: TextView = itemView.findViewById(android.R.id.text1)
        textView.setText(info.promoText)
        // compoundDrawables is ordered left, top, right, bottom. Index 2, the right drawable, is
        // tinted in place before it is set back.
        val iconDrawables = textView.compoundDrawables
        CommonUtils.tintDrawableWithResource(
            itemView.context,
            R.color.brand_primary,
            iconDrawables[2]
        )
        // Each drawable is given its own intrinsic size as bounds.
        textView.setCompoundDrawablesWithIntrinsicBounds(
            CommonUtils.getDrawableCompat(
                itemView.context,
                info.logo
            ), iconDrawables[1], iconDrawables[2], iconDrawables[3]
        )
        // A new listener is made on every bind, so it always carries the info currently shown.
        itemView.setOnClickListener(
            DispatchingClickListener(
                9,
                this,
                info
            )
        )
    }
}
