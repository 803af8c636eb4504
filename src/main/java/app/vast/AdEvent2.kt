package app.vast

/**
 * What happened to a rendered ad. AdController maps the ordinals to its playback state (LOADED 0,
 * IMPRESSION 1 and RESUMED 4 playing, PAUSED 3, DESTROYED 10), so the order is fixed.
 */
enum class AdEvent2 {
    LOADED,
    IMPRESSION,
    CLICKED,
    PAUSED,
    RESUMED,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETED,
    VOLUME_CHANGED,
    DESTROYED,
}
