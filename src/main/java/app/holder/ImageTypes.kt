/*
 * Decides whether content counts as an image. It takes the given MIME type or, when that is null,
 * infers one from the URL's file extension, then checks it against a fixed set of image types.
 */
package app.holder

import android.net.Uri
import android.webkit.MimeTypeMap
import app.validation.BoundedMap
import java.util.Locale

internal object ImageTypes {

    val imageMimeTypes = setOf(
        "image/png",
        "image/jpeg",
        "image/gif",
        "image/x-ms-bmp",
        "image/webp",
        "image/heic",
        "image/heif",
    )

    val cache = BoundedMap<String, Boolean>(4)

    fun isImage(mimeType: String?, url: String): Boolean {
        var type = mimeType
        if (type == null) {
            // The extension is the text after the last dot, or the whole segment if it has no dot.
            val extension = Uri.parse(url).lastPathSegment?.let { lastSegment ->
                lastSegment.substring(lastSegment.lastIndexOf(".") + 1)
            }
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        // A type still null or empty after lookup counts as an image. Other types are lowercased
        // before matching.
        return type.isNullOrEmpty() || imageMimeTypes.contains(type.lowercase(Locale.US))
    }
}
