package app.linkpreview

import app.linkpreview.model.LinkPreview

/**
 * Receives the link preview loader's results on the main thread: the loading notice first, then
 * the preview (null when there is none) with whether the load failed.
 */
interface LinkPreviewCallback {

    fun onPreviewLoading(url: String)

    fun onPreviewLoaded(url: String, preview: LinkPreview?, hasError: Boolean)
}
