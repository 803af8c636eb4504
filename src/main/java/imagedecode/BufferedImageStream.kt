package imagedecode

/**
 * The buffer that an image decode reads from; markLimit is how far a reset may go back.
 */
class BufferedImageStream(@JvmField val buffer: ByteArray) {
    @JvmField
    var markLimit: Int = 0
}
