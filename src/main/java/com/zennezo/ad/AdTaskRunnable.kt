package com.zennezo.ad

import android.content.Context
import android.net.Uri
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.longtailvideo.jwplayer.f.d.a_2
import com.longtailvideo.jwplayer.f.d.b_2
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ui.feeding.AccountMediaSyncTask
import com.zennezo.ui.feeding.FeedingDispatcher
import com.zennezo.ui.fragment.LinearDuration
import app.community.DeletePrivateImageCommand
import ad.player.DaiJsBridge
import app.player.event.PlaybackEvent
import event.PlaylistEvent
import app.player.event.SeekEvent
import app.events.ErrorEventBridge
import ads.ima.AdsController
import ads.ima.AdsStateHolder
import ads.ima.ImaJsBridge
import ads.ima.ImaVideoAdPlayer
import app.json.JsonMapper
import observers.EventObservable
import app.player4.ExoPlaybackController
import app.provider.UrlMapper
import app.ima.settings.ImaSettingsParcel
import app.playback.StreamingProtocol
import webbridge.DaiConfigParser
import app.ad.webbridge.MediaSupport
import webplayer.WebPlayerComponents
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs one of several deferred tasks, selected by [action].
 */
internal class AdTaskRunnable(val target: Any?, val action: Int, val arg: Any?, val extra: Any?) : Runnable {
    /**
     * Takes the arguments in reverse order (extra, arg, action, target) and passes them to the
     * primary constructor in its order.
     */
    constructor(extra: String?, arg: String?, action: Int, target: Any?) : this(target, action, arg, extra)

