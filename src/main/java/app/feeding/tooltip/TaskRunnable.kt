package app.feeding.tooltip

import ads2.AdPlatform
import ads2.TextFormatter
import android.content.Context
import android.os.Trace
import android.support.v4.media.session.o_2
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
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
import com.jwplayer.ui.views.CenterControlsView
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
import app.player.event.AdEvent2
import app.player.event.PlaybackEvent
import app.events2.ZoomEvent
import executor.SameThreadExecutor
import helpers.ControlsHelper
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import listeners.ListenerRegistry
import app.install.entity.AppLogger
import app.player.metrics.MediaInfo
import app.player.model.ConnectionState
import platform.FontBuffers
import app.deeplink.WorkManagerImpl
import app.player.PlayerEventHub
import app.support.ControlsRegistry
import support.ListenerEntry
import support.ListenerGroup
import support.UiGroupHost
import app.work.tracking.ConstraintTrackingTags
import typefaces.TypefaceFactory
import app.error.PlayerEvent
import app.util2.AppUtils
import app.vast.AdView
import app.player.viewmodel.AdMetaEvent
import app.player.viewmodel.AdPlaybackViewModel2
import viewmodel.AnalyticsEventReceiver
import app.player.viewmodel.PlaybackViewModel
import app.player.viewmodel.PlayerEventObserver
import app.player.viewmodel.PlayerViewModel
import app.dispatch7.ProgressTracker
import app.dispatch7.WebPlayerController

/**
 * Runs one of several deferred tasks on [sub], selected by [sup].
 */
