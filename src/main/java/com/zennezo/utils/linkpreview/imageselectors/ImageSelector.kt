package com.zennezo.utils.linkpreview.imageselectors

import com.zennezo.utils.linkpreview.Image

/**
 * Selects image for Link Preview.
 */
interface ImageSelector {
    /**
     * Returns null when no image qualifies, including for an empty list.
     */
    fun pick(images: List<Image>): Image?
}
