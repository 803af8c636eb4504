/*
 * Posts a redirect URL to the single-login path of the server named by
 * R.string.server_ms_endpoint. The request goes through a client that uses a WebCookieJar for
 * cookies. processJsonResponse is empty, so that callback writes nothing to the bundle;
 * createHandler supplies a hook built from ConfigHelpers.buildDecoderChain around a
 * DelegatingHandler for this command.
 */
package app.community

import android.accounts.Account
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.analytics.events.DelegatingHandler
import app.helpers.ConfigHelpers
import app.hooks.Hook
import com.zennezo.R
import org.json.JSONObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

class SingleLoginCommand : AccountFeed {
    val redirectUrl: String?

    constructor(
        account: Account,
        redirectUrl: String?,
        ) : super(account) {

        this.redirectUrl = redirectUrl
    }

    constructor(source: Parcel) : super(source) {
        redirectUrl = source.readString()
    }

    override fun getUrlResId(): Int {
        return R.string.server_ms_endpoint
    }

    override fun configureClient(client: OkHttpClient): OkHttpClient {
        // Derives a client from the one the base class configures, differing only in its cookie
        // jar.
        return super.configureClient(client).newBuilder()
            .cookieJar(WebCookieJar())
            .build()
    }

    override fun processJsonResponse(id: Int, response: Response, entity: ResponseBody, bundle: Bundle) {
    }

    override fun createHandler(): Hook {
        return ConfigHelpers.buildDecoderChain(1,
            DelegatingHandler(this, 25))
    }

    override fun buildUrl(serverUri: Uri.Builder, requestBuilder: Request.Builder) {
        val url = serverUri
            .appendPath("api")
            .appendPath("single-login")
            .toString()
        requestBuilder.url(url)
        val requestBodyJSON = JSONObject()
        // With a null redirectUrl, org.json's put removes the key, so the posted body is an empty
        // object.
        requestBodyJSON.put("redirectUrl", redirectUrl)
        requestBuilder.post(requestBodyJSON.toString().toRequestBody(JsonCommand.JSON_TYPE))
        requestBodyJSON.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Must stay in step with the parcel constructor, which reads redirectUrl right after the
        // base fields.
        dest.writeString(redirectUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingleLoginCommand?> =
            CommandParcelCreator2(7)
    }
}
