package app.tracking4

/**
 * A screen or item that tracking events describe by its source context (section, page type, ...).
 */
interface TrackingScreen {
    fun sourceContext(): ScreenSourceContext?
}
