package app.tracking4

/**
 * Target URLs of tracked link clicks that lead to no page. A notification opt-in toggle changes a
 * setting in place, so it reports "n/a" like the other native controls without a destination.
 */
object TrackingUrls {
    const val OPT_IN_TARGET_URL = "n/a"
}
