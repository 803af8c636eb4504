package app.feeding.tooltip

import ads2.AdPlatform
import ads2.TextFormatter
import android.content.Context
import android.support.v4.media.session.o_2
import android.text.TextUtils
import android.util.Base64
import app.dailydeals.CountdownTimer
import app.dailydeals.DealsCountdownTimer
import app.player.event.AdEvent2
import app.player.event.PlaybackEvent
import helpers.ControlsHelper
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import app.player.metrics.MediaInfo
import app.player.PlayerEventHub
import app.support.ControlsRegistry
import support.UiGroupHost
import app.error.PlayerEvent
import app.util2.AppUtils
import app.player.viewmodel.AdMetaEvent
import app.player.viewmodel.AdPlaybackViewModel2
import viewmodel.AnalyticsEventReceiver
import app.player.viewmodel.PlaybackViewModel
import app.player.viewmodel.PlayerEventObserver
import app.dispatch7.ProgressTracker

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
     * type, a ClassCastException is thrown when the task runs. Only the tasks that project files
     * create have a branch (0 TrackerTooltipsManager, 1 CountdownTimer, 4 the controls store, 5
     * ControlsRegistry, 6 PlaybackCoordinator, 12 and 13 PlayerEventHub, 14 ProgressTracker); any
     * other value does nothing.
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
        }
    }
}
