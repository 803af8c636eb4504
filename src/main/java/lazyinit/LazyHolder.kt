package lazyinit

/**
 * Computes its value on the first get() and keeps it. Clearing [initialized] (and [value]) makes
 * the next get() run the initializer again.
 */
class LazyHolder(private val initializer: () -> Any?) {

    @JvmField
    var initialized = false

    @JvmField
    var value: Any? = null

    fun get(): Any? {
        if (!initialized) {
            value = initializer()
            initialized = true
        }
        return value
    }
}
