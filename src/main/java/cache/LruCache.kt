package cache

/**
 * A map bounded by a number of entries that drops the least recently used one when full.
 */
class LruCache(private val maxSize: Long) {
    private val map = LinkedHashMap<Any?, Any?>(16, 0.75f, true)

    fun get(key: Any?): Any? = map[key]

    fun put(key: Any?, value: Any?): Any? {
        val previous = map.put(key, value)
        while (map.size > maxSize) {
            map.remove(map.keys.first())
        }
        return previous
    }
}
