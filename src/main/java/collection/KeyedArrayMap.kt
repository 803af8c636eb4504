package collection

/**
 * A map kept in insertion order, sized for its expected number of entries.
 */
class KeyedArrayMap(capacity: Int) : LinkedHashMap<Any?, Any?>(maxOf(capacity, 1))
