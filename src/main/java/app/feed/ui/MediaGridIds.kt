package app.feed.ui

import com.zennezo.R

/**
 * The ids of the media views in MediaViewHolder's grid layouts, in the order the media are bound.
 */
object MediaGridIds {
    @JvmField
    val MEDIA_VIEW_IDS = intArrayOf(R.id.media_1, R.id.media_2, R.id.media_3, R.id.media_4, R.id.media_5)
}
