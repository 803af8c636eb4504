package app.tracking

import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * The client that fires an ad's tracking URLs unless RequestHandlerOverride holds another one.
 */
object DefaultRequestHandler {
    @JvmField
    val handler: Call.Factory = OkHttpClient()
}
