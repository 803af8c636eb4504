package app.trackrequest

import ads.NimbusAd
import android.util.Log
import app.vast.AdEvent2
import kotlinx.coroutines.CoroutineScope
import okhttp3.Call
import okhttp3.Request

/**
 * Calls each tracking URL the ad holds for the event, one after the other, through the given
 * client. A URL that fails or answers with an error status is logged and the next one is still
 * called; an ad without trackers for the event does nothing.
 */
class TrackEventTask(
    private val ad: NimbusAd,
    private val event: AdEvent2,
    private val handler: Call.Factory,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val urls = ad.trackers(event) ?: return
        for (url in urls) {
            runCatching {
                handler.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (!response.isSuccessful) {
                        Log.w(TAG, "$event tracker answered ${response.code}: $url")
                    }
                }
            }.onFailure {
                Log.w(TAG, "$event tracker failed: $url", it)
            }
        }
    }

    companion object {
        private const val TAG = "TrackEventTask"
    }
}