class TaskRunnable(
    val sub: Any,
    val sup: Int,
) :
Runnable {
    /**
     * This constructor always selects task 4, which reads store.d as a UiGroupHost.
     */
    constructor(store: o_2, helper: ControlsHelper) : this(store, 4)

    /**
     * Each branch casts sub to the type that branch needs. If sup does not match the object's
     * type, a ClassCastException is thrown when the task runs. Values with no branch of their own
     * fall to else.
     */
    override fun run() {
        val KEY_CASTING_PLUGIN = "com.jwplayer.modules.ChromecastModuleIndicator";
        val KEY_DAI_IMA = "com.jwplayer.modules.ImaModuleIndicator";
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
            3 -> {
                sub as ListenerGroup
                // Task 3 notifies only while bound and neither paused nor running. When
                // skipPlayers is set, PlayerViewModel entries are left out.
                if (!sub.isBound || sub.isPaused || sub.isRunning) return
                (sub.entries as ArrayList<*>).forEach {
                    if (!(sub.skipPlayers && it is PlayerViewModel))
                        (it as ListenerEntry).notifyEvent()
                }
            }
            4 -> {
                sub as o_2
                // Pending work is dispatched once for every PlayerEvent value, in declaration
                // order.
                PlayerEvent.values().forEach { ControlsHelper.dispatchPending(sub.d as UiGroupHost, it) }
            }
            5 -> {
                sub as ControlsRegistry
                sub.buildControls()
            }
            6 -> {
                sub as AnalyticsEventReceiver

                sub.apply {
                    // Each run creates eight new observers and overwrites the fields; earlier
                    // observers are not removed here.
                    sourceObserver = PlayerEventObserver(this, 0)
                    selectionObserver = PlayerEventObserver(this, 1)
                    qualityObserver = PlayerEventObserver(this, 2)
                    adObserver = PlayerEventObserver(this, 3)
                    stateObserver = PlayerEventObserver(this, 4)
                    errorObserver = PlayerEventObserver(this, 5)
                    bufferObserver = PlayerEventObserver(this, 6)
                    rateObserver = PlayerEventObserver(this, 7)
                    // The !! cannot fail because each field was assigned just above.
                    playlistComponent.primaryEvents.addObserver(sourceObserver!!)
                    itemComponent.selectionEvents.addObserver(selectionObserver!!)
                    settingsComponent.isEnabled.addObserver(qualityObserver!!)
                    adComponent.primaryEvents.addObserver(adObserver!!)
                    playlistComponent.secondaryEvents.addObserver(stateObserver!!)
                    itemComponent.errorEvents.addObserver(errorObserver!!)
                    settingsComponent.bufferEvents.addObserver(bufferObserver!!)
                    adComponent.secondaryEvents.addObserver(rateObserver!!)
                }
            }
            7 -> {
                sub as CenterControlsView
                val state = sub.a0
                // The view is hidden only on ERROR or DISCONNECTED; other states leave its
                // visibility unchanged.
                if (state == ConnectionState.ERROR || state == ConnectionState.DISCONNECTED) {
                    sub.P.visibility = View.GONE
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
            13 -> {
                val pictureInPicture = (sub as PlayerEventHub).pictureInPicture
                val controlsByType = pictureInPicture.controlsRegistry.controlsByType
                val imaPluginPlayerView = controlsByType[PlayerEvent.CENTER_CONTROLS] as PlaybackViewModel?
                pictureInPicture.playerView = imaPluginPlayerView
                val imaPluginPlayerController = controlsByType[PlayerEvent.ADS_CONTROL] as AdMetaEvent?
                pictureInPicture.playerController = imaPluginPlayerController
                val castingPlayerView = controlsByType[PlayerEvent.PLAYER_CONTROLS_CONTAINER] as AdPlaybackViewModel2?
                pictureInPicture.playbackEvents.apply {
                    // Play, pause and ad-break listeners are removed before picture-in-picture is
                    // disabled and error 309101 is reported.
                    dispose(PlaybackEvent.PLAY, pictureInPicture)
                    dispose(PlaybackEvent.PAUSE, pictureInPicture)
                }
                pictureInPicture.adEvents.apply {
                    dispose(AdEvent2.AD_BREAK_START, pictureInPicture)
                    dispose(AdEvent2.AD_BREAK_END, pictureInPicture)
                }
                pictureInPicture.disablePictureInPicture()
                pictureInPicture.errorReporter.report(309101, "Error Code: 309101 Picture in picture is not supported")
            }
            14 -> {
                sub as ProgressTracker
                sub.dispatchTimeUpdate()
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
            21 -> {
                for (playerListener in (sub as ListenerRegistry).listeners) {
                    val controller = playerListener as WebPlayerController
                    controller.config.dispatch(
                        PlaybackEvent.BUFFER, ZoomEvent(
                            controller.playerView
                                .player
                        )
                    )
                }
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
            12 -> {
                val client = sub as com.lansano.otpublishers.headless.Internal.Network.f_2
                val context = client.b as Context
                var basename: String? = ""
                var manifestStream: InputStream? = null
                // If the manifest cannot be opened or read, the list is empty and no script tags
                // are injected. The stream is closed in every case.
                val manifest: List<String> =
                    try {
                        manifestStream = context.getAssets()
                            .open("jwplayer/manifest")
                        AppUtils.readLines(manifestStream)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ArrayList()
                    } finally {
                        AppUtils.closeQuietly(manifestStream)
                    }
                val assetsEntries: MutableList<String> = ArrayList()

                // Skip empty lines and comments
                for (entry in manifest) {
                    if (!(entry.isEmpty() || entry.startsWith("#"))) {
                        assetsEntries.add(entry)
                    }
                }

                val assetsFilenames: MutableList<String> = ArrayList()
                for (asset in assetsEntries) {
                    // Only the text after the last '/' is kept. Example: "a/b/jwplayer.js" gives
                    // "jwplayer.js". With no '/', lastIndexOf returns -1, so the whole entry is
                    // kept.
                    assetsFilenames.add(asset.substring(asset.lastIndexOf("/") + 1))
                }

                // Read in keys
                val prefs =
                    context.getSharedPreferences("jw-prefs", Context.MODE_PRIVATE)
                val obfuscated = prefs.getString(
                    "jw-license",
                    ""
                )

                // A null or empty preference value becomes "".
                val decodedObfuscatedKey: String?
                if (!TextUtils.isEmpty(obfuscated)) {
                    decodedObfuscatedKey = obfuscated
                } else {
                    decodedObfuscatedKey = ""
                }

                // Read a local asset
                var templateStream: InputStream? = null
                // If the template cannot be read it becomes "". Then no "</head>" is found, so
                // none of the injections below apply.
                var template: String =
                    try {
                        templateStream = context.getAssets().open("jwplayer/jwplayer_container_debug.html")
                        AppUtils.readText(templateStream)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        ""
                    } finally {
                        AppUtils.closeQuietly(templateStream)
                    }

                val embeddedAssets: MutableList<String> = ArrayList()
                embeddedAssets.add("mobile_workarounds.js")
                embeddedAssets.add("jwplayer.js")
                embeddedAssets.add("jwplayer.core.js")
                embeddedAssets.add("vast.js")
                embeddedAssets.add("jwpsrv.js")
                embeddedAssets.add("html5_provider_mobile.js")
                embeddedAssets.add("native_provider_pool.js")
                embeddedAssets.add("native-playlistItem-callback.js")
                embeddedAssets.add("related-sdk.js")
                embeddedAssets.add("skippable-ad-vmap-extension.js")
                // The class lookup runs only while the flag is false. Once set to true it stays
                // true and is not checked again.
                if (!AdPlatform.IMA.isEnabled) {
                    AdPlatform.IMA.isEnabled = TextFormatter.isClassAvailable(KEY_DAI_IMA)
                }

                if (AdPlatform.IMA.isEnabled) {
                    embeddedAssets.add("dai-plugin-sdk.js")
                    embeddedAssets.add("ima-plugin-sdk.js")
                }

                if (!AdPlatform.CHROMECAST.isEnabled) {
                    AdPlatform.CHROMECAST.isEnabled =
                        TextFormatter.isClassAvailable(KEY_CASTING_PLUGIN)
                }

                if (AdPlatform.CHROMECAST.isEnabled) {
                    // Add the casting scripts if the chromecast module is available
                    embeddedAssets.add("casting-provider-sdk.js")
                    embeddedAssets.add("casting-plugin-sdk.js")
                }

                // String.replace changes every "</head>", and each tag goes just before it, so
                // scripts keep manifest order. A name listed twice in the manifest is injected
                // twice; names not in embeddedAssets are skipped.
                for (filename in assetsFilenames) {
                    if (embeddedAssets.contains(filename)) {
                        template = template.replace(
                            "</head>",
                            "<script type=\"text/javascript\" src=\"" + filename + "\"></script>"
                                    + "</head>"
                        )
                    }
                }

                val licenseScript =
                    StringBuilder("<script>jwplayer.key='")
                // An IllegalArgumentException from Base64.decode is swallowed, so basename keeps
                // its initial value. An UnsupportedEncodingException sets it to null instead.
                try {
                    // Decode the stored license key; it stays empty if it is not valid Base64.
                    try {
                        val storedKey =
                            decodedObfuscatedKey
                        val decoded: String? = com.bumptech.glide.c_2.h(Base64.decode(storedKey, Base64.NO_WRAP))
                            ?.toString(charset("UTF-8"))
                            ?.replace("\u0000+$".toRegex(), "")
                        basename = decoded
                    } catch (ignore: UnsupportedEncodingException) {
                        basename = null
                    }
                } catch (ignore: IllegalArgumentException) {
                }

                var encoded: ByteArray?

                try {
                    // Encrypt the key with XXTEA before it is embedded in the page.
                    encoded = basename!!.toByteArray(charset("UTF-8"))
                    val decodedKey = "YOUR_16_BYTE_KEY".toByteArray(charset("UTF-8"))
                    if (encoded.size != 0) {
                        var words: IntArray = com.bumptech.glide.c_2.l(encoded)
                        val keyWords: IntArray = com.bumptech.glide.c_2.l(com.bumptech.glide.c_2.j(decodedKey))
                        if (words.size != 0) {

                            // A one-word array is padded with a zero word so the mixing below
                            // always has at least two words.
                            if (words.size <= 1) {
                                words = intArrayOf(words[0], 0)
                            }

                            val j = words.size
                            var countdown: Int
                            var d2 = words[j - 1]
                            val d3 = -0x61c88647
                            var base = 0
                            // The round count is 52 / j + 6 in integer division. Example: j=2
                            // gives 32 rounds, j=4 gives 19, j=13 gives 10.
                            for (n2 in 52 / j + 6 downTo 1) {
                                base += d3
                                val d5 = base ushr 2 and 0b11
                                for (k in 0 until j) {
                                    // l and d5 are each 0..3, so l xor d5 is 0..3 and keyWords
                                    // must hold at least four words.
                                    val l = k and 0b11
                                    // The modulo wraps the last word around to the first.
                                    countdown = words[(k + 1) % j]
                                    val i2 = ((d2 ushr 5) xor (countdown shl 2)) +
                                            ((countdown ushr 3) xor (d2 shl 4))
                                    val i3 = (base xor countdown) + (keyWords[l xor d5] xor d2)
                                    d2 = words[k] + (i2 xor i3)
                                    words[k] = d2
                                }
                            }
                        }
                        encoded = com.bumptech.glide.c_2.i(words)
                    }
                } catch (ignore: UnsupportedEncodingException) {
                    encoded = null
                }

                var licenseKey: String? = null
                if (encoded != null) {
                    licenseKey = Base64.encodeToString(encoded, Base64.NO_WRAP)
                }

                licenseScript.append(licenseKey).append("';</script>")
                // Inject the API key that we read
                template = template.replace("</head>", licenseScript.toString() + "</head>")

                // Injects the mediainfo into the html to set window.analyticsValues
                template = template.replace(
                    "</head>",
                    "<script>analyticsValues="
                            + com.lansano.otpublishers.headless.Internal.Helper.f_2.F(client.d as MediaInfo)
                        .toString() + ";</script></head>"
                )
                // Inject the html into the WebView
                (client.c as com.longtailvideo.jwplayer.f.d.b_2).loadDataWithBaseURL(
                    "https://intercept.jw/assets/jwplayer/jwplayer_container_debug.html",
                    template,
                    "text/html",
                    "UTF-8",
                    "about:blank"
                )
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
