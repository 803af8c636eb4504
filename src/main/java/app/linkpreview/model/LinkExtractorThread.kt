/*
 * Debounces edits of a text field and finds the first HTTP URL in the latest text on a background
 * HandlerThread. Each call to scheduleExtraction cancels the pending extraction and queues a copy
 * of the text 800 ms later. handleMessage then extracts the URL and posts it to resultHandler, but
 * only when it differs from the previous result. Nothing is scheduled while workHandler is null or
 * once released is set.
 */
package app.linkpreview.model

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.text.SpannableStringBuilder
import android.widget.EditText
import app.dialog2.LifecycleCleanup
import com.zennezo.ui.feeding.TypedTextWatcher
import com.zennezo.utils.CommonUtils
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class LinkExtractorThread(
    val editText: EditText, val resultHandler: Handler
) : HandlerThread(
    "LinkExtractor#${threadCount.getAndIncrement()}", Process.THREAD_PRIORITY_BACKGROUND
), Handler.Callback {

    val textChangeCallback = TypedTextWatcher(this, 7)
    val sanitizer = LifecycleCleanup(this, 3)
    val released = AtomicBoolean(false)
    var lastQuery: String? = null
    var workHandler: Handler? = null

    fun scheduleExtraction(text: CharSequence) {
        workHandler?.let { handler ->
            if (released.get()) {
                return@let
            }
            handler.removeMessages(MSG_EXTRACT_URL)

            val length = text.length
            // Texts of 1 to 10 characters are ignored and leave the last result in place, while
            // empty text is still queued.
            if (length == 0 || length >= 11) {
                handler.sendMessageDelayed(
                    handler.obtainMessage(
                        MSG_EXTRACT_URL, SpannableStringBuilder(text)
                    ), DELAY_MS
                )
            }
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != MSG_EXTRACT_URL) {
            return false
        }
        val url = CommonUtils.extractFirstHttpUrl(msg.obj as CharSequence)
        if (lastQuery != url) {
            lastQuery = url
            resultHandler.obtainMessage(MSG_RESULT_URL, url).sendToTarget()
        }
        return true
    }

    companion object {

        private const val MSG_EXTRACT_URL = 0

        const val MSG_RESULT_URL = 1

        private const val DELAY_MS = 800L

        private val threadCount = AtomicInteger(0)
    }
}
