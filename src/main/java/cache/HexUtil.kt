package cache

object HexUtil {
    @JvmField
    val HEX_DIGITS: CharArray = "0123456789abcdef".toCharArray()

    /** Holds the hex digits of one SHA-256 digest; callers fill it under its lock. */
    @JvmField
    val HEX_BUFFER = CharArray(64)
}
