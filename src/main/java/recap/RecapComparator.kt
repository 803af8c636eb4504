package recap

/**
 * Orders recap cards by their sort order.
 */
class RecapComparator : Comparator<RecapEntry> {
    override fun compare(first: RecapEntry, second: RecapEntry): Int {
        return first.sortOrder.compareTo(second.sortOrder)
    }
}
