package com.zennezo.utils.linkpreview.loader

import android.accounts.Account
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import androidx.annotation.MainThread
import androidx.collection.LruCache
import com.zennezo.auth.AccountManagerHelper
import com.zennezo.net.Status
import com.zennezo.utils.linkpreview.LinkPreviewCommand
import com.zennezo.utils.linkpreview.Preview
import com.zennezo.utils.log.Log
import java.util.WeakHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide loader: results reach each Callback on the main thread, and callbacks are held only
 * weakly, so a collected callback gets nothing.
 */
class LinkPreviewLoader2 private constructor(private val requestExecutor: RequestExecutor) {

    interface Callback {

        /**
         * Loader is notifying that [Preview] data for [url] is ready.
         * @param url Link URL.
         * @param data [Preview] object or `null` in case of an error or invalid link.
         * @param hasError `true` in case if loading has ended with an error.
         */
        fun onLinkPreviewLoaded(url: String, data: Preview?, hasError: Boolean)

        /**
         * Loader is asking to show a placeholder while link preview data can be obtained.
         * @param url Link URL.
         */
        fun onShowPlaceholder(url: String)

    }

    /**
     * Checks if the loader has been destroyed.
     *
     * @return `true` if destroyed, `false` - otherwise
     */
    val isDestroyed: Boolean
        get() = requestExecutor.isDestroyed

    @MainThread
    fun shutdownExecutor() {
        requestExecutor.shutdown()
    }

    /**
     * Loads [Preview] data for [Request.url] and notifies about the result using [Request.target].
     * Returns existing data if there is any or loads it using network source.
     *
     * @param request [Request] instance.
     */
    @MainThread
    fun load(request: Request) {
        requestExecutor.execute(request)
    }

    /**
     * Request executor interface.
     */
    private interface RequestExecutor {
        /**
         * `true` if the executor has been destroyed, `false` - otherwise.
         */
        val isDestroyed: Boolean

        /**
         * Destroys this executor.
         */
        fun shutdown()

        /**
         * Loads [Preview] data for [Request.url] and notifies about the result using [Request.target].
         * Returns existing data if there is any or loads it using network source.
         *
         * @param request [Request] instance.
         */
        fun execute(request: Request)
    }

