package app.callbacks2

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.View

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.google.android.datatransport.Transformer
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.device.DeviceInfo
import com.google.android.exoplayer2.extractor.TrackOutput
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.metadata.id3.Id3Decoder
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor
import com.google.android.exoplayer2.source.chunk.ChunkExtractor
import com.google.android.exoplayer2.source.chunk.MediaParserChunkExtractor
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.perf.v1.PerfMetric
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.zennezo.utils.ValueListener

import app.alarm.settings.BaseNotificationPreferencesFragment

/**
 * One class serving many small callbacks; [mode] selects which implementation each call runs.
 */
class MultiFunctionAdapter(
    val mode: Int
) :
    ValueListener, OnApplyWindowInsetsListener,
    ListenerSet.IterationFinishedEvent<Any?>,
    Bundleable.Creator<Bundleable>,
    Id3Decoder.FramePredicate,
    ChunkExtractor.Factory,
    CacheKeyFactory,
    ShapeAppearanceModel.CornerSizeUnaryOperator,
    TextInputLayout.LengthCounter,
    LibraryVersionComponent.VersionExtractor<Any?>,
    OnFailureListener,
    Transformer<Any?, Any?>,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?> {

    override fun onNotify(listener: Any?, flags: Any?) {
        // Both casts are unchecked: a different listener type or a non-Boolean flag throws
        // ClassCastException.
        listener as BaseNotificationPreferencesFragment
        if (flags as Boolean) {
            listener.oneTrustManager?.let {
                val state = it.R0()
                // The stored state is updated before the callback, so the listener is told only
                // when the state actually changes, at most once per change.
                if (it.d != state) {
                    it.d = state
                    listener.onPermissionStateChanged(state)
                }
            }
        }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return when (mode) {
            1 -> {
                // Only navigation-bar insets are taken. Other system insets stay in what is passed
                // on.
                val types = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                // With no bottom navigation bar, the insets pass through untouched. With one, e.g.
                // bottom = 48, all four navigation-bar sides are removed before passing on.
                if (types.bottom > 0) {
                    return insets.inset(types.left, types.top, types.right, types.bottom)
                } else {
                    return insets
                }
            }
            else -> {
                com.vungle.ads.internal.ui.a_2.a(v, insets)
            }
        }
    }

    override fun fromBundle(bundle: Bundle): Bundleable {
        // Modes 3, 4, 7, 8 and 11 pick a specific creator. Every other mode, including unlisted
        // ones, reads a VideoSize.
        return when (mode) {
            3 -> AudioAttributes.a(bundle)
            4 -> DeviceInfo.a(bundle)
            7 -> AdPlaybackState.a(bundle)
            8 -> AdPlaybackState.AdGroup.a(
                bundle
            )
            11 -> Cue.a(bundle)
            else -> VideoSize.a(bundle)
        }
    }

    override fun invoke(listener: Any?, flags: FlagSet) {
        // This runs the same way for every mode. A listener that isn't an AnalyticsListener throws
        // ClassCastException.
        AnalyticsCollector.e0(
            listener as AnalyticsListener,
            flags
        )
    }

    override fun evaluate(length: Int, position: Int, peakFrameCount: Int, flags: Int, id: Int): Boolean {
        // Only mode 5 differs. Every other mode uses the Id3Decoder predicate.
        return when (mode) {
            5 -> Mp3Extractor.b(length, position, peakFrameCount, flags, id)
            else -> Id3Decoder.a(length, position, peakFrameCount, flags, id)
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Mode 22 takes one handler and every other mode takes the other.
        return when (mode) {
            22 -> FcmBroadcastProcessor.d(task)
            else -> FcmBroadcastProcessor.c(task)
        }
    }

    override fun createProgressiveMediaExtractor(
        selectedTrackIndex: Int,
        format: Format,
        id3Metadata: Boolean,
        muxedCaptionFormats: List<Format?>,
        cea608TrackOutput: TrackOutput?
    ): ChunkExtractor? {
        // Mode 9 builds a bundled extractor and any other mode a MediaParser one. The result may
        // be null.
        return when (mode) {
            9 -> {
                BundledChunkExtractor.a(
                    selectedTrackIndex,
                    format,
                    id3Metadata,
                    muxedCaptionFormats,
                    cea608TrackOutput
                )
            }
            else -> {
                MediaParserChunkExtractor.a(
                    selectedTrackIndex,
                    format,
                    id3Metadata,
                    muxedCaptionFormats,
                    cea608TrackOutput
                )
            }
        }
    }

    /**
     * This and the next three overrides ignore [mode].
     */
    override fun buildCacheKey(dataSpec: DataSpec): String {
        return CacheKeyFactory.a(dataSpec)
    }

    override fun apply(size: CornerSize): CornerSize {
        return MaskableFrameLayout.a(size)
    }

    override fun apply(data: Any?): Any? {
        // Mode 21 accepts a null report. Modes 24 and the default cast to non-null types, so null
        // data throws there.
        return when (mode) {
            21 -> DataTransportCrashlyticsReportSender.a(data as CrashlyticsReport?)
            24 -> (data as MessagingClientEventExtension).toByteArray()
            else -> (data as PerfMetric).toByteArray()
        }
    }

    override fun onFailure(e: Exception) {
        FirebaseCrashlytics.a(e)
    }

    override fun countLength(editable: Editable?): Int {
        return TextInputLayout.b(editable)
    }

    override fun then(data: Any?): Task<Any?> {
        // Mode 27 expects a ConfigContainer, and every other mode a FetchResponse. A mismatched
        // type throws ClassCastException.
        return when (mode) {
            26 -> {
                FirebaseRemoteConfig.g(data as ConfigFetchHandler.FetchResponse?)
            }
            27 -> {
                FirebaseRemoteConfig.d(data as ConfigContainer?)
            }
            else -> {
                FirebaseRemoteConfig.f(data as ConfigFetchHandler.FetchResponse?)
            }
        }
    }

    override fun extract(context: Any?): String {
        // Modes 16–18 pick a specific extractor and any other mode uses the default. The context
        // may be null.
        return when (mode) {
            16 -> FirebaseCommonRegistrar.c(context as Context?)
            17 -> FirebaseCommonRegistrar.b(context as Context?)
            18 -> FirebaseCommonRegistrar.d(context as Context?)
            else -> FirebaseCommonRegistrar.a(context as Context?)
        }
    }
}
