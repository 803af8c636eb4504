package bytes

import okio.ByteString

/**
 * An immutable run of bytes, such as one encoded JSON name.
 */
class ByteSequence(@JvmField val bytes: ByteString)
