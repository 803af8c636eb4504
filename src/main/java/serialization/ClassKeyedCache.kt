/*
 * Gives each class one shared CacheEntry, created on first get and kept thereafter.
 */
package serialization

import java.util.concurrent.ConcurrentHashMap

/**
 * One CacheEntry per class.
 */
class ClassKeyedCache {
    private val entries = ConcurrentHashMap<Class<*>, CacheEntry>()

    fun get(type: Class<*>): Any = entries.getOrPut(type) { CacheEntry() }
}
