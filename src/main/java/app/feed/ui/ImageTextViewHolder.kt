/*
 * Looks up a feed row's title text, icon and image views once at construction and keeps the image
 * loader beside them, so binding code can load images into these views.
 */
package app.feed.ui

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import com.zennezo.R

class ImageTextViewHolder(
    itemView: View,
    internal val imageLoader: ImageLoader,
) : RecyclerView.ViewHolder(itemView) {
    val titleText: AppCompatTextView = itemView.findViewById(android.R.id.text1)
    val iconView: ImageView = itemView.findViewById(android.R.id.icon)
    val imageView: ImageView = itemView.findViewById(R.id.short_text)
}
