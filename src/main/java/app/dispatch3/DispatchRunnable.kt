/*
 * Wraps one deferred call per kind in a Runnable: run() switches on kind and casts target and the
 * three argument slots to whatever that branch needs. Branches delete a private image and collect
 * failures, post event text over HTTPS, cancel and reschedule work, forward upstream-discarded
 * events for two media libraries, call a holder's dispatch, start a crash-report session, and
 * otherwise schedule a transport event with arg3 as event and arg2 as callback. Fields are never
 * changed after construction.
 */
package app.dispatch3

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.work.Configuration as b_2
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import app.community.DeletePrivateImageCommand
import app.core.ActionHandler
import app.feed.ui.BaseHolder
import app.bridge.status.ResultStatus
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.zennezo.ui.feeding.AccountMediaSyncTask
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Runs one of several deferred actions, chosen by [kind], on the captured arguments. */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
) : Runnable {
    /**
     * Casts are unchecked, so fields that don't match the kind throw ClassCastException.
     */
    override fun run() {
        when (kind) {
            // Deletes through the task's account and the parsed URL, with arg2 as context.
            9 -> {
                DeletePrivateImageCommand.CREATOR
                val m = target as AccountMediaSyncTask
                val url = arg1 as String
                val bundle: Bundle = DeletePrivateImageCommand(m.account, Uri.parse(url)).execute(arg2 as Context, null)
                // Only failed bundles are kept, keyed by URL; arg3 must be non-null, and a
                // repeated URL keeps its last failure.
                if (ResultStatus.fromBundle(bundle) != ResultStatus.SUCCESS) {
                    (arg3 as MutableMap<String, Bundle>?)!![url] = bundle
                }
            }

            // Posts arg3's text to arg1 with arg2 as trace id; runtime and IO errors are logged,
            // not rethrown.
            0 -> {
                val url = arg1 as String
                val traceId = arg2 as String
                val data = arg3 as String
                var input: BufferedInputStream? = null
                var output: BufferedOutputStream? = null
                var connection: HttpsURLConnection? = null
                try {
                    // The connection is wrapped for performance monitoring first; a URL that
                    // doesn't open an HTTPS connection fails the cast, which is caught below as a
                    // RuntimeException.
                    connection = FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection
                    // Only send when the connection could be prepared for the request
                    if (BaseWrapper.configurePostConnection(connection, traceId)) {
                        output = BufferedOutputStream(connection.outputStream)
                        output.write(data.toByteArray())
                        output.flush()
                        Log.d("b", "Sending the event data: $data")
                        // Reading the response code sends the request and waits for the reply.
                        val responseCode = connection.responseCode
                        Log.d("b", "Response code received : $responseCode")
                        // Only a 200 response is read, in one read of at most 1024 bytes, for
                        // logging.
                        if (responseCode == 200) {
                            val bytes = ByteArray(1024)
                            input = BufferedInputStream(connection.inputStream)
                            input.read(bytes)
                            Log.d("b", "Response received: " + String(bytes))
                        }
                    }
                } catch (e: RuntimeException) {
                    Log.e("b", "Error in sendData: ", e)
                } catch (e: IOException) {
                    Log.e("b", "Error in sendData: ", e)
                } finally {
                    // Runs on every path; streams that were never opened are still null here.
                    BaseWrapper.closeAll(input, output, connection)
                }
            }

            // Every scheduler cancels the id's work spec before scheduling runs again with the
            // given configuration and database.
            1 -> {
                val tasks = target as List<Scheduler>
                for (task in tasks) {
                    task.cancel((arg1 as WorkGenerationalId).workSpecId)
                }
                Schedulers.schedule(arg2 as b_2, arg3 as WorkDatabase, tasks)
            }

            // The media library's upstream-discarded event, told to one listener.
            2 -> (arg1 as MediaSourceEventListener).onUpstreamDiscarded(
                (target as MediaSourceEventListener.EventDispatcher).windowIndex,
                arg2 as MediaSource.MediaPeriodId,
                arg3 as MediaLoadData,
            )

            // Hands the enum, set and handler straight to the holder.
            3 -> (target as BaseHolder).dispatch(
                arg1 as Enum<*>,
                arg2 as Set<*>,
                arg3 as ActionHandler,
            )

            // Same forwarding as kind 2, for the older player library's types.
            4 -> (arg1 as com.google.android.exoplayer2.source.MediaSourceEventListener).onUpstreamDiscarded(
                (target as com.google.android.exoplayer2.source.MediaSourceEventListener.EventDispatcher).windowIndex,
                arg2 as com.google.android.exoplayer2.source.MediaSource.MediaPeriodId,
                arg3 as com.google.android.exoplayer2.source.MediaLoadData,
            )

            // A new crash-report session: the metadata writes the user id, keys and rollouts
            // it holds for that session.
            5 -> (target as UserMetadata).setNewSession(arg1 as String)

            else -> (target as DefaultScheduler).schedule(
                arg1 as TransportContext,
                arg3 as EventInternal,
                arg2 as TransportScheduleCallback,
            )
        }
    }
}
