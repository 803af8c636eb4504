/*
 * Describes one media file by source, size, delivery and type; bitrate and scaling flags are
 * optional.
 */
package app.vast

data class MediaFile(
    val value: String,
    val bitrate: Int?,
    val height: Int,
    val width: Int,
    val delivery: String,
    val maintainAspectRatio: Boolean?,
    val scalable: Boolean?,
    val type: String
)
