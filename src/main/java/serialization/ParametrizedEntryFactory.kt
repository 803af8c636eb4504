package serialization

/**
 * Creates a class's cache entry; kind 0 makes a ParametrizedCacheEntry.
 */
class ParametrizedEntryFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> ParametrizedCacheEntry()
        else -> throw IllegalArgumentException("No entry factory $kind")
    }
}
