package serialization

import kotlin.reflect.KType

/**
 * A type argument as a cache key: equal when the types are.
 */
data class WrappedType(val type: KType)
