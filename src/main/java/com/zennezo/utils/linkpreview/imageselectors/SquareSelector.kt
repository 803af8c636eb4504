/*
 * Picks the most square image among those that SimpleSelector.FILTER_SUPPORTED accepts.
 * squareDeviation scores each image, ASPECT_COMPARATOR orders images by that score, and pick
 * returns the first image after the sort, or null if none pass the filter.
 */
package com.zennezo.utils.linkpreview.imageselectors

import androidx.annotation.FloatRange
import com.zennezo.ui.feeding.FeedingUtils
import com.zennezo.utils.linkpreview.Image
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlin.math.min

/**
 * Simple image selection strategy:
 *
 * * Selects square image from supported ones
 * (see [SimpleSelector].)
 */
object SquareSelector : ImageSelector {

    @FloatRange(from = 0.0, to = 1.0)
    @JvmStatic
    fun squareDeviation(l: Image) =
            if (l.height > 0 && l.width > 0) {
                // Short side over long side: 100x50 gives 1 - 0.5 = 0.5, and 80x80 gives 0.
                1f - min(l.width, l.height).toFloat() / max(l.width, l.height)
            } else {
                // A zero or negative dimension counts as the worst score.
                1f
            }

    override fun pick(images: List<Image>) =
            images.filter(SimpleSelector.FILTER_SUPPORTED)
                    .sortedWith(ASPECT_COMPARATOR)
                    .firstOrNull()

    private val ASPECT_COMPARATOR: Comparator<Image> =
            Comparator { l, r ->
                val lDeviation = squareDeviation(l)
                val rDeviation = squareDeviation(r)
                if (FeedingUtils.isEqual(lDeviation.toDouble(), rDeviation.toDouble())) {
                    0
                } else {
                    val squareish = min(lDeviation, rDeviation)
                    // The squarer image comes first only when its deviation is at most 0.25, so
                    // 0.1 against 0.5 puts the 0.1 image first. When both are above 0.25 the
                    // result is 0, and the stable sort keeps them in input order.
                    if (squareish <= .25f) {
                        if (FeedingUtils.isEqual(squareish.toDouble(), lDeviation.toDouble())) -1 else 1
                    } else {
                        0
                    }
                }
            }
}
