package app.dispatch5

import E.l_2
import K.e_2
import R1.a_2
import R1.k
import android.app.job.JobParameters
import android.content.Intent
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.work.Worker
import androidx.work.ListenableWorker.Result as q_2
import androidx.work.s_2
import app.account.AccountHelper
import app.bridge.status.CommandExecutor
import app.bridge.status.ResultStatus
import app.callbacks.ViewCallback
import app.consent2.ConsentRecord
import app.constraints.ConstraintDelegateFactory
import app.continuation.ContinuationUtils
import h9.ContinuationHolder
import app.coroutines.ContinuationState
import app.coroutines.CoroutineAnchor
import app.coroutines.handler.ContinuationResult
import app.coroutines.queue.TaskQueue
import app.deeplink.BannerFragment
import app.delegate2.Delegate
import app.executor.RequestRunner
import app.foreground.PendingStore
import app.helpers.AppHelpers
import app.linkpreview.LinkPreviewCallback
import app.linkpreview.LinkPreviewLoader
import app.linkpreview.model.LinkPreviewRequest as Request
import app.linkpreview.ResultData
import app.linkpreview.model.LinkPreview
import app.linkpreview.model.LinkPreviewRequest
import app.log.CrashLog
import app.util.AbstractEncoder
import app.source.ContinuationSource
import app.storage.WorkStore
import app.taskloader.LoadTask
import app.util.ExecutionSlot
import app.util.ForegroundTask
import app.util.ForegroundWorker
import app.util.MappedSource
import com.zennezo.net.ExecutorJobSchedulerService
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import q0.b_2
import app.collections.j_2

/**
 * Runnable whose work is selected by [kind]; [instance] and [payload] are the objects that work acts on.
 */
