/*
 * Orders preview images so the one nearest to square sorts first. Each image is scored as one
 * minus its short side over its long side.
 */
package app.holder

import app.linkpreview.model.PreviewImage
import com.zennezo.utils.CommonUtils
import kotlin.math.max
import kotlin.math.min

/**
 * Image comparator.
 * The closest aspect ratio image is the top level.
 */
internal class PreviewImageComparator : Comparator<PreviewImage> {
    override fun compare(left: PreviewImage, right: PreviewImage): Int {
        val r1 = if (left.height > 0 && left.width > 0) {
            1f - min(left.width, left.height).toFloat() / max(left.width, left.height)
        } else {
            // A missing or zero dimension gets the worst score of 1.
            1f
        }
        val r2 = if (right.height > 0 && right.width > 0) {
            1f - min(right.width, right.height).toFloat() / max(right.width, right.height)
        } else {
            1f
        }
        // For example, 100x100 scores 0 and 200x100 scores 0.5, so the square image sorts first.
        // If both scores exceed 0.25, the images count as equal.
        return if (CommonUtils.isNearlyEqualFloat(r1, r2) ||
            min(r1, r2) > 0.25f
        ) {
            0
        } else if (CommonUtils.isNearlyEqualFloat(min(r1, r2), r1)) {
            -1
        } else {
            1
        }
    }
}
