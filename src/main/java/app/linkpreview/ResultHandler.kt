/*
 * Runs on the looper it is given, which is the main one in the holder, and turns messages into
 * callback calls: message 0 reports loading for a url and message 1 delivers a result; other codes
 * are ignored.
 */
package app.linkpreview

import android.os.Handler
import android.os.Looper
import android.os.Message

class ResultHandler(looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                val job = msg.obj as Pair<LinkPreviewCallback, String>
                job.first.onPreviewLoading(job.second)
            }
            1 -> {
                val job = msg.obj as Pair<LinkPreviewCallback, ResultData>
                job.first.onPreviewLoaded(job.second.url, job.second.preview, job.second.hasError)
            }
        }
    }
}
