package textutil

object Messages {
    /** The message followed by the number, e.g. "Unsupported layout type = 3". */
    @JvmStatic
    fun withNumber(number: Int, message: String): String = message + number
}
