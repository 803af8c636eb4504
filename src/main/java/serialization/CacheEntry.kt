package serialization

import java.lang.ref.SoftReference

/**
 * The cached value of one class, held softly so the memory can be reclaimed; getOrCreate makes it
 * again when it was.
 */
class CacheEntry {
    @JvmField
    @Volatile
    var reference: SoftReference<Any?> = SoftReference(null)

    @Synchronized
    fun getOrCreate(factory: () -> Any): Any {
        reference.get()?.let { return it }
        val value = factory()
        reference = SoftReference(value)
        return value
    }
}
