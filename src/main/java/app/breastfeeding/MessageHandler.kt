/*
 * Routes handler messages to one of four targets, chosen by the constructor's what. It returns
 * true when a message is handled and false to let the Handler use its own handling. Selector 1
 * checks whether the tracked child still exists as an active row. If it does not, it sends message
 * 1 carrying the user and child ids under the same keys that selector 0 reads, and selector 0 then
 * stops the matching timer session. Selector 3 hands link-preview requests to an executor, and any
 * other selector records element impressions.
 */
package app.breastfeeding

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import app.dispatch5.DispatchRunnable
import impression.ElementImpressionTracker
import impression.PendingRecord
import app.linkpreview.LinkPreviewLoader
import app.linkpreview.Request
import app.linkpreview.ResultData
import app.log.CrashLog
import app.sync2.Children
import app.sync2.ProviderUtils
import com.zennezo.feeding.BreastFeedingTimerService
import java.util.concurrent.RejectedExecutionException

class MessageHandler(
    private val target: Any,
    private val what: Int
) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        return when (what) {
            0 -> {
                // A missing key yields -1, so a session only matches if its ids are also -1.
                val userId = msg.data.getLong("USER_LOCAL_ID", -1)
                val childId = msg.data.getLong(".CHILD_LOCAL_ID", -1)
                when (msg.what) {
                    1 -> {
                        val service = target as BreastFeedingTimerService
                        synchronized(service.lock) {
                            // Only the session owned by exactly this user and child is stopped;
                            // any other session keeps running.
                            service.session.takeIf {
                                it != null && it.userLocalId == userId && it.childLocalId == childId
                            }?.let {
                                CrashLog.logError("BreastFeedingTimerService", "Tracked child removed")
                                service.stopSession(true)
                            }
                        }
                        true
                    }
                    else -> throw UnsupportedOperationException()
                }
            }
            1 -> {
                when (msg.what) {
                    0 -> {
                        val registrationId: Long
                        val childId: Long
                        val tracker = target as ChildTrackerThread
                        // The two values are copied together under the tracker lock, so they form
                        // one consistent pair.
                        synchronized(tracker.lock) {
                            registrationId = tracker.startTime
                            childId = tracker.endTime
                        }
                        try {
                            // A value of -1 means nothing is tracked, so the query is skipped.
                            if (registrationId != -1L && childId != -1L) {
                                val res = ProviderUtils.countRows(
                                    tracker.service.contentResolver, Children.CONTENT_URI,
                                    "_id=? AND IsActive=?",
                                    arrayOf(childId.toString(), 1.toString())
                                )
                                // If no active row has this id, the child counts as removed.
                                // Clearing queued message 1 first leaves only one removal notice
                                // waiting.
                                if (res <= 0) {
                                    target.workHandler.removeMessages(1)
                                    val args = target.workHandler.obtainMessage(1)
                                    args.data = Bundle(2).also {
                                        it.putLong("USER_LOCAL_ID", registrationId)
                                        it.putLong(".CHILD_LOCAL_ID", childId)
                                    }
                                    args.sendToTarget()
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(ChildTrackerThread.THREAD_NAME, "Unable to validate child")
                        }
                        true
                    }
                    else -> false
                }
            }
            3 -> {
                when (msg.what) {
                    0 -> {
                        val request = msg.obj as Request
                        val loader = target as LinkPreviewLoader
                        // Requests that arrive after the loader is destroyed are dropped, but
                        // still count as handled.
                        if (!loader.isDestroyed.get()) {
                            try {
                                loader.executor.submit(DispatchRunnable(loader, request))
                            } catch (e: RejectedExecutionException) {
                                val callback = request.callback.get()
                                val url = request.url
                                // If the executor refuses the task, the caller still receives a
                                // result for the url, with null data and the flag set to true.
                                loader.deliverResult(callback, url, ResultData(url, null, true))
                            }
                        }
                        true
                    }
                    else -> false
                }
            }
            else -> {
                when (msg.what) {
                    // A non-PendingRecord object or a null entry is ignored, but the message still
                    // counts as handled.
                    0 -> {
                        (msg.obj as? PendingRecord)?.let { record ->
                            record.entry?.let { entry ->
                                val tracker = target as ElementImpressionTracker
                                // Each element id is reported only once
                                if (tracker.impressions.getItems().add(entry.impressionId)) {
                                    tracker.track(entry)
                                    tracker.listenerStorage.notifyObservers(ElementImpressionTracker.IMPRESSION_EVENT, entry)
                                }
                            }
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }
}
