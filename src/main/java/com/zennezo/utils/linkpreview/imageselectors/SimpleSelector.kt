package com.zennezo.utils.linkpreview.imageselectors

import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.annotation.VisibleForTesting
import com.zennezo.utils.linkpreview.Image
import java.util.Locale

/**
 * Simple image selection strategy:
 *
 * * Selects first image that has supported mime type or,
 * if it cannot be determined, has extension of supported mime type.
 */
object SimpleSelector : ImageSelector {

    private val SUPPORTED_MIME_TYPES = setOf("image/png",
            "image/jpeg",
            "image/gif",
            "image/x-ms-bmp", // bitmap
            "image/webp",
            "image/heic",
            "image/heif"
    )
    val FILTER_SUPPORTED = { img: Image -> hasSupportedMimeType(img) }

    @VisibleForTesting
    fun hasSupportedMimeType(img: Image): Boolean {
        var imgMimeType: String? = img.mimeType
        if (imgMimeType == null) {
            val lastPathSegment = Uri.parse(img.url).lastPathSegment
            // Uses the text after the last dot. With no dot the whole segment is taken as the
            // extension.
            val ext = lastPathSegment?.substring(lastPathSegment.lastIndexOf(".") + 1)
            imgMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
        // An image whose type cannot be determined is accepted. Types are lowercased with
        // Locale.US before matching.
        return imgMimeType.isNullOrEmpty() || SUPPORTED_MIME_TYPES.contains(imgMimeType.lowercase(Locale.US))
    }

    override fun pick(images: List<Image>): Image? {
        // The first accepted image in list order wins, even if a later one would fit better.
        return images.firstOrNull(FILTER_SUPPORTED)
    }
}
