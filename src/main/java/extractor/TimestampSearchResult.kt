package extractor

/**
 * What a timestamp search found in a window: type 0 the target is at position, -1 every
 * timestamp was past the target, -2 every one was before it, -3 none was found.
 */
class TimestampSearchResult(
    @JvmField val type: Int,
    @JvmField val timestamp: Long,
    @JvmField val position: Long
) {
    companion object {
        @JvmField
        val NO_TIMESTAMP = TimestampSearchResult(-3, -9223372036854775807L, -1L)
    }
}
