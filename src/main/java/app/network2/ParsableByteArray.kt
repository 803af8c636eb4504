package app.network2

/**
 * A byte array read from a position up to a limit, with big-endian unsigned reads.
 */
class ParsableByteArray {
    @JvmField
    var data: ByteArray = ByteArray(0)

    @JvmField
    var position: Int = 0

    @JvmField
    var limit: Int = 0

    /** Makes room for limit bytes and starts reading again at 0. */
    fun reset(limit: Int) {
        if (data.size < limit) {
            data = ByteArray(limit)
        }
        setData(data, limit)
    }

    fun setData(data: ByteArray, limit: Int) {
        this.data = data
        this.limit = limit
        position = 0
    }

    fun bytesLeft(): Int = limit - position

    fun setPosition(position: Int) {
        require(position in 0..limit)
        this.position = position
    }

    fun skipBytes(count: Int) = setPosition(position + count)

    fun readUnsignedByte(): Int = data[position++].toInt() and 0xFF

    fun readUnsignedShort(): Int = (readUnsignedByte() shl 8) or readUnsignedByte()
}
