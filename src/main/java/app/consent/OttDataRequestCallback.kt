/*
 * Handles the result of a consent data request. On failure it builds a new download call from the
 * request's URL, and on success it forwards to the wrapped callback. The constructor stores its
 * arguments in untyped fields, and each method casts back the ones it needs.
 */
@file:Suppress("UNCHECKED_CAST")

package app.consent

import cmp.CmpLog
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.OTCallback
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.Public.Response.OTResponse
import http.ServiceCall
import network.DownloadCallback
import network.ResultHandler

/**
 * The consent SDK's OTT data request callback: on failure the data is requested again from the
 * request's URL; success goes to the wrapped callback (split out of ConsentDataHelper, kind 4).
 */
class OttDataRequestCallback : OTCallback {
    @JvmField var host: Any? = null
    @JvmField var source: Any? = null
    @JvmField var label: Any? = null
    @JvmField var entries: Any? = null
    @JvmField var storage: Any? = null
    @JvmField var extra: Any? = null

    /**
     * request, api and callback are cast to non-null types later, so a null there throws
     * NullPointerException when that method runs. handler, sdk and otData may stay null.
     */
    constructor(
        request: com.lansano.otpublishers.headless.Internal.Network.g_2?, callback: OTCallback?,
        api: com.lansano.otpublishers.headless.Internal.Network.a_2?, otData: String?,
        handler: ResultHandler?, sdk: OTPublishersHeadlessSDK?,
    ) {
        extra = request
        host = callback
        source = api
        label = otData
        entries = handler
        storage = sdk
    }

    /**
     * The failure response is ignored. The call is enqueued asynchronously with the same request,
     * data, handler and SDK, plus a false flag.
     */
    override fun onFailure(response: OTResponse) {
        val request = extra as com.lansano.otpublishers.headless.Internal.Network.g_2
        val url = request.b
        CmpLog.log(4, "Requesting OTT data from : ", url, "NetworkRequestHandler")
        OTLogger.c(4, "NetworkRequestHandler", " OTT data Download : Download OTT data started")
        val call: ServiceCall<String> =
            (source as com.lansano.otpublishers.headless.Internal.Network.a_2).c(url)
        val handler = entries as ResultHandler?
        val sdk = storage as OTPublishersHeadlessSDK?
        val otData = label as String?
        call.enqueue(DownloadCallback(request, otData, handler, sdk, false))
    }

    override fun onSuccess(response: OTResponse) {
        (host as OTCallback).onSuccess(response)
    }
}