    /**
     * Request executor implementation.
     *
     * @property context Application context.
     * @property executor Thread pool executor for running of requests.
     * @property resultHandler Handler which is responsible for delivering of results.
     * @property memoryCache LRU like cache.
     */
    private class RequestExecutorImpl(
        private val context: Context,
        private val executor: ThreadPoolExecutor,
        private val resultHandler: ResultHandler,
        private val memoryCache: MemoryCache,
        private val destroyedFlag: AtomicBoolean = AtomicBoolean(false)
    ) : HandlerThread(
        "LinkPreviewLoader2_Executor#${serial.andIncrement}", Process.THREAD_PRIORITY_BACKGROUND
    ), RequestExecutor {

        /**
         * Targets which are waiting for data to be loaded.
         */
        private val pendingTargets: MutableMap<Callback, String> = WeakHashMap()

        /**
         * Handler for inserting of requests to the queue.
         */
        private var handler: Handler? = null

        private val handlerCallback = Handler.Callback { msg ->
            when (msg.what) {
                WHAT_REQUEST_JOB -> {
                    val request = msg.obj as Request
                    // Shutdown can happen after the message was queued; such requests are dropped
                    // without any result.
                    if (!destroyedFlag.get()) {
                        submitJob(request)
                    }
                    return@Callback true
                }
            }
            false
        }

        override val isDestroyed: Boolean
            get() = destroyedFlag.get()

        override fun execute(request: Request) {
            if (destroyedFlag.get()) {
                return
            }

            // Nothing to deliver to once the callback has been collected.
            val requestTarget = request.targetCallback() ?: return

            // Each callback waits for at most one url. A repeat of the same url while pending is
            // ignored; a different url replaces the old one, so the old url's result is later
            // dropped in deliver. Keys are weak, so collected callbacks fall out of the map.
            val load = synchronized(pendingTargets) {
                if (pendingTargets[requestTarget] != request.url) {
                    pendingTargets[requestTarget] = request.url
                    true
                } else {
                    false
                }
            }

            if (load) {

                // Check if we don't have anything in memory cache
                if (memoryCache[request.url].also { data ->
                        if (data != null) {
                            // Cache hit: load runs on the main thread, so the callback is called
                            // directly, with no placeholder.
                            deliver(requestTarget, request.url, data)
                        }
                    } == null) {

                    // In case there is nothing in cache - let's show user placeholder
                    showPlaceholder(request)

                    // And put a job to the queue
                    enqueueMessage(request)
                }
            }

        }

        /**
         * Must run before execute: until then handler is null and enqueueMessage drops requests.
         * getLooper blocks until the started thread has prepared its looper.
         */
        fun startHandler() {
            start()
            handler = Handler(looper, handlerCallback)
        }

        /**
         * Schedules data delivery.
         *
         * @param target [Callback] instance.
         * @param url Url of preview.
         * @param resultData Result of loading.
         */
        private fun deliver(target: Callback?, url: String, resultData: ResultData) {
            if (target != null) {
                val load = synchronized(pendingTargets) {
                    // Delivers only if the target is still waiting for this url, and removes the
                    // entry so each wait yields a single result.
                    if (url == pendingTargets[target]) {
                        pendingTargets.remove(target)
                        true
                    } else {
                        false
                    }
                }
                if (load) {
                    resultHandler.deliverResult(target, resultData.url, resultData.preview, resultData.hasError)
                }
            }
        }

        /**
         * Calls [Callback.onShowPlaceholder].
         *
         * @param request [Request] instance.
         */
        private fun showPlaceholder(request: Request) {
            request.target.get()?.also { target ->
                resultHandler.deliverPlaceholder(target, request.url)
            }
        }

        /**
         * Submits a request execution to the pool.
         *
         * @param request Request.
         */
        private fun submitJob(request: Request) {
            // Runs on the handler thread. A full pool or one already shut down throws
            // RejectedExecutionException; the target then gets an error result instead of waiting
            // forever.
            try {
                executor.submit(PreviewJob(request))
            } catch (e: RejectedExecutionException) {
                deliver(request.targetCallback(), request.url, ResultData(request.url, null, true))
            }
        }

        /**
         * Queues [request] for submission on the handler thread.
         *
         * @param request Request.
         */
        private fun enqueueMessage(request: Request) {
            handler?.obtainMessage(WHAT_REQUEST_JOB, request)?.sendToTarget()
        }

        /**
         * compareAndSet makes this run once. Queued messages are dropped before the looper quits.
         * Clearing pendingTargets means a job still running on the pool finds no waiting target
         * when it reaches deliver, and sends nothing.
         */
        override fun shutdown() {
            if (destroyedFlag.compareAndSet(false, true)) {
                handler?.removeMessages(WHAT_REQUEST_JOB)
                quit()
                executor.shutdown()
                memoryCache.removeAll()
                synchronized(pendingTargets) {
                    pendingTargets.clear()
                }
            }
        }

        /**
         * Read for every job, so it follows the latest account; may be null.
         */
        private val account: Account?
            get() = AccountManagerHelper.getInstance(context).getLastAccount()

        /**
         * Job for resolving a preview by calling [LinkPreviewCommand].
         *
         * @property request Current request.
         */
        private inner class PreviewJob(private val request: Request) : Runnable {
            // Runs on a pool thread.
            override fun run() {
                try {
                    // Check if we have saved data
                    val savedData = memoryCache[request.url]
                    // An earlier job for the same url may have filled the cache while this one was
                    // queued.
                    if (savedData != null) {
                        deliver(request.targetCallback(), request.url, savedData)
                        return
                    }
                    // Skips the network call once the callback has been collected.
                    if (request.targetCallback() == null) {
                        // No target to deliver to
                        return
                    }
                    // Resolve preview object
                    val resultBundle = LinkPreviewCommand(
                            account,
                            request.url
                    ).call(context)
                    val preview = LinkPreviewCommand.getEntry(resultBundle)
                    // Notify target
                    val resultData = ResultData(
                            request.url,
                            preview,
                            Status.getStatus(resultBundle) !== Status.SUCCESS
                    )
                    // Errors are not cached, so a later request for the url retries the network.
                    if (!resultData.hasError) {
                        memoryCache.put(resultData)
                    }
                    deliver(request.targetCallback(), request.url, resultData)
                } catch (tr: Exception) {
                    // An exception delivers an error result, so the target stops waiting.
                    Log.crashlytics(TAG, "Preview job failed", tr)
                    deliver(request.targetCallback(), request.url, ResultData(request.url, null, true))
                }
            }

        }

        /**
         * Counter shared by all instances, giving each executor thread a unique name.
         */
        companion object {
            val serial = AtomicInteger()
            private const val WHAT_REQUEST_JOB = 0x0000
        }
    }

    /**
     * Cache interface.
     */
    private interface MemoryCache {
        /**
         * Stores data.
         *
         * @param data [ResultData] instance.
         */
        fun put(data: ResultData)

        /**
         * Obtains data from the cache.
         *
         * @param url Url to find.
         * @return [ResultData] instance or `null` in case of cache miss.
         */
        operator fun get(url: String): ResultData?

        /**
         * Evict all data from the cache.
         */
        fun removeAll()
    }

    /**
     * Result handler interface.
     */
    private interface ResultHandler {
        /**
         * Schedules showing of a placeholder for [Callback.onShowPlaceholder].
         *
         * @param callback Callback target.
         * @param url Preview url.
         */
        fun deliverPlaceholder(callback: Callback, url: String)

        /**
         * Schedules delivering of the result for [Callback.onLinkPreviewLoaded].
         *
         * @param callback Callback target.
         * @param url Preview url.
         * @param preview Preview instance.
         * @param hasError `true` in case of error loading.
         */
        fun deliverResult(callback: Callback, url: String, preview: Preview?, hasError: Boolean)
    }

