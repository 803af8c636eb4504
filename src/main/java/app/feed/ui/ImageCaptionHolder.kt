/*
 * Holds an icon and a caption for an image row, plus an optional MedicalDisclaimer set from
 * outside. The caption is made link-aware once, when the holder is constructed.
 */
package app.feed.ui

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.imageloader.ImageLoader
import com.zennezo.abtest.MedicalDisclaimer

class ImageCaptionHolder(itemView: View,
                         val imageLoader: ImageLoader,
                         val callback: LinkClickHandler) : RecyclerView.ViewHolder(
    itemView) {

    val iconView = itemView.findViewById<ImageView>(android.R.id.icon)
    val captionView = itemView.findViewById<TextView>(2131428012)

    var abTest: MedicalDisclaimer? = null

    init {
        // LinkMovementMethod lets the caption's clickable spans receive taps. Without it, links in
        // the caption text would not respond.
        captionView.movementMethod = LinkMovementMethod.getInstance()
    }

}
