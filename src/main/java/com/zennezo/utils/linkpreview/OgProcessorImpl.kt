/*
 * Builds a Preview incrementally from Open Graph name/value pairs, such as those found in a page's
 * meta tags. Title, description and site name keep the first non-empty value. Each "og:image"
 * starts a new image builder, and the "og:image:*" properties that follow refine that current
 * image. On build, the last image is flushed and one image is chosen by the ImageSelector. setUrl
 * should be called before image properties are added, because relative image URLs are resolved
 * against the preview URL at the time they arrive.
 */
package com.zennezo.utils.linkpreview

import androidx.annotation.VisibleForTesting
import com.zennezo.utils.linkpreview.imageselectors.ImageSelector
import com.zennezo.utils.linkpreview.imageselectors.SquareSelector
import java.util.Locale

@VisibleForTesting
class OgProcessorImpl(private val imageSelector: ImageSelector = SquareSelector) :
    OgProcessor {

    /**
     * Image currently receiving "og:image:*" properties; null before the first "og:image", so
     * sub-properties seen then are ignored.
     */
    private var currentImage: Image.Builder? = null
    private var previewBuilder: Preview.Builder = Preview.Builder()
    private val images: MutableList<Image> = ArrayList()

    override fun add(name: String, value: String?) {
        val trimmedValue = value?.trim()
        // Names are matched case-insensitively with a fixed locale; unrecognised names are
        // ignored. Values are trimmed, and a null value stays null.
        when (name.lowercase(Locale.US)) {
            "og:title" -> if (previewBuilder.title.isNullOrEmpty()) {
                previewBuilder.title = trimmedValue
            }
            "og:description" -> if (previewBuilder.description.isNullOrEmpty()) {
                previewBuilder.description = trimmedValue
            }
            "og:site_name" -> if (previewBuilder.site.isNullOrEmpty()) {
                previewBuilder.site = trimmedValue
            }
            "og:image" -> {
                // Example: "og:image"=/a.png, "og:image:width"=640, then "og:image"=/b.png saves
                // /a.png with width 640 and makes /b.png current.
                flushCurrentImage()
                currentImage = Image.Builder().also {
                    it.url = resolveUrl(trimmedValue)
                }
            }
            "og:image:type" -> {
                currentImage?.also {
                    if (it.mimeType == null) {
                        it.mimeType = trimmedValue
                    }
                }
            }
            "og:image:secure_url" -> {
                // Unlike type and alt, a non-empty secure URL always overwrites the current
                // image's URL.
                currentImage.applyIfNotEmpty(trimmedValue) { img, u ->
                    img.url = resolveUrl(u)
                }
            }
            "og:image:width" -> {
                currentImage.applyIfNotEmpty(trimmedValue, WidthSetter)
            }
            "og:image:height" -> {
                currentImage.applyIfNotEmpty(trimmedValue, HeightSetter)
            }
            "og:image:alt" -> {
                currentImage?.also {
                    if (it.altText == null) {
                        it.altText = trimmedValue
                    }
                }
            }
        }
    }

    /**
     * Depends on the URL set so far, so images added before setUrl keep relative URLs.
     */
    private fun resolveUrl(url: String?): String? {
        return LinkPreviewReader.fixUrl(url, this.previewBuilder.url)
    }

    override fun setUrl(url: String) {
        this.previewBuilder.url = url
    }

    /**
     * The builder is cleared only when it produces an image; an unbuildable builder stays current
     * until the next "og:image" replaces it.
     */
    private fun flushCurrentImage() {
        this.currentImage?.also {
            val image = it.build()
            if (image != null) {
                this.images.add(image)
                this.currentImage = null
            }
        }
    }

    /**
     * Flushes first so that the last "og:image" group takes part in selection.
     */
    override fun build(): Preview? {
        flushCurrentImage()
        this.previewBuilder.image = this.imageSelector.pick(this.images)
        return this.previewBuilder.build()
    }

    /**
     * Calls the setter only when a current image exists and the value is non-empty, so a blank
     * width or height leaves the builder untouched.
     */
    private fun <T : Any> T?.applyIfNotEmpty(value: String?, m: (T, String) -> Unit) {
        if (!value.isNullOrEmpty() && this != null) {
            m(this, value)
        }
    }
}
