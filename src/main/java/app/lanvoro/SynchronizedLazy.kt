/*
 * Computes a value once on first access and returns the cached value afterwards, using
 * double-checked locking on a supplied lock or, by default, on itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.lanvoro

import java.io.Serializable
import kotlin.UNINITIALIZED_VALUE

class SynchronizedLazy<out T>(
    initializer: () -> T,
    lock: Any? = null
) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var _value: Any? = UNINITIALIZED_VALUE

    private val lock = lock ?: this
    override val value: T
        get() {
            val _v1 = _value
            // Fast path: once a value is published, the volatile field is read without taking the
            // lock.
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }
            return synchronized(lock) {
                val _v2 = _value
                // Rechecked under the lock, since another thread may have finished initializing
                // after the first check.
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                } else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    // Dropping the initializer lets whatever it captured be released; if the
                    // initializer throws, _value stays unset and a later access retries.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String =
        if (_value !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
