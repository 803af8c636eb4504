package extractor

/**
 * A media stream being read by an extractor: its read position, its length and reads ahead of
 * the position that do not move it.
 */
interface ExtractorInput {
    fun getPosition(): Long

    fun getLength(): Long

    fun peekFully(target: ByteArray, offset: Int, length: Int)
}
