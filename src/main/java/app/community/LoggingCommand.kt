/*
 * A SimpleFeedItem whose HTTP client gets a CacheControlNetworkInterceptor, built from the
 * loader's context, on top of whatever client the superclass method returns. Because newBuilder
 * yields a new OkHttp client, the client that was passed in is left unmodified.
 */
package app.community

import android.os.Parcel
import android.os.Parcelable
import com.zennezo.net.commands.CacheControlNetworkInterceptor
import okhttp3.OkHttpClient

class LoggingCommand : SimpleFeedItem {

    constructor(source: Parcel) : super(source)

    constructor(url: String) : super(url)

    override fun stripCacheFlags(feedItemLoader: NativeArticleLoader,
                                 cacheControl: OkHttpClient): OkHttpClient {
        val newBuilder = super.stripCacheFlags(feedItemLoader, cacheControl).newBuilder()
        // Adds a network interceptor to the client
        newBuilder.addNetworkInterceptor(CacheControlNetworkInterceptor(feedItemLoader.context))
        return newBuilder.build()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LoggingCommand> =
                CommandParcelCreator<LoggingCommand>(11)
    }
}
