package serialization

import java.util.concurrent.ConcurrentHashMap

/**
 * The serializers of one generic class, by their wrapped type arguments.
 */
class ParametrizedCacheEntry {
    @JvmField
    val serializers = ConcurrentHashMap<Any, Any>()
}
