package extractor

/**
 * Looks for a timestamp in a window of a stream during a binary-search seek.
 */
interface TimestampSeeker {
    fun searchForTimestamp(input: ExtractorInput, targetTimestamp: Long): TimestampSearchResult

    fun onSeekFinished()
}
