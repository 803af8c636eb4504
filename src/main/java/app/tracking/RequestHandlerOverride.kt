package app.tracking

import okhttp3.Call

/**
 * A client that replaces DefaultRequestHandler's for the ad tracking requests while it is set.
 */
object RequestHandlerOverride {
    @JvmField
    @Volatile
    var handler: Call.Factory? = null
}
