package app.validation

import java.util.LinkedHashMap

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one.
 */
class BoundedMap<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>(maxSize, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
}
