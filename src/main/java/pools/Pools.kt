package pools

/**
 * Object pools: acquire gives a pooled object, or a new one from the factory when the pool is
 * empty; release gives it back, keeping at most maxSize.
 */
object Pools {
    class Pool(private val maxSize: Int, private val factory: () -> Any) {
        private val items = ArrayDeque<Any>()

        @Synchronized
        fun acquire(): Any = items.removeLastOrNull() ?: factory()

        @Synchronized
        fun release(instance: Any) {
            if (items.size < maxSize) {
                items.addLast(instance)
            }
        }
    }

    @JvmStatic
    fun threadSafe(maxSize: Int, factory: () -> Any): Pool = Pool(maxSize, factory)
}
