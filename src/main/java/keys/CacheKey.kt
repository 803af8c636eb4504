package keys

import java.security.MessageDigest

/**
 * A key of a disk cache entry, which adds its identity to a digest.
 */
interface CacheKey {
    fun updateDigest(messageDigest: MessageDigest)
}
