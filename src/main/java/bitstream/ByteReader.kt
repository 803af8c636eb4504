package bitstream

object ByteReader {
    /** The big-endian 32-bit word at position, read without moving anything. */
    @JvmStatic
    fun peekInt(data: ByteArray, position: Int): Int =
        (data[position].toInt() and 0xFF shl 24) or (data[position + 1].toInt() and 0xFF shl 16) or
            (data[position + 2].toInt() and 0xFF shl 8) or (data[position + 3].toInt() and 0xFF)
}
