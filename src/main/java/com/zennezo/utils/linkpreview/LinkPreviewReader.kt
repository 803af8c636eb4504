/*
 * Parses the link-preview JSON response into a Preview. The expected shape is a top-level object
 * whose "Preview" field holds "SiteName", "Title", "Description" and "Images". Text fields are
 * converted to plain text, image URLs are resolved against the page URL, and one image is picked
 * from the list by an ImageSelector, SquareSelector by default. Unknown fields are skipped with
 * skipValue, so the reader stays aligned with the token stream.
 */
package com.zennezo.utils.linkpreview

import android.util.JsonReader
import android.util.JsonToken
import com.zennezo.content.ContentUtils
import com.zennezo.utils.HtmlUtils
import com.zennezo.utils.UrlUtils
import com.zennezo.utils.linkpreview.imageselectors.ImageSelector
import com.zennezo.utils.linkpreview.imageselectors.SquareSelector

object LinkPreviewReader {

    /**
     * Returns the url unchanged when it or the base is null or empty; for example, a null base
     * leaves "/a.png" unresolved. Otherwise it defers to UrlUtils.fixUrl.
     */
    fun fixUrl(url: String?, baseUrl: String?): String? {
        return if (url.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            url
        } else {
            UrlUtils.fixUrl(baseUrl, url, true)
        }
    }

    /**
     * A number that fails to parse yields the default instead of aborting the whole preview; image
     * dimensions use 0.
     */
    private fun readIntOrDefault(reader: JsonReader, default: Int): Int {
        return try {
            ContentUtils.optInt(reader, default)!!
        } catch (ignore: NumberFormatException) {
            default
        }
    }

    /**
     * A JSON null for "Images" is consumed and leaves the preview's image unset. Otherwise each
     * array element must be an object.
     */
    private fun readImages(
        reader: JsonReader,
        previewBuilder: Preview.Builder,
        baseUrl: String,
        imageSelector: ImageSelector
    ) {
        if (reader.peek() != JsonToken.NULL) {
            val rawImages = ArrayList<Image>()
            reader.beginArray()
            while (reader.hasNext()) {
                reader.beginObject()
                val imageBuilder = Image.Builder()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "Width" -> imageBuilder.width = readIntOrDefault(reader, 0)
                        "Height" -> imageBuilder.height = readIntOrDefault(reader, 0)
                        "Type" -> imageBuilder.mimeType = ContentUtils.optString(reader, null)
                        "Url" -> {
                            val image = ContentUtils.optString(reader, null)
                            imageBuilder.url = fixUrl(image, baseUrl)
                        }
                        "Alt" -> {
                            val altText = ContentUtils.optString(reader, null)
                            imageBuilder.altText = HtmlUtils.toPlainText(altText)
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // Images whose builder returns null from build are dropped silently and never
                // reach the selector.
                val image: Image? = imageBuilder.build()
                if (image != null) {
                    rawImages.add(image)
                }
            }
            reader.endArray()
            // The selector receives the whole list, which is empty when the array was empty or
            // every entry was dropped.
            previewBuilder.image = imageSelector.pick(rawImages)
        } else {
            reader.skipValue()
        }
    }

    private fun readPreviewObject(
        reader: JsonReader,
        baseUrl: String,
        imageSelector: ImageSelector
    ): Preview? {
        val previewBuilder = Preview.Builder()
        // Set before parsing so the preview carries the page URL even when the metadata is null or
        // has no fields.
        previewBuilder.url = baseUrl

        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "SiteName" -> {
                        val siteText = ContentUtils.optString(reader, null)
                        previewBuilder.site = HtmlUtils.toPlainText(siteText)
                    }
                    "Title" -> {
                        val titleText = ContentUtils.optString(reader, null)
                        previewBuilder.title = HtmlUtils.toPlainText(titleText)
                    }
                    "Description" -> {
                        val descriptionText = ContentUtils.optString(reader, null)
                        previewBuilder.description = HtmlUtils.toPlainText(descriptionText)
                    }
                    "Images" -> readImages(reader, previewBuilder, baseUrl, imageSelector)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } else {
            reader.skipValue() // skip; metadata is null
        }
        // Runs whether or not the metadata was null, so the result depends only on what
        // Preview.Builder accepts.
        return previewBuilder.build()
    }

    /**
     * Returns null when the top-level object has no "Preview" field; if the field appears twice,
     * the last one wins.
     */
    fun read(
        reader: JsonReader, baseUrl: String, imageSelector: ImageSelector = SquareSelector
    ): Preview? {
        var pageMetadata: Preview? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "Preview" -> pageMetadata = readPreviewObject(reader, baseUrl, imageSelector)
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return pageMetadata
    }
}
