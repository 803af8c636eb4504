/*
 * Runs one of four jobs, chosen by kind, on whichever thread calls run(): it passes instance to a
 * Consumer, runs a command carried in a scheduled job's extras, hands a load task's result to its
 * owner, or loads a link preview through an in-memory cache. The constructors only store the three
 * values and run() reads them; nothing else is shared between the branches. Each branch casts
 * instance and payload to the types it needs, so a mismatched pair fails with a ClassCastException
 * when run() is called.
 */
package app.dispatch5

import android.app.job.JobParameters
import android.content.Intent
import android.os.Parcelable
import android.os.Process
import androidx.collection.LruCache
import androidx.core.util.Consumer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import app.account.AccountHelper
import app.bridge.status.CommandExecutor
import app.bridge.status.ResultStatus
import app.helpers.AppHelpers
import app.linkpreview.LinkPreviewCallback
import app.linkpreview.LinkPreviewLoader
import app.linkpreview.Request
import app.linkpreview.ResultData
import app.linkpreview.model.LinkPreview
import app.linkpreview.model.LinkPreviewRequest
import app.log.CrashLog
import app.taskloader.LoadTask
import com.zennezo.net.ExecutorJobSchedulerService
import com.zennezo.widget.RemoteIntentUtils

/**
 * Runnable whose work is selected by [kind]; [instance] and [payload] are the objects that work acts on.
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val instance: Any?,
    @JvmField var payload: Any?,
) : Runnable {

    /**
     * Takes the same values in a different order; flag is ignored.
     */
    constructor(payload: Any?, kind: Int, instance: Any?, flag: Boolean) :
        this(kind, instance, payload)

    /**
     * Builds a link-preview job; 19 reaches the else branch of run().
     */
    constructor(loader: LinkPreviewLoader?, request: Request) :
        this(19, loader, request)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kinds 5, 11 and 18 each have a branch; any other value, not only 19, is treated as a
        // link-preview job.
        when (kind) {
            5 -> {
                // directDispatch
                val function = payload as Consumer<Any?>
                function.accept(instance)
            }

            11 -> {
                // commandRunnable
                val jobParameters = payload as JobParameters
                // Smart-casts instance so the service's members can be used below.
                instance as ExecutorJobSchedulerService
                var action: String? = null
                var unwrapFailed = true
                // Lowers the calling thread to background priority before the command or any
                // network work runs.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                try {
                    val exception: Exception = try {
                        val classLoader = CommandExecutor::class.java.classLoader
                        val extras = jobParameters.transientExtras
                        // The Bundle needs this class loader to rebuild the parcelled command into
                        // its CommandExecutor type.
                        extras.classLoader = classLoader
                        action = extras.getString(ExecutorJobSchedulerService.ACTION_EXTRA)
                        val command = RemoteIntentUtils.unwrapParcelable<Parcelable>(
                            extras,
                            ExecutorJobSchedulerService.COMMAND_EXTRA,
                            classLoader,
                        ) as CommandExecutor?
                        unwrapFailed = false
                        // A null command throws here after unwrapFailed is already false, so that
                        // failure is logged through Log.e rather than CrashLog.
                        command!!.execute(instance, action)
                        // Returning from inside the try still runs the finally block, so a
                        // successful command also finishes the job.
                        return
                    } catch (e: Exception) {
                        e
                    }
                    val msg = "Cannot schedule command, action=$action"
                    // unwrapFailed stays true when reading the extras or unwrapping the command
                    // throws, and those failures go to CrashLog.
                    if (unwrapFailed) {
                        CrashLog.logErrorWithCause("com.zennezo.net.ExecutorJobSchedulerService", msg, exception)
                    } else {
                        Log.e("com.zennezo.net.ExecutorJobSchedulerService", msg, exception)
                    }
                    // The exception is broadcast only if the action string was read and is
                    // non-empty; otherwise the caller gets no result.
                    if (!TextUtils.isEmpty(action)) {
                        val intent = Intent(action)
                        intent.setPackage(instance.packageName)
                        intent.putExtra(ResultStatus.EXCEPTION_KEY, exception)
                        LocalBroadcastManager.getInstance(instance).sendBroadcast(intent)
                    }
                } finally {
                    // Reports the job as done in every case, with false so the scheduler does not
                    // retry it.
                    instance.jobFinished(jobParameters, false)
                }
            }

            18 -> {
                // taskLoadRunnable
                instance as LoadTask
                val result = payload
                // Whether the task was cancelled decides which owner callback receives the result;
                // both get the same payload.
                if (instance.cancelRequested.get()) {
                    instance.owner.dispatchOnCancelled(instance, result)
                } else {
                    instance.owner.dispatchOnLoadComplete(instance, result)
                }
                // The state is set after either callback returns, whether or not the task was
                // cancelled.
                instance.state = 3
            }

            // linkPreviewRunnable
            else -> {
                instance as LinkPreviewLoader
                val previewRequest = payload as Request
                try {
                    val cache = instance.memoryCache
                    val context = instance.context
                    // A failure here is logged and ends the job at once, so the callback receives
                    // no result at all.
                    val cachedResult: ResultData? = try {
                        (cache.cache as LruCache<String, ResultData>).get(previewRequest.url)
                    } catch (e: Exception) {
                        CrashLog.logErrorWithCause(
                            "LinkPreviewLoader2",
                            "Preview job failed",
                            e,
                        )
                        return
                    }

                    val linkUrl = previewRequest.url
                    // A cache hit is delivered straight away, with no request.
                    if (cachedResult != null) {
                        instance.deliverResult(
                            previewRequest.callback.get(),
                            linkUrl,
                            cachedResult,
                        )
                    } else {
                        // If the callback is already gone, the network request is skipped, because
                        // nobody would receive its result.
                        if (previewRequest.callback.get() == null) {
                            return
                        }
                        // A missing saved account throws here, and the outer catch then delivers a
                        // failed result.
                        val request = LinkPreviewRequest(AccountHelper.getInstance(context).loadSavedAccount()!!)
                        request.baseUrl = linkUrl
                        val result = request.execute(context, null)
                        val preview = AppHelpers.getParcelableCompat(
                            result,
                            LinkPreviewRequest.ENTRY_EXTRA,
                            LinkPreview::class.java,
                        )
                        // Any status other than SUCCESS marks the result as failed; preview may be
                        // null in that case.
                        val failed = ResultStatus.fromBundle(result) != ResultStatus.SUCCESS
                        val loadResult = ResultData(linkUrl, preview, failed)
                        // only successful previews are cached
                        if (!failed) {
                            (instance.memoryCache.cache as LruCache<String, ResultData>).put(linkUrl, loadResult)
                        }
                        instance.deliverResult(
                            previewRequest.callback.get(),
                            linkUrl,
                            loadResult,
                        )
                    }
                } catch (e: Exception) {
                    // Any exception after the cache lookup is turned into a failed result with no
                    // preview, so the callback is still answered.
                    CrashLog.logErrorWithCause("LinkPreviewLoader2", "Preview job failed", e)
                    instance.deliverResult(previewRequest.callback.get(),
                        previewRequest.url, ResultData(previewRequest.url, null, true))
                }
            }
        }
    }
}