    /**
     * Result data holder.
     *
     * @property url Preview url.
     * @property preview Preview instance.
     * @property hasError `true` in case of error loading.
     */
    private data class ResultData(
        val url: String,
        val preview: Preview?,
        val hasError: Boolean
    )

    /**
     * [ResultHandler] on top of [Handler] bound to the main looper.
     */
    private class ResultHandlerImpl : Handler(Looper.getMainLooper()), ResultHandler {

        /**
         * Calls the callback directly on the main thread; from any other thread it posts to the
         * main looper, so callbacks always run on the main thread.
         */
        override fun deliverPlaceholder(callback: LinkPreviewLoader2.Callback, url: String) {
            if (isMainThread()) {
                callback.onShowPlaceholder(url)
            } else {
                obtainMessage(WHAT_PLACEHOLDER, Pair(callback, url)).sendToTarget()
            }
        }

        override fun deliverResult(callback: LinkPreviewLoader2.Callback, url: String, preview: Preview?, hasError: Boolean) {
            if (isMainThread()) {
                callback.onLinkPreviewLoaded(url, preview, hasError)
            } else {
                obtainMessage(WHAT_RESULT, Pair(callback, ResultData(url, preview, hasError))).sendToTarget()
            }
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                WHAT_PLACEHOLDER -> {
                    val p = msg.obj as Pair<LinkPreviewLoader2.Callback, String>
                    p.first.onShowPlaceholder(p.second)
                }
                WHAT_RESULT -> {
                    val p = msg.obj as Pair<LinkPreviewLoader2.Callback, ResultData>
                    p.first.onLinkPreviewLoaded(p.second.url, p.second.preview, p.second.hasError)
                }
            }
        }

        companion object {
            private fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()
            private const val WHAT_PLACEHOLDER = 0
            private const val WHAT_RESULT = 1
        }
    }

    /**
     * [MemoryCache] implementation with [LruCache].
     *
     * @param maxSize Maximum number of cached entries.
     */
    private class LruMemoryCache(
        maxSize: Int
    ) : MemoryCache {

        /**
         * Default sizing counts entries, so maxSize is a number of previews: 100 here.
         */
        private val cache: LruCache<String, ResultData> = LruCache(maxSize)

        override fun put(data: ResultData) {
            cache.put(data.url, data)
        }

        override fun get(url: String): ResultData? = cache[url]

        override fun removeAll() {
            cache.evictAll()
        }
    }

    companion object {

        private const val TAG = "LinkPreviewLoader2"

        private val lock = Any()

        private var instance: LinkPreviewLoader2? = null

        @MainThread
        @JvmStatic
        fun getInstance(context: Context): LinkPreviewLoader2 {
            // A destroyed instance is replaced by a new one instead of being returned.
            synchronized(lock) {
                return instance?.takeUnless { it.isDestroyed }
                        ?: run {
                            val rh = createResultHandler()
                            val mc = createMemoryCache()
                            // Application context, so the loader does not keep an Activity alive.
                            val cxt = context.applicationContext
                            val ex = buildRequestExecutor(cxt, rh, mc)
                            val loader = LinkPreviewLoader2(ex).also {
                                instance = it
                            }
                            loader
                        }
            }
        }

        /**
         * Takes the current instance, if any, and shuts it down.
         */
        @JvmStatic
        fun shutdown() {
            // The reference is cleared before shutdown, so the next getInstance builds a fresh
            // loader.
            takeInstance()?.shutdownExecutor()
        }

        private fun takeInstance(): LinkPreviewLoader2? {
            synchronized(lock) {
                val i = instance
                instance = null
                return i
            }
        }

        private fun createResultHandler(): ResultHandler {
            return ResultHandlerImpl()
        }

        private fun createMemoryCache(): MemoryCache {
            return LruMemoryCache(100)
        }

        @MainThread
        private fun buildRequestExecutor(
            cxt: Context,
            resultHandler: ResultHandler,
            memoryCache: MemoryCache
        ): RequestExecutor {
            val threadFactory: ThreadFactory = object : ThreadFactory {
                private val threadCounter = AtomicInteger()
                override fun newThread(r: Runnable): Thread {
                    return Thread(r, "[LinkPreviewLoader2#${threadCounter.getAndIncrement()}]")
                }
            }
            // Core 1, max 5, queue of 50: extra threads start only once the queue is full, so up
            // to 50 jobs wait behind one thread, then up to 4 more threads start; with 5 running
            // and 50 queued, the 56th submit is rejected. Threads above the core stop after 1
            // second idle.
            val executor = ThreadPoolExecutor(
                    1,
                    5,
                    1L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(50),
                    threadFactory
            )
            return RequestExecutorImpl(
                    cxt,
                    executor,
                    resultHandler,
                    memoryCache
            ).also {
                // Started here so the handler exists before the loader is returned.
                it.startHandler()
            }
        }

    }

}
