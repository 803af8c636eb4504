/*
 * Keeps one process-wide LinkPreviewLoader and serves as the entry point for preview requests.
 * getInstance builds a new loader thread, executor and cache whenever there is none or the current
 * one is marked destroyed, and starts the thread before creating its handler. load records the
 * callback's url in the pending map and answers from the memory cache when it can. Otherwise it
 * reports loading and posts the request to the loader thread.
 */
package app.linkpreview

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.collection.LruCache
import app.consent3.ConsentCallbacks
import app.widget.NamedThreadFactory
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class LinkPreviewLoaderHolder private constructor(private val loader: LinkPreviewLoader) {

    companion object {

        private val lock = Any()
        private var instance: LinkPreviewLoaderHolder? = null

        @JvmStatic
        fun getInstance(context: Context): LinkPreviewLoaderHolder {
            // The lock makes concurrent first calls share one loader instead of starting two
            // threads.
            synchronized(lock) {
                return instance?.let{ stateHolder ->
                    if (!stateHolder.loader.isDestroyed.get()) {
                        return@let stateHolder
                    }
                    return@let null
                } ?: run {
                    val resultHandler = ResultHandler(Looper.getMainLooper())
                    val cache = ConsentCallbacks(2)
                    // The application context keeps the loader from holding on to an activity for
                    // its whole lifetime.
                    val appContext = context.applicationContext
                    val threadFactory = NamedThreadFactory(4)
                    // One core thread and at most five, with idle extra threads stopping after one
                    // second; extra threads start only once the queue of 50 tasks is full.
                    val executor = ThreadPoolExecutor(1, 5, 1, TimeUnit.SECONDS, LinkedBlockingQueue(50), threadFactory)

                    val thread = LinkPreviewLoader(appContext, executor, resultHandler, cache)
                    thread.start()
                    // thread.looper waits until the started thread has prepared its looper, which
                    // is why start must come first.
                    thread.handler = Handler(thread.looper, thread.handlerCallback)
                    val stateHolder = LinkPreviewLoaderHolder(thread)
                    instance = stateHolder
                    return stateHolder
                }
            }
        }
    }

    // Serves the request from the memory cache or hands it to the loader thread.
    fun load(request: Request) {
        val loader = this.loader
        if (!loader.isDestroyed.get()) {
            val callback = request.callback.get()
            if (callback != null) {
                val isNew = synchronized(loader.pendingCallbacks) {
                    // A repeat request for the url the callback already awaits is ignored. A
                    // different url replaces the old one: asking for A and then B leaves B
                    // pending, so A's result fails the url check on delivery.
                    if (loader.pendingCallbacks[callback] != request.url) {
                        loader.pendingCallbacks[callback] = request.url
                        true
                    } else {
                        false
                    }
                }
                if (isNew) {
                    val cached = (loader.memoryCache.cache as LruCache<String, ResultData>).get(request.url)
                    if (cached != null) {
                        loader.deliverResult(callback, request.url, cached)
                        return
                    }
                    // The callback is read again from the weak reference; if it has been
                    // collected, the loading notice is skipped but the request is still posted.
                    val loadingCallback = request.callback.get()
                    if (loadingCallback != null) {
                        val url = request.url
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            loadingCallback.onPreviewLoading(url)
                        } else {
                            loader.resultHandler.obtainMessage(0, Pair(loadingCallback, url)).sendToTarget()
                        }
                    }
                    loader.handler?.obtainMessage(0, request)?.sendToTarget()
                }
            }
        }
    }
}