    override fun run() {
        when (action) {
            // Each branch casts target, arg and extra to the types it needs, so a mismatched
            // action and argument set throws ClassCastException.
            0 -> AdUtils.executeBidder(target as CombinningBidderCallback, arg as Bidder, extra as String)
            1 -> {
                val deletePostCommand = DeletePrivateImageCommand(
                    (target as AccountMediaSyncTask).account,
                    Uri.parse((arg as Map.Entry<*, *>).value as String)
                )
                deletePostCommand.execute(extra as Context, null)
            }
            2 -> {
                val chromeClient = a_2(
                    ((arg as f_2).c as WebPlayerComponents).chromeClientListener,
                    extra as ErrorEventBridge
                )
                (target as b_2).setWebChromeClient(chromeClient)
            }
            3 -> {
                val playbackController = (arg as LinearDuration).target as ExoPlaybackController
                // A JSONException only leaves later fields out. The JSON goes into slot 0 of the
                // target array before the latch is counted down, so a thread waiting on the latch
                // reads a filled slot.
                val trackTimes = JSONObject()
                try {
                    trackTimes.put("bufferPercent", playbackController.getBufferPercent())
                    trackTimes.put("position", playbackController.getPositionSeconds())
                    trackTimes.put("currentTime", playbackController.getCurrentPositionSeconds())
                    trackTimes.put("duration", playbackController.getDurationSeconds())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                (target as Array<String?>)[0] = trackTimes.toString()
                (extra as CountDownLatch).countDown()
            }
            4 -> {
                val bridge = target as ImaJsBridge
                val imaSdkFactory = bridge.imaSdkFactory
                // Null or unparsable JSON gives null settings, which fall back to defaults with
                // the device locale as language.
                val str = extra as String?
                var settings = if (str != null) {
                    try {
                        com.bumptech.glide.c_2.d(imaSdkFactory, MediaSupport.fromJson(JSONObject(str)))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                } else null
                val context = bridge.context
                if (settings == null) {
                    settings = imaSdkFactory.createImaSdkSettings()
                    // For example, locale en_US becomes "en_us". Locale.US keeps the lowercasing
                    // independent of the device locale.
                    settings.language = context.resources.configuration.locale.toString().lowercase(Locale.US)
                }
                bridge.imaSdkSettings = settings
                val emptyList = ArrayList<Any?>()
                val configProvider = bridge.configProvider
                val advertisingConfig = configProvider.config.advertisingConfig
                // Falls back to an empty list when the advertising config is not an
                // ImaSettingsParcel.
                val entries = if (advertisingConfig is ImaSettingsParcel) advertisingConfig.entries else emptyList
                val urlProvider = UrlMapper()
                val lifecycleEventDispatcher = bridge.lifecycleEventDispatcher
                val playbackStateHolder = bridge.playbackStateHolder
                val imaVideoAdPlayer = ImaVideoAdPlayer(
                    lifecycleEventDispatcher,
                    bridge.adEventBus,
                    playbackStateHolder,
                    configProvider, bridge.playerController, urlProvider
                )
                // Settings parsed from JSON may carry no language, so both paths end with one set.
                if (settings!!.language.isNullOrEmpty()) {
                    settings.language = context.resources.configuration.locale.toString().lowercase(Locale.US)
                }
                val onErrorListener = bridge.errorHandler

                // The holder is created once and then shared; arg is used only on that first
                // creation and ignored afterwards.
                if (AdsStateHolder.instance == null) {
                    AdsStateHolder.instance = AdsStateHolder(
                        lifecycleEventDispatcher,
                        bridge.handler,
                        JsonMapper(),
                        arg as String?
                    )
                }
                val adsStateHolder = AdsStateHolder.instance!!

                val adsController = AdsController(
                    bridge, imaSdkFactory,
                    bridge.feedingListener,
                    bridge.imaEventRelay,
                    imaVideoAdPlayer,
                    playbackStateHolder,
                    configProvider,
                    bridge.adsHandler,
                    bridge.playerHandler,
                    adsStateHolder,
                    bridge.adContainer,
                    context,
                    settings,
                    entries,
                    onErrorListener,
                    lifecycleEventDispatcher,
                    bridge.adAnalytics
                )
                bridge.adsController = adsController
                bridge.imaVideoAdPlayer = imaVideoAdPlayer
            }
            else -> {
                // Any action other than 0 to 4 runs this stream setup, and extra must then be a
                // JSON string.
                val string = extra as String

                val daiBridge = target as DaiJsBridge
                var streamRequest: StreamRequest? = null
                // Malformed JSON gives a null config, which takes the else path below.
                val streamConfig = try {
                    DaiConfigParser.parseVideoConfig(JSONObject(string))
                } catch (e: JSONException) {
                    e.printStackTrace()
                    null
                }
                val daiAdsController = daiBridge.adsController
                daiAdsController.sdkSettings = daiBridge.sdkSettings
                daiAdsController.setupAdsLoader()
                val videoPlayList = PlaylistEvent.PLAYLIST_ITEM
                (daiAdsController.playlistObserver as EventObservable).addListener(videoPlayList, daiAdsController)
                val videoFrameRender = PlaybackEvent.FIRST_FRAME
                (daiAdsController.firstFrameObserver as EventObservable).addListener(videoFrameRender, daiAdsController)
                val videoSeek = SeekEvent.TIME
                (daiAdsController.timeObserver as EventObservable).addListener(videoSeek, daiAdsController)
                if (streamConfig != null) {
                    val adsLoader = daiAdsController.adsLoader
                    adsLoader?.contentComplete()
                    val feedingDispatcher = FeedingDispatcher(daiBridge, 28)
                    val streamManager = daiAdsController.streamManager
                    // Any earlier stream manager is destroyed and cleared before a new stream is
                    // requested.
                    if (streamManager != null) {
                        streamManager.destroy()
                        daiAdsController.streamManager = null
                    }
                    // Removing before adding keeps each listener registered only once when this
                    // branch runs again.
                    adsLoader!!.removeAdErrorListener(daiAdsController)
                    adsLoader.removeAdsLoadedListener(daiAdsController)
                    adsLoader.addAdErrorListener(daiAdsController)
                    adsLoader.addAdsLoadedListener(daiAdsController)
                    val apiKey = streamConfig.apiKey
                    val assetKey = streamConfig.assetKey
                    val sdkFactory = daiAdsController.sdkFactory
                    // An asset key selects a live stream. Otherwise a VOD request needs both a
                    // content source id and a video id, and with neither, streamRequest stays
                    // null.
                    if (assetKey != null) {
                        streamRequest = sdkFactory.createLiveStreamRequest(assetKey, apiKey)
                    } else {
                        val contentSourceId = streamConfig.contentSourceId
                        if (contentSourceId != null) {
                            val videoId = streamConfig.videoId
                            if (videoId != null) {
                                streamRequest = sdkFactory.createVodStreamRequest(contentSourceId, videoId, apiKey)
                            }
                        }
                    }
                    if (streamRequest != null) {
                        // Every format other than DASH, including null, is requested as HLS.
                        if (streamConfig.format == StreamingProtocol.DASH) {
                            streamRequest.format = StreamRequest.StreamFormat.DASH
                        } else {
                            streamRequest.format = StreamRequest.StreamFormat.HLS
                        }
                        val extras = streamConfig.extras
                        // Ad tag parameters are set only when the config supplies extras.
                        if (extras != null) {
                            streamRequest.adTagParameters = extras
                        }
                    }
                    adsLoader.requestStream(streamRequest)
                    daiAdsController.playerId = arg as String?
                    daiAdsController.daiRequest = feedingDispatcher
                    daiAdsController.streamListener.daiRequest = feedingDispatcher
                } else {
                    // With no usable config, the controller is marked as not playing an ad, and
                    // the loader completes its content and detaches both listeners.
                    daiAdsController.adPlaying = false
                    daiAdsController.adsLoader?.also {
                        it.contentComplete()
                        it.removeAdErrorListener(daiAdsController)
                        it.removeAdsLoadedListener(daiAdsController)
                    }
                    (daiAdsController.playlistObserver as EventObservable).removeListener(videoPlayList, daiAdsController)
                    (daiAdsController.firstFrameObserver as EventObservable).removeListener(videoFrameRender, daiAdsController)
                    (daiAdsController.timeObserver as EventObservable).addListener(videoSeek, daiAdsController)
                }
            }
        }
    }
}
