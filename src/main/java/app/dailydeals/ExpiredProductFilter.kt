/*
 * Matches products whose expiry timestamp is at or before the given cutoff.
 */
package app.dailydeals

internal class ExpiredProductFilter(private val timestamp: Long) : (Product) -> Boolean {
    override fun invoke(p: Product): Boolean {
        return p.expireAtTimestamp <= timestamp
    }
}
