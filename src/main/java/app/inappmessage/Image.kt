/*
 * Describes an image by type, an optional URL and a scale-type string.
 */
package app.inappmessage

data class Image(
    val type: String,
    val url: String?,
    val scaleType: String
)
