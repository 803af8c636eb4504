/*
 * Holds one media entry of a deal: a required URL and an optional credit. Equality and hashing
 * cover both fields. GetDailyDealsCommand builds these only for non-empty URLs and copies the
 * first image entry's URL and credit into the product.
 */
package app.time

/**
 * DailyDeal product's media info.
 */
class MediaInfo (
    val url: String,
    val credit: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is MediaInfo) {
            return false
        }
        val itemUrl = other.url
        val itemCredit = other.credit
        if (url != itemUrl) {
            return false
        }
        if (credit != itemCredit) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null credit adds 0. Example: MediaInfo(u, null) hashes to 31 * u.hashCode().
        return 31 * url.hashCode() + (credit?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("MediaInfo(url=").append(url)
        sb.append(", credit=").append(credit)
        sb.append(")")
        return sb.toString()
    }
}
