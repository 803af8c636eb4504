package serialization

import app.serialization.Serializer
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Serializers of generic classes, cached per class and per list of type arguments.
 */
interface ParametrizedSerializerCache {
    fun get(key: KClass<*>, types: ArrayList<KType>): Result<Serializer?>
}
