package cache

import java.io.IOException

/**
 * Keeps the first read failure of the stream it wraps, so that the decode can throw it afterwards.
 */
class ExceptionCatchingStream {
    @JvmField
    var exception: IOException? = null
}
