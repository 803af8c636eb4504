/*
 * Reads a SparseArrayCompat entry by int key, giving null when absent.
 */
package collection

import androidx.collection.SparseArrayCompat

object SparseArrays {
    @JvmStatic
    fun get(array: SparseArrayCompat<*>, key: Int): Any? = array.get(key)
}
