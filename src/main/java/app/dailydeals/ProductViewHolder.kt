/*
 * Binds one deal row. The shop button and the whole row both route taps to a single onClick. That
 * handler passes the bound product and its adapter position to the listener, then records the tap
 * with a tracking key ranked from that position.
 */
package app.dailydeals

import com.zennezo.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.delegate.DelegatingListener
import app.imageloader.ImageLoader
import app.tracking4.ItemKey
import app.tracking4.TrackingHub
import com.zennezo.utils.CommonUtils
import content.articles.Article

class ProductViewHolder(
    itemView: View,
    val listener: DailyDealsCallback?,
    val imageOptions: DelegatingListener?,
    val imageLoader: ImageLoader
) : RecyclerView.ViewHolder(
    itemView
), View.OnClickListener {

    companion object {
        @JvmStatic
        fun setTextOrHide(t: TextView, text: String?, visibility: Int) {
            if (!text.isNullOrEmpty()) {
                t.visibility = View.VISIBLE
                t.text = text
            } else {
                t.visibility = visibility
            }
        }
    }

    val cart = TrackingHub.getSecondaryInstance(
        itemView.context
    )

    val title =
        itemView.findViewById<TextView>(R.id.title)
    val image =
        itemView.findViewById<ImageView>(R.id.image)
    val price =
        itemView.findViewById<TextView>(R.id.price)
    val originalPrice =
        itemView.findViewById<TextView>(R.id.original_price)
    val shopButton =
        itemView.findViewById<TextView>(R.id.shop_button)
    val discount =
        itemView.findViewById<TextView>(R.id.discount)
    val retailer =
        itemView.findViewById<TextView>(R.id.retailer)
    val bubble = itemView.findViewById<TextView>(R.id.bubble)

    var product: Product? = null
    var item: ItemKey? = null
    var priceFormatter: Article? = null

    override fun onClick(view: View) {
        // Taps before a product is bound are ignored.
        val product = product ?: return
        val position = bindingAdapterPosition
        listener?.onDealItemClicked(product, position)
        item?.apply {
            // The rank is one-based, so adapter position 0 is tracked as rank 1, together with the
            // shop button's trimmed label.
            rank = position + 1
            val text =
                CommonUtils.getTrimmedText(
                    shopButton
                )
            cart.trackProductTap(this, text)
        }
    }

    init {
        shopButton.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }
}
