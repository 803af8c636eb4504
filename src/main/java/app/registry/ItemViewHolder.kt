/*
 * Holds the icon and title views of one registry item row, plus the item bound to it. It installs
 * a click listener on the whole row that receives this holder.
 */
package app.registry

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Item
import app.article.adapter.FeedActionListener
import app.imageloader.ImageLoader
import com.zennezo.ui.survey.ViewClickDispatcher

/**
 * [RecyclerView.ViewHolder] for a registry item with an icon and a title.
 */
class ItemViewHolder(
    val callback: FeedActionListener,
    itemView: View,
    val imageLoader: ImageLoader
) : RecyclerView.ViewHolder(itemView) {

    val iconView: ImageView = itemView.findViewById(android.R.id.icon)
    val titleView: TextView = itemView.findViewById(android.R.id.text1)

    var item: Item? = null

    init {
        itemView.setOnClickListener(ViewClickDispatcher(this, 6))
    }
}
