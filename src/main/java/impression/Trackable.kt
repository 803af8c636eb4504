package impression

/**
 * An element (mostly a feed row) whose impression is tracked while it is on screen.
 */
interface Trackable {

    /**
     * Names the impression; null while nothing is to be tracked (tracking off, or no content).
     */
    fun getTrackingId(): String?

    /**
     * The impression event sent once the element has been visible long enough.
     */
    fun getTrackingEvent(): Impression?

    companion object {
        /**
         * Tracks nothing.
         */
        @JvmField
        val DEFAULT: Trackable = object : Trackable {
            override fun getTrackingId(): String? = null

            override fun getTrackingEvent(): Impression? = null
        }
    }
}
