/*
 * Holds a linear creative's optional duration and tracker, its tracking events and media files.
 */
package app.vast

data class Linear(
    val duration: Duration?,
    val trackingEvents: TrackingEvents,
    val tracker: Tracker?,
    val mediaFiles: MediaFiles
)
