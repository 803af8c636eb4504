/*
 * A background handler thread that holds the shared state for loading link previews: a pool
 * executor, a memory cache, a main-thread result handler and a map from each waiting callback to
 * the url it awaits. Its handler has to be attached after the thread starts, using its looper.
 * deliverResult gives a finished result to a callback only if that callback still awaits the same
 * url, then calls it on the main thread.
 */
package app.linkpreview

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import app.breastfeeding.MessageHandler
import app.consent3.ConsentCallbacks
import java.util.WeakHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class LinkPreviewLoader(val context: Context, val executor: ThreadPoolExecutor, val resultHandler: ResultHandler,
                        val memoryCache: ConsentCallbacks) : HandlerThread("LinkPreviewLoader2_Executor#${threadCounter.getAndIncrement()}", Process.THREAD_PRIORITY_BACKGROUND) {

    companion object {
        private val threadCounter = AtomicInteger(0)
    }

    /**
     * Weak keys let waiting callbacks be garbage collected; every access in the shown code
     * synchronizes on the map itself.
     */
    val pendingCallbacks = WeakHashMap<LinkPreviewCallback, String>()
    val isDestroyed = AtomicBoolean(false)
    var handler: Handler? = null

    val handlerCallback: Handler.Callback = MessageHandler(this, 3)

    // Delivers the result only if the callback is still waiting for this url.
    fun deliverResult(callback: LinkPreviewCallback?, pendingUrl: String, result: ResultData) {
        callback?.also{
            val deliver = synchronized(pendingCallbacks) {
                // If the callback has since asked for another url, or was already served, the
                // stale result is dropped; removing the entry means each request is delivered at
                // most once.
                if (pendingUrl == pendingCallbacks[it]) {
                    pendingCallbacks.remove(it)
                    true
                } else {
                    false
                }
            }
            if (deliver) {
                val url = result.url
                val preview = result.preview
                val hasError = result.hasError
                // On the main thread the callback runs at once; otherwise the result is posted to
                // ResultHandler as message 1.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    it.onPreviewLoaded(url, preview, hasError)
                } else {
                    resultHandler.obtainMessage(1, Pair(it, ResultData(url, preview, hasError))).sendToTarget()
                }
            }
        }
    }
}
