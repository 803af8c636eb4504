/*
 * Describes one companion ad: its size, tracking, click targets and optional static, iframe or
 * HTML resource.
 */
package app.vast

data class CompanionAd(
    val id: String?,
    val trackingEvents: TrackingEvents,
    val clickThrough: String?,
    val clickTracking: ArrayList<String>,
    val staticResource: StaticResource?,
    val iframeResource: String?,
    val htmlResource: String?,
    val width: Int,
    val height: Int,
)
