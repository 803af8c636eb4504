package app.feeding.tooltip

import ads2.TextFormatter
import android.os.Trace
import android.util.Log
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.media3.exoplayer.video.CompositingVideoSinkProvider
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import androidx.work.s_2
import app.background.EmojiFontLoader
import com.appsflyer.AFLogger
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.datepicker.DateSelector
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.installations.FirebaseInstallations
import app.consent2.IabConsentParser
import constraint.ConstraintDelegateFactory
import constraint.ConstraintsTracker
import core.CancelledState
import coroutines.ListeningJob
import coroutines.TaskDispatcher
import app.dailydeals.CountdownTimer
import app.dailydeals.DealsCountdownTimer
import app.dispatch.DispatchTask
import emitter.ResponseEmitter
import executor.SameThreadExecutor
import app.install.entity.AppLogger
import platform.FontBuffers
import app.deeplink.WorkManagerImpl
import app.work.tracking.ConstraintTrackingTags
import typefaces.TypefaceFactory
import app.vast.AdView

/**
 * Runs one of several deferred tasks on [sub], selected by [sup].
 */
class TaskRunnable(
    val sub: Any,
    val sup: Int,
) :
Runnable {
    /**
     * Each branch casts sub to the type that branch needs. If sup does not match the object's
     * type, a ClassCastException is thrown when the task runs. Values with no branch of their own
     * fall to else. Kinds 3-7, 12-14 and 21 were the player SDK's (its controls, picture-in-picture,
     * progress ticker, web player page and listener groups): nothing in the project creates them.
     */
    override fun run() {
        when (sup) {
            0 -> {
                val curtool = (sub as TrackerTooltipsManager).tooltip
                if (curtool != null) {
                    sub.dismissTooltip(curtool)
                }
            }
            1 -> {
                val mCounter = sub as CountdownTimer
                var CONDnitionCounter: Boolean
                synchronized(mCounter.lock) {
                    CONDnitionCounter = !mCounter.started || mCounter.expired
                    // expired is set to the opposite of the decision, so runs alternate. Example:
                    // started=true, expired=false gives false, so expired becomes true and the
                    // countdown restarts. The next run gives true, so expired becomes false,
                    // endTime resets and the loader is notified.
                    mCounter.expired = !CONDnitionCounter
                    if (CONDnitionCounter) {
                        mCounter.endTime = Long.MIN_VALUE
                    }
                }
                if (CONDnitionCounter) {
                    // The loader callback and the restart run after the lock is released, so
                    // neither runs while mCounter.lock is held. This branch also needs sub to be a
                    // DealsCountdownTimer, not just a CountdownTimer.
                    val mloader = (sub as DealsCountdownTimer).loader
                    mloader.onContentChanged()
                } else {
                    mCounter.startCountdown(System.currentTimeMillis() + mCounter.duration)
                }
            }
            2 -> {
                sub as ResponseEmitter

                // compareAndSet lets only one emission run at a time. In this method the flag is
                // cleared only when emit or publish throws; after a successful emission later runs
                // skip until it is cleared elsewhere.
                if (sub.isEmissionInProgress.compareAndSet(false, true)) {
                    try {
                        sub.emit()
                        sub.publish(sub.finishedData.get())
                    } catch (e: Throwable) {
                        sub.isEmissionInProgress.set(false)
                        AppLogger.e(sub.TAG, "Received error during emission process: %s", e)
                    }
                }
            }
            8 -> {
                sub as ConstraintTrackingWorker
                // A cancelled future is left as it is, and no result is set.
                if (sub.future.state is CancelledState) return

                val delegateClassName =
                    sub.inputData.b(
                        "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME"
                    )
                val logger = s_2.d()
                if (delegateClassName.isNullOrEmpty()) {
                    logger.b(ConstraintTrackingTags.TAG, "No worker to delegate to.")
                    sub.future.setResult(ListenableWorker.Result.Failure())
                    return
                }

                sub.delegate =
                    sub.workerFactory.a(
                        sub.applicationContext,
                        delegateClassName,
                        sub.a,
                    )
                if (sub.delegate == null) {
                    logger.a(
                        ConstraintTrackingTags.TAG,
                        "No worker to delegate to.",
                    )
                    sub.future.setResult(ListenableWorker.Result.Failure())
                    return
                }

                val workManager: WorkManagerImpl =
                    WorkManagerImpl.getInstance(sub.applicationContext)
                val workDatabase = workManager.workDatabase
                val workSpecDao = workDatabase.workSpecDao()
                val workSpec = workSpecDao.getWorkSpec(sub.id.toString())
                if (workSpec == null) {
                    sub.future.setResult(ListenableWorker.Result.Failure())
                    return
                }

                val trackers = workManager.trackers
                val constraintsTracker = ConstraintsTracker(trackers)
                val job = ConstraintDelegateFactory.create(
                    /* constraintsTracker = */
                    constraintsTracker,
                    /* spec = */
                    workSpec,
                    /* dispatcher = */
                    (
                            workManager.workTaskExecutor
                                .taskCoroutineDispatcher as TaskDispatcher
                            ),
                    /* worker = */
                    sub,
                )
                // The listener cancels the constraint job (task 9) when the future completes,
                // whatever the result. It is added before any result is set below, so every exit
                // after this point cancels the job.
                sub.future.addListener(
                    /* listener = */
                    TaskRunnable(job, 9),
                    /* executor = */
                    SameThreadExecutor(0),
                )
                // Constraints are checked once, before the delegate starts. If they are unmet the
                // result is Retry rather than Failure.
                if (!constraintsTracker.areConstraintsMet(workSpec)) {
                    logger.a(
                        ConstraintTrackingTags.TAG,
                        "Constraints not met for delegate $delegateClassName. Requesting retry.",
                    )
                    sub.future.setResult(ListenableWorker.Result.Retry())
                    return
                }

                logger.a(ConstraintTrackingTags.TAG, "Constraints met for delegate $delegateClassName")
                try {
                    val result = sub.delegate!!.startWork()
                    // The delegate's future is handed to DispatchTask(25) on the background
                    // executor.
                    result.addListener(
                        /* listener = */
                        DispatchTask(25, sub, result),
                        /* executor = */
                        sub.backgroundExecutor,
                    )
                } catch (e: Throwable) {
                    val message = "Delegated worker $delegateClassName threw exception in startWork."
                    // The debug log is written only when logger.a is at most 3, the value of
                    // Log.DEBUG.
                    if (logger.a <= 3) {
                        Log.d(ConstraintTrackingTags.TAG, message, e)
                    }
                    // Under sub.b, sub.c decides whether a throwing delegate yields Retry or
                    // Failure.
                    synchronized(sub.b) {
                        if (sub.c) {
                            logger.a(
                                ConstraintTrackingTags.TAG,
                                "Constraints were unmet, Retrying.",
                            )
                            sub.future.setResult(ListenableWorker.Result.Retry())
                        } else {
                            sub.future.setResult(ListenableWorker.Result.Failure())
                        }
                    }
                }
            }
            9 -> {
                sub as ListeningJob
                sub.cancel(null)
            }
            10 -> {
                loadEmojiTypeface()
            }
            11 -> {
                sub as AdView
                sub.destroy()
            }
            16 -> {
                DefaultAnalyticsCollector.Q(sub as DefaultAnalyticsCollector)
            }
            17 -> {
                SsMediaSource.a(sub as SsMediaSource)
            }
            18 -> {
                PreloadMediaSource.b(sub as PreloadMediaSource)
            }
            19 -> {
                CompositingVideoSinkProvider.c(sub as CompositingVideoSinkProvider)
            }

            20 -> {
                sub as CoroutineWorker
                // Cancellation of sub.b is passed on to sub.a; any other state does nothing.
                if (sub.b.state is CancelledState) {
                    sub.a.cancel(null)
                }
            }
            22 -> {
                AFLogger.a(sub as Function1<*, *>)
            }
            24 -> {
                AnalyticsCollector.H(sub as AnalyticsCollector)
            }
            25 -> {
                CarouselLayoutManager.d(sub as CarouselLayoutManager)
            }
            26 -> {
                DateSelector.d(sub as EditText)
            }
            27 -> {
                sub as MaterialBackOrchestrator
                sub.startListeningForBackCallbacksWithPriorityOverlay()
            }
            28 -> {
                FirebaseInstallations.d(sub as FirebaseInstallations)
            }
            23 -> {
                WorkInitializer.b(sub as WorkInitializer)
            }
            15 -> {
                sub as ProcessLifecycleOwner
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP is sent only when
                // none is started and a pause was already sent, so this task never sends STOP
                // before PAUSE.
                if (sub.resumedCounter == 0) {
                    sub.pauseSent = true
                    sub.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (sub.startedCounter == 0 && sub.pauseSent) {
                    sub.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    sub.stopSent = true
                }
            }
            else -> {
                val fragment = sub as com.lansano.otpublishers.headless.UI.TVUI.fragments.L_2
                val adapter = fragment.W
                // The list is refreshed, and d0 set to 2, only once an adapter exists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged()
                    fragment.d0 = 2
                }
            }
        }
    }

    private fun loadEmojiTypeface() {
        sub as EmojiFontLoader
        synchronized(sub.lock) {
            // Nothing is fetched when no callback is registered at start.
            if (sub.callback == null) return
        }

        try {
            val result = sub.fetchFonts()
            val statusCode = result.statusCode
            // Status 2 still reaches the throw below, because only 0 continues to building the
            // typeface.
            if (statusCode == 2) {
                // The lock is taken for this status without further work.
                synchronized(sub.lock) {}
            }
            // A non-zero status throws, so the catch below reports it through onError and then
            // calls finish.
            if (statusCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. (" + statusCode + ")")
            }
            // Each beginSection is paired with an endSection in a finally block, so sections close
            // on errors too, inner before outer.
            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
            val metadataRepo: IabConsentParser =
                try {
                    val typeface = TypefaceFactory.create(sub.context, arrayOf(result), 0)
                    val buffer = FontBuffers.openFontBuffer(sub.context, result.fileName)
                    if (buffer == null || typeface == null) {
                        throw RuntimeException("Unable to open file.")
                    }

                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    try {
                        IabConsentParser(typeface, TextFormatter.readMetadata(buffer))
                    } finally {
                        Trace.endSection()
                    }
                } finally {
                    Trace.endSection()
                }
            // The callback is read again under the lock because it may have been cleared since the
            // check at the top. If it is null the result is dropped, but finish still runs.
            synchronized(sub.lock) {
                val callback = sub.callback
                callback?.onResult(metadataRepo)
            }
            // finish runs on both success and failure.
            sub.finish()
        } catch (t: Throwable) {
            synchronized(sub.lock) {
                val callback = sub.callback
                callback?.onError(t)
            }
            sub.finish()
        }
    }
}
