/*
 * Orders comparables by their own compareTo; reversed() returns ReverseOrderComparator, which
 * swaps the arguments.
 */
package app.compare

object NaturalOrderComparator : Comparator<Comparable<Any>> {

    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrderComparator
    }
}
