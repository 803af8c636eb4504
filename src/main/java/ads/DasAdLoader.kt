/*
 * Loads an ad from a URL the user is prompted for, parses the JSON response and passes it to the
 * result callback wrapped in a NimbusBid; any failure is logged and swallowed.
 */
package ads

import adsettings.promptDasUrl
import admodel.AdResponse
import android.view.ViewGroup
import app.callbacks.CallbackLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AdLogger
import ads.nimbus.NimbusBid

class DasAdLoader(private val container: ViewGroup, private val onResult: CallbackLambda) {
    suspend fun CoroutineScope.load() {
        try {
            val context = container.context
            val dasUrl = promptDasUrl(context)

            // A null URL ends the load without invoking the callback.
            if (dasUrl == null) {
                return
            }

            val jsonResult = withContext(Dispatchers.IO) { loadDasAdJson(dasUrl) }
            val adResponse = AdResponse.fromJson(jsonResult)
            onResult(NimbusBid(adResponse))
        } catch (e: Throwable) {
            AdLogger.log("failed when retrieving DAS ad $e")
        }
    }
}
