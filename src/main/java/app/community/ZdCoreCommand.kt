/*
 * Queries the zdcore service about one url, but only with the user's consent: appendJsonParams
 * aborts the request when that consent is not true. processJsonResponse collects the non-empty
 * strings of the reply's p array into the result bundle and marks it SUCCESS. The url is the only
 * state, and it alone drives equality, hashing and parceling.
 */
package app.community

import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import com.zennezo.R
import android.os.Parcelable
import app.bridge.status.ResultStatus
import consent.webview.BootstrapHelper
import com.zennezo.net.commands.RequestInterruptedException
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class ZdCoreCommand : JsonCommand {

    @JvmField
    val url: String

    constructor(url: String) : super() {
        this.url = url
    }

    override fun getUrlResId() = R.string.zdcore_url

    override fun appendJsonParams(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val consent = BootstrapHelper.getInstance(context).getConsent(6)
        // Both false and null consent throw RequestInterruptedException before any URL is set on
        // the request.
        if (consent != true) {
            throw RequestInterruptedException("No user consent [ZD CORE]")
        }
        val url = serverUri.appendQueryParameter("url", url).toString()
        requestBuilder.url(url)
    }

    override fun processJsonResponse(
        statusCode: Int,
        response: Response,
        entity: ResponseBody,
        bundle: Bundle
    ) {
        val responseObject = parseJsonBody(entity)
        // A reply without a p array makes getJSONArray throw JSONException. Entries are read as
        // strings and empty ones are dropped, so ["a", "", 3] gives ["a", "3"].
        val array = responseObject.getJSONArray("p")
        val values = ArrayList<String>()
        val length = array.length()
        for (i in 0 until length) {
            val value = array.optString(i)
            if (value.isNotEmpty()) {
                values.add(value)
            }
        }
        bundle.putStringArrayList("ZdCoreCommand.P_VALUES", values)
        ResultStatus.SUCCESS.writeToBundle(statusCode, bundle)
        values.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ZdCoreCommand

        return this.url == other.url
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ZdCoreCommand> =
            CommandParcelCreator2<ZdCoreCommand>(18)
    }
}
