/*
 * The result of loading a url: the preview, which may be null, and whether loading failed.
 */
package app.linkpreview

import app.linkpreview.model.LinkPreview

data class ResultData(val url: String, val preview: LinkPreview?, val hasError: Boolean)
