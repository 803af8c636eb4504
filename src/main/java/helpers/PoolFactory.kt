package helpers

import digest.DigestHolder
import java.security.MessageDigest

/**
 * Creates the objects of a pool; kind 5 makes SHA-256 digest holders.
 */
class PoolFactory(private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        5 -> DigestHolder(MessageDigest.getInstance("SHA-256"))
        else -> throw IllegalArgumentException("No pool factory $kind")
    }
}
