/*
 * Orders comparables descending by calling b.compareTo(a); reversed() hands back
 * NaturalOrderComparator.
 */
package app.compare

object ReverseOrderComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrderComparator
    }
}
