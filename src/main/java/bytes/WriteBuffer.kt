package bytes

import okio.Buffer

/**
 * An in-memory byte buffer: text goes in as UTF-8 and byte runs come out from the front.
 */
class WriteBuffer {
    private val buffer = Buffer()

    val size: Long
        get() = buffer.size

    fun writeByte(b: Int) {
        buffer.writeByte(b)
    }

    fun writeUtf8(text: String) {
        buffer.writeUtf8(text)
    }

    /** Writes text[start until end]. */
    fun writeUtf8Range(start: Int, end: Int, text: String) {
        buffer.writeUtf8(text, start, end)
    }

    fun readByte(): Byte = buffer.readByte()

    fun readByteSequence(byteCount: Long): ByteSequence = ByteSequence(buffer.readByteString(byteCount))
}
