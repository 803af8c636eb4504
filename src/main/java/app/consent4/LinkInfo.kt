/*
 * Pairs a start and end offset with a URL string.
 */
package app.consent4

data class LinkInfo(
    val start: Int,
    val end: Int,
    val url: String
)
