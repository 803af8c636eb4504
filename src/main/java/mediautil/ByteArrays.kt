/*
 * Holds one shared zero-length byte array for callers to reuse.
 */
package mediautil

object ByteArrays {
    /**
     * Java code reads it as the static field ByteArrays.EMPTY.
     */
    @JvmField
    val EMPTY = ByteArray(0)
}
