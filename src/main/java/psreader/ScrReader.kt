package psreader

import app.network2.ParsableByteArray

/**
 * Reads the system clock reference of an MPEG program-stream pack header (the bytes after the
 * pack start code) without moving the buffer's position.
 */
object ScrReader {
    private const val TIME_UNSET = -9223372036854775807L

    @JvmStatic
    fun readScr(buffer: ParsableByteArray): Long {
        if (buffer.bytesLeft() < 9) {
            return TIME_UNSET
        }
        val p = buffer.position
        val b = IntArray(9) { buffer.data[p + it].toInt() and 0xFF }
        // MPEG-2 pack header: '01' prefix and the marker bits around the 33-bit clock base.
        val markersOk = (b[0] and 0xC4) == 0x44 && (b[2] and 0x04) == 0x04 &&
            (b[4] and 0x04) == 0x04 && (b[5] and 0x01) == 0x01 && (b[8] and 0x03) == 0x03
        if (!markersOk) {
            return TIME_UNSET
        }
        return ((b[0] and 0x38).toLong() shr 3 shl 30) or
            ((b[0] and 0x03).toLong() shl 28) or
            (b[1].toLong() shl 20) or
            ((b[2] and 0xF8).toLong() shr 3 shl 15) or
            ((b[2] and 0x03).toLong() shl 13) or
            (b[3].toLong() shl 5) or
            ((b[4] and 0xF8).toLong() shr 3)
    }
}