class DispatchRunnable(
    @JvmField val kind: Int,
    @JvmField val instance: Any?,
    @JvmField var payload: Any?,
) : Runnable {

    /**
     * Takes its arguments in a different order from the primary constructor; flag is not stored
     * anywhere.
     */
    constructor(payload: Any?, kind: Int, instance: Any?, flag: Boolean) :
        this(kind, instance, payload)

    /**
     * Kind 19 has no branch of its own, so it runs the link-preview branch under else.
     */
    constructor(loader: LinkPreviewLoader?, request: Request) :
        this(19, loader, request)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Kinds 0 to 18 each have a branch; any other value, not only 19, is treated as a
        // link-preview job.
        when (kind) {
            0 -> {
                try {
                    // appWidgetCommand
                    instance as ActivityPayloadWriter
                    val command = payload as BaseAppWidgetCommand
                    instance.queue.put(command)
                } catch (e: InterruptedException) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again for code further up the stack.
                    Thread.currentThread().interrupt()
                }
            }

            1 -> {
                // startWork
                instance as BannerFragment
                // Work starts only while future.a is not an a_2; otherwise this branch does
                // nothing.
                if (instance.future.a !is a_2) {
                    try {
                        (payload as k).get()
                        s_2.d().a(BannerFragment.TAG, "Starting work for " + instance.workSpec.workerName)
                        instance.future.k(instance.worker.startWork())
                    } catch (e: Throwable) {
                        instance.future.j(e)
                    }
                }
            }

            2 -> {
                val workDescription = payload as String
                instance as BannerFragment
                try {
                    // A null result is only logged; workerResult keeps whatever value it had
                    // before.
                    val workerResult = instance.future.get() as q_2?
                    if (workerResult == null) {
                        s_2.d()
                            .b(
                                BannerFragment.TAG,
                                instance.workSpec.workerName + " returned a null result. Treating it as a failure.",
                            )
                    } else {
                        s_2.d()
                            .a(
                                BannerFragment.TAG,
                                "${instance.workSpec.workerName} returned a $workerResult.",
                            )
                        instance.workerResult = workerResult
                    }
                } catch (exception: CancellationException) {
                    val logger = s_2.d()
                    // Checks the logger's level before calling Log.i, so nothing is logged when
                    // that level is above INFO.
                    if (logger.a <= Log.INFO) {
                        Log.i(
                            BannerFragment.TAG,
                            "$workDescription was cancelled",
                            exception,
                        )
                    }
                } catch (exception: InterruptedException) {
                    s_2.d().c(
                        BannerFragment.TAG,
                        "$workDescription failed because it threw an exception/error",
                        exception,
                    )
                } catch (exception: ExecutionException) {
                    s_2.d().c(
                        BannerFragment.TAG,
                        "$workDescription failed because it threw an exception/error",
                        exception,
                    )
                } finally {
                    // Runs on every path, including cancellation and interruption.
                    instance.cleanup()
                }
            }

            3 -> {
                // schedule work
                val workSpec = payload as ConsentRecord
                s_2.d().a(WorkStore.TAG, "Scheduling work ${workSpec.id}")
                instance as WorkStore
                instance.dao.insert(workSpec)
            }

            4 -> {
                // onFontRetrieved
                val delegate = payload as Delegate
                val fontCallback = delegate.target as l_2?
                if (fontCallback != null) {
                    fontCallback.onFontRetrieved(instance as Typeface)
                }
            }

            5 -> {
                // directDispatch
                val function = payload as e_2<Any?>
                function.accept(instance)
            }

            6 -> {
                instance as PendingStore
                val workId = payload as String
                val registry = instance.manager.processor
                var workSpec: ConsentRecord? = null

                // The worker is looked up under the registry lock, and tracking is done under
                // instance.lock; this branch never holds both at once.
                synchronized(registry.lock) {
                    val wrapper = registry.findWorker(workId)
                    if (wrapper != null) {
                        workSpec = wrapper.workSpec
                    }
                }

                // only work with constraints gets tracked
                val spec = workSpec
                // Specs without constraints are never stored and get no tracking job.
                if (spec != null && spec.hasConstraints()) {
                    synchronized(instance.lock) {
                        // Both maps use the same key, so tracking the same spec again replaces
                        // both entries.
                        instance.trackedSpecs.put(AppHelpers.keyOf(spec), spec)
                        val job = ConstraintDelegateFactory.create(
                            instance.constraintsTracker,
                            spec,
                            instance.taskExecutor.dispatcher as ContinuationState,
                            instance,
                        )
                        instance.trackingJobs.put(AppHelpers.keyOf(spec), job)
                    }
                }
            }

            7 -> {
                // publish the mapped value when it changes
                instance as MappedSource
                synchronized(instance.lock) {
                    val newValue = instance.mapper.apply(payload)
                    val oldValue = instance.value
                    // Publishes only on change: null to "a" publishes, "a" to "a" does not, "a" to
                    // null publishes null, and null to null does nothing.
                    if (oldValue == null && newValue != null) {
                        instance.value = newValue
                        instance.liveData.publish(newValue)
                    } else if (oldValue != null && oldValue != newValue) {
                        instance.value = newValue
                        instance.liveData.publish(newValue)
                    }
                }
            }

            8 -> {
                // runAndRelease
                try {
                    (instance as Runnable).run()
                } finally {
                    // The slot is released in finally, so it is freed even when the runnable
                    // throws.
                    val slot = payload as ExecutionSlot
                    synchronized(slot.lock) {
                        slot.release()
                    }
                }
            }

            9 -> {
                instance as ForegroundWorker
                if (instance.future.a !is a_2) {
                    try {
                        val foregroundInfo = (payload as k).get() as androidx.work.j_2?
                        if (foregroundInfo == null) {
                            val message = "Worker was marked important (" +
                                instance.workSpec.workerName +
                                ") but did not provide ForegroundInfo"
                            // Thrown inside the try, so it ends up in future.j like any other
                            // failure.
                            throw IllegalStateException(message)
                        }
                        s_2.d().a(ForegroundWorker.TAG, "Updating notification for ${instance.workSpec.workerName}")
                        val future = instance.future
                        val updater = instance.updater
                        val context = instance.context
                        val id = instance.worker.id
                        // The worker's future is bound to this new future, which completes only
                        // after ForegroundTask runs on the updater's executor.
                        val settable = k()
                        val task = ForegroundTask(updater, settable, id, foregroundInfo, context)
                        updater.taskExecutor.execute(task)
                        future.k(settable)
                    } catch (throwable: Throwable) {
                        instance.future.j(throwable)
                    }
                }
            }

            // Runs the request, logging anything it throws instead of passing it on
            10 -> {
                instance as RequestRunner
                if (instance.strictNetwork) {
                    // The policy stays on this thread for later tasks too; any network access on
                    // it then kills the process.
                    StrictMode.setThreadPolicy(
                        StrictMode.ThreadPolicy.Builder()
                            .detectNetwork()
                            .penaltyDeath()
                            .build(),
                    )
                }
                try {
                    (payload as Runnable).run()
                } catch (throwable: Throwable) {
                    // The throwable is swallowed here; it is logged only when the tag is loggable
                    // at ERROR.
                    if (Log.isLoggable("GlideExecutor", Log.ERROR)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", throwable)
                    }
                }
            }

            11 -> {
                // commandRunnable
                val jobParameters = payload as JobParameters
                instance as ExecutorJobSchedulerService
                var action: String? = null
                var unwrapFailed = true
                // Lowers the priority of the current thread, not just of this job.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                try {
                    // The exception is kept as a value; a successful execute returns early, and
                    // finally still runs.
                    val exception: Exception = try {
                        val classLoader = CommandExecutor::class.java.classLoader
                        val extras = jobParameters.transientExtras
                        // Set before any value is read, so the parcelable command's classes can be
                        // resolved.
                        extras.classLoader = classLoader
                        action = extras.getString(ExecutorJobSchedulerService.ACTION_EXTRA)
                        val command = AbstractEncoder.unwrapParcelable(
                            extras,
                            ExecutorJobSchedulerService.COMMAND_EXTRA,
                            classLoader,
                        ) as CommandExecutor?
                        unwrapFailed = false
                        // If command is null, the NullPointerException comes after unwrapFailed is
                        // cleared, so it is reported through Log.e, not CrashLog.
                        command!!.execute(instance, action)
                        return
                    } catch (e: Exception) {
                        e
                    }
                    val msg = "Cannot schedule command, action=$action"
                    if (unwrapFailed) {
                        CrashLog.error("com.zennezo.net.ExecutorJobSchedulerService", msg, exception)
                    } else {
                        Log.e("com.zennezo.net.ExecutorJobSchedulerService", msg, exception)
                    }
                    // The failure is broadcast only when an action was read; the intent is limited
                    // to this package and carries the exception.
                    if (!TextUtils.isEmpty(action)) {
                        val intent = Intent(action)
                        intent.setPackage(instance.packageName)
                        intent.putExtra(ResultStatus.EXCEPTION_KEY, exception)
                        b_2.a(instance).c(intent)
                    }
                } finally {
                    // Always reports the job finished, with no reschedule, whether the command
                    // succeeded or failed.
                    instance.jobFinished(jobParameters, false)
                }
            }

            12 -> {
                // resume with the exception
                val continuation =
                    ContinuationUtils.getContinuation(payload as ContinuationSource) as Continuation<Any?>
                // instance must be an Exception; the continuation is resumed with it as a failure.
                continuation.resumeWith(Result.failure(instance as Exception))
            }

            13 -> {
                // invoke
                (payload as ViewCallback).invoke(instance as WebView)
            }

            14 -> {
                // setForegroundAsync
                val payload = payload as k
                try {
                    val info = (instance as Worker).getForegroundInfo()
                    // The payload future completes either with the foreground info or with
                    // whatever getForegroundInfo threw.
                    payload.i(info)
                } catch (e: Throwable) {
                    payload.j(e)
                }
            }

            15 -> {
                // resumeWith
                val payload = payload as ContinuationState
                val value = Unit

                (instance as ContinuationHolder).resume(payload, value)
            }

            16 -> {
                // resume
                val payload = payload as ContinuationHolder
                val value = Unit

                payload.resume(instance as ContinuationResult, value)
            }

            17 -> {
                // run queued tasks; after TASK_GRAB_SIZE of them hand this runnable back to the dispatcher
                var runInsideQueue = 0
                var taskQueue: TaskQueue
                do {
                    try {
                        (payload as Runnable).run()
                    } catch (throwable: Throwable) {
                        // A throwing task is reported and the loop goes on to the next queued
                        // task.
                        CoroutineAnchor.handleException(throwable, EmptyCoroutineContext)
                    }

                    taskQueue = instance as TaskQueue
                    // An empty queue ends the pass without dispatching again.
                    val dispatchTask = taskQueue.poll() ?: return
                    // With 20 tasks queued, 16 run here; the 17th is left in payload, and this
                    // runnable is dispatched again to run it.
                    payload = dispatchTask
                } while (++runInsideQueue < TASK_GRAB_SIZE)

                val dispatcher = taskQueue.dispatcher
                dispatcher.dispatch(taskQueue, this)
            }

            18 -> {
                // taskLoadRunnable
                instance as LoadTask
                val result = payload
                // The cancel flag decides which callback gets the result; state becomes 3 in both
                // cases.
                if (instance.cancelRequested.get()) {
                    instance.owner.dispatchOnCancelled(instance, result)
                } else {
                    instance.owner.dispatchOnLoadComplete(instance, result)
                }
                instance.state = 3
            }

            // linkPreviewRunnable
            else -> {
                instance as LinkPreviewLoader
                val previewRequest = payload as Request
                try {
                    val cache = instance.memoryCache
                    val context = instance.context
                    val cachedResult: ResultData? = try {
                        (cache.lruCache as j_2<String, ResultData>).get(previewRequest.url)
                    } catch (e: Exception) {
                        // If reading the cache fails, nothing is delivered to the callback.
                        CrashLog.error(
                            "LinkPreviewLoader2",
                            "Preview job failed",
                            e,
                        )
                        return
                    }

                    val linkUrl = previewRequest.url
                    if (cachedResult != null) {
                        instance.deliverResult(
                            previewRequest.callbackRef.get() as LinkPreviewCallback?,
                            linkUrl,
                            cachedResult,
                        )
                    } else {
                        // With no callback left there is no one to notify, so the network request
                        // is skipped.
                        if (previewRequest.callbackRef.get() as LinkPreviewCallback? == null) {
                            return
                        }
                        val request = LinkPreviewRequest(AccountHelper.getInstance(context).getAccount())
                        request.url = linkUrl
                        val result = request.execute(context, null)
                        val preview = AppHelpers.getParcelableCompat(
                            result,
                            LinkPreviewRequest.ENTRY_EXTRA,
                            LinkPreview::class.java,
                        )
                        // Any status other than SUCCESS marks the result as failed; it is still
                        // delivered but never cached.
                        val failed = ResultStatus.fromBundle(result) != ResultStatus.SUCCESS
                        val loadResult = ResultData(linkUrl, preview, failed)
                        // only successful previews are cached
                        if (!failed) {
                            (instance.memoryCache.lruCache as j_2<String, ResultData>).put(linkUrl, loadResult)
                        }
                        // The callback is read again here and may have become null since the check
                        // above.
                        instance.deliverResult(
                            previewRequest.callbackRef.get() as LinkPreviewCallback?,
                            linkUrl,
                            loadResult,
                        )
                    }
                } catch (e: Exception) {
                    CrashLog.error("LinkPreviewLoader2", "Preview job failed", e)
                }
            }
        }
    }

    private companion object {
        @Suppress("KotlinConstantConditions")
        const val TASK_GRAB_SIZE = 16
    }
}
