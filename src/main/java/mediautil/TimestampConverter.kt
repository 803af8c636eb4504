package mediautil

/**
 * Turns a stream's 90 kHz clock value into a media time in microseconds.
 */
interface TimestampConverter {
    fun adjust(timestamp: Long): Long
}
