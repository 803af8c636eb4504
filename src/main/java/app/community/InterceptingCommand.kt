/*
 * Wraps the base class's client for a command: the object returned by a() on that client gets a
 * CacheFlagInterceptor bound to the command's context, and a new OkHttpClient is constructed from
 * that object for the request.
 */
package app.community

import android.os.Parcel
import android.os.Parcelable
import interceptors.CacheFlagInterceptor
import okhttp3.OkHttpClient

class InterceptingCommand : SimpleFeedItem {
    /**
     * Both constructors only pass through to SimpleFeedItem; the class adds no parceled state of
     * its own.
     */
    constructor(parcel: Parcel?) : super(parcel)
    constructor(key: String?) : super(key)

    override fun stripCacheFlags(command: NetworkCommand, cc: OkHttpClient): OkHttpClient {
        val result = super.stripCacheFlags(command, cc).a()
        // Adds the interceptor to the client's interceptor list
        result.d.add(CacheFlagInterceptor(command.context))
        return OkHttpClient(result)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InterceptingCommand> = object : Parcelable.Creator<InterceptingCommand> {
            override fun createFromParcel(parcel: Parcel): InterceptingCommand = InterceptingCommand(parcel)

            override fun newArray(size: Int): Array<InterceptingCommand?> = arrayOfNulls(size)
        }
    }
}
