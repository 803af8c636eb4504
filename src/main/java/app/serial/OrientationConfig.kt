/*
 * Mask bit 1 marks enabled as supplied and bit 2 marks orientation; absent values become true and
 * "none".
 */
package app.serial


@r9.g_2
class OrientationConfig(mask: Int, orientation: String?, enabled: Boolean) {

    @JvmField
    val enabled: Boolean = if ((mask and 1) == 0) true else enabled

    @JvmField
    val orientation: String? = if ((mask and 2) == 0) "none" else orientation

    companion object {}

    init {
        // Any other orientation, including null passed with bit 2 set, throws
        // IllegalArgumentException.
        require(this.orientation in listOf("none", "landscape", "portrait"))
    }

}
