/*
 * Watches an EditText, debounces its text on a background HandlerThread, and posts the preview
 * link it finds to a result handler, but only when the link changes. The factory methods build an
 * activity or fragment result handler that forwards results to a weakly held Callback. They then
 * register lifecycle observers, start the thread and attach the text watcher. The lifecycle's
 * onDestroy triggers shutdown, which drops pending work, detaches the watcher and quits the
 * looper.
 */
package com.zennezo.utils.linkpreview

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.widget.EditText

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.zennezo.ui.ActivityFragmentHandler
import com.zennezo.ui.BaseActivity
import com.zennezo.ui.fragment.BaseFragment
import com.zennezo.ui.fragment.FragmentHandler
import com.zennezo.utils.HtmlUtils

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each instance gets a distinct thread name from the shared counter and runs at background
 * priority.
 */
class LinkExtractor(
    val view: EditText,
    private val resultHandler: Handler
) : HandlerThread(
    "LinkExtractor#${threadCounter.getAndIncrement()}", Process.THREAD_PRIORITY_BACKGROUND
), Handler.Callback {

    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?, start: Int, before: Int, count: Int
        ) {
            if (s != null) {
                extract(s)
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            shutdown()
        }
    }

    /**
     * Makes shutdown's cleanup run at most once, even if both the lifecycle and a caller invoke
     * it, and stops extract from scheduling work afterwards.
     */
    private val shutdownFlag = AtomicBoolean(false)
    /**
     * Read and written only in handleMessage on the background thread.
     */
    private var lastUrl: String? = null
    /**
     * Stays null until attachLifecycle runs, so extract ignores text that arrives before then.
     */
    private var handler: Handler? = null

    private fun attachLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(lifecycleObserver)
        // start() must come before looper is read, because a HandlerThread that has not started
        // has no looper.
        start()
        handler = Handler(looper, this@LinkExtractor)
    }

    fun extract(text: CharSequence) {
        val handler = handler
        if (handler != null && !shutdownFlag.get()) {
            // Debounces edits: typing every 200 ms keeps cancelling the pending message, so
            // extraction runs once, 800 ms after the last keystroke.
            handler.removeMessages(MSG_DO_EXTRACT)

            val length = text.length
            // Lengths 1 to 10 only cancel pending work; for example, 10 characters schedule
            // nothing and 11 do. Empty text is still processed, so clearing the field reports a
            // result.
            if (length == 0 || length >= 11) {
                handler.sendMessageDelayed(
                    handler.obtainMessage(
                        MSG_DO_EXTRACT, SpannableStringBuilder(text)
                    ), PROCESS_DELAY_MILLIS
                )
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_DO_EXTRACT -> {
                val url = HtmlUtils.extractPreviewLink(msg.obj as CharSequence, true)
                // Repeated results, including repeated nulls, are not posted again.
                if (lastUrl != url) {
                    lastUrl = url
                    resultHandler.obtainMessage(MSG_URL_EXTRACTED, url).sendToTarget()
                }
                return true
            }
            else -> return false
        }
    }

    fun shutdown() {
        if (shutdownFlag.compareAndSet(false, true)) {
            handler?.removeMessages(MSG_DO_EXTRACT)

            view.removeTextChangedListener(textWatcher)
            // Quitting the looper ends the thread and discards any messages still queued.
            looper.quit()
        }
    }

    /**
     * Delivers extracted URLs to the callback on the host's side; if the weakly held callback has
     * been collected, the result is dropped.
     */
    private class ActivityImpl<T: BaseActivity> internal constructor(
        activity: T,
        callback: LinkExtractor.Callback
    ) : ActivityFragmentHandler<T>(activity) {

        private val callbackRef = WeakReference(callback)

        override fun onHandleMessage(activity: T, msg: Message) {
            when(msg.what) {
                MSG_URL_EXTRACTED -> {
                    callbackRef.get()?.onUrlExtracted(msg.obj as String?)
                }
            }
        }

        private val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                onDestroy()
            }

            override fun onResume(owner: LifecycleOwner) {
                onResumeFragments()
            }
        }

        fun observeLifecycle(lifecycle: Lifecycle) {
            lifecycle.addObserver(lifecycleObserver)
        }
    }

    /**
     * This is the fragment counterpart of ActivityImpl; its lifecycle events are forwarded to
     * onDestroyView and onResume.
     */
    private class FragmentImpl<T: BaseFragment> internal constructor(
        fragment: T,
        callback: LinkExtractor.Callback
    ) : FragmentHandler<T>(fragment) {

        private val callbackRef = WeakReference(callback)

        override fun onHandleMessage(activity: T, msg: Message) {
            when (msg.what) {
                MSG_URL_EXTRACTED -> {
                    callbackRef.get()?.onUrlExtracted(msg.obj as String?)
                }
            }
        }

        private val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                onDestroyView()
            }

            override fun onResume(owner: LifecycleOwner) {
                onResume()
            }
        }

        fun observeLifecycle(lifecycle: Lifecycle) {
            lifecycle.addObserver(lifecycleObserver)
        }
    }

    interface Callback {
        fun onUrlExtracted(url: String?)
    }

    companion object {

        private const val PROCESS_DELAY_MILLIS = 800L
        private const val MSG_DO_EXTRACT = 0
        private const val MSG_URL_EXTRACTED = 1

        private val threadCounter = AtomicInteger(0)

        private fun getInstance(
            v: EditText,
            lifecycle: Lifecycle,
            handler: Handler
        ): LinkExtractor {
            val e = LinkExtractor(v, handler)
            // The lifecycle is attached before the watcher is added, so the handler already exists
            // when the first text change arrives.
            e.attachLifecycle(lifecycle)
            v.addTextChangedListener(e.textWatcher)
            return e
        }

        @JvmStatic
        fun getActivityInstance(
            v: EditText, callback: LinkExtractor.Callback, host: BaseActivity
        ) : LinkExtractor {
            val impl = ActivityImpl(host, callback)
            impl.observeLifecycle(host.lifecycle)
            return getInstance(v, host.lifecycle, impl)
        }

        @JvmStatic
        fun getFragmentInstance(
            v: EditText, callback: LinkExtractor.Callback, host: BaseFragment
        ) : LinkExtractor {
            val res = FragmentImpl(host, callback)
            res.observeLifecycle(host.lifecycle)
            return getInstance(v, host.lifecycle, res)
        }
    }
}
