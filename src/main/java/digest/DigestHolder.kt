package digest

import java.security.MessageDigest

/**
 * A pooled message digest, so that each cache-key hash does not create one.
 */
class DigestHolder(@JvmField val messageDigest: MessageDigest)
