package app.cancel

/**
 * One class serves several unrelated roles, chosen by the constructor through kind. data and count
 * are reinterpreted per role, and each method casts data to the type its role expects. Calling a
 * method meant for another kind throws ClassCastException.
 *
 * Kinds: 5 holds a HashMap (the pending exceptions of ErrorEventBridge, keyed by retry count),
 * 8 a growable char buffer (BaseWrapper's writer).
 */
class PcUiParser {
    @JvmField
    val kind: Int

    @JvmField
    var data: Any? = null

    @JvmField
    var count: Int = 0

    /**
     * Kind 8 leaves data null. append, ensureCapacity and toString cast it to CharArray, so a
     * CharArray must be assigned first.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> data = HashMap<Any?, Any?>()
            else -> {}
        }
    }

    /**
     * Grows even when the needed size exactly equals the current capacity, so one spare slot
     * always remains. The new size is the larger of the need and twice oldSize. Example: capacity
     * 16, oldSize 10, additional 6 needs 16, so it grows to max(16, 20) = 20.
     */
    fun ensureCapacity(oldSize: Int, additional: Int) {
        val newSize = additional + oldSize
        val chars = data as CharArray
        if (chars.size <= newSize) {
            data = chars.copyOf(newSize.coerceAtLeast(oldSize * 2))
        }
    }

    /**
     * Empty text is a no-op. count is the used length, and the buffer is grown before copying so
     * the write never runs past the array.
     */
    fun append(text: String) {
        val length = text.length
        if (length == 0) {
            return
        }
        ensureCapacity(count, length)
        val chars = data as CharArray
        val position = count
        text.toCharArray(chars, position, 0, text.length)
        count += length
    }

    /**
     * For kind 8 this gives the first count chars of the buffer.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> String(data as CharArray, 0, count)
            else -> super.toString()
        }
    }
}
