/*
 * Turns the OkHttp reply to a bid request into either a NimbusBid for client.handleResponse or an
 * error for client.handleError. Transport failures report code -1, and unsuccessful or bodyless
 * replies report the HTTP code. Any exception inside the try, including one from handleResponse,
 * is logged and reported as -2.
 */
package ads.nimbus

import ads.config.ErrorListener
import ads.response.AdResponse
import ads.types.AdType
import ads.types.AdTypeResolver
import app.logging.AdLogger
import com.valtator.request.OkHttpNimbusClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

@Suppress("NAME_SHADOWING")
internal class BidCallback(
    private val client: OkHttpNimbusClient,
    private val listener: ResponseHandler,
    private val request: NimbusRequestBuilder,
) : Callback {

    override fun onFailure(call: Call, e: IOException) = client.handleError(
        -1,
        e,
        listener as ErrorListener
    )

    override fun onResponse(call: Call, response: Response) {
        val listener = listener
        val client = client
        try {
            val body = response.body
            if (response.isSuccessful && body != null) {
                val ad = AdResponse.fromJson(body.string())
                val bid = NimbusBid(ad).apply {
                    extras["is_rewarded"] = (AdTypeResolver.resolve(request) == AdType.Rewarded).toString()
                }
                client.handleResponse(bid, listener)
            } else {
                val code = response.code
                // Uses the body text as the message whenever a body exists, even if that text is
                // empty; the status message is used only when the body is null.
                val error = body?.string() ?: response.message
                client.handleError(code, RuntimeException(error), listener as ErrorListener)
            }
        } catch (e: Exception) {
            AdLogger.log(e.message ?: "Error parsing Nimbus response")
            client.handleError(-2, e, listener as ErrorListener)
        } finally {
            // Runs on every path, so the response is closed after success, an error reply or an
            // exception.
            response.close()
        }
    }
}
