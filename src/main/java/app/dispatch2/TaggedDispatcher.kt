package app.dispatch2

import account.AccountHelper
import app.alarm.settings.BaseNotificationPreferencesFragment
import app.breastfeeding.BreastfeedingSession
import app.breastfeeding.CodeLabel
import app.breastfeeding.TrackerCallbacks
import app.dialog2.FloatValueListener
import app.network2.ListItem
import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.j_2
import androidx.media3.common.o_2
import androidx.media3.common.t_2
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.hls.HlsDataSourceFactory
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.ima.ImaServerSideAdInsertionMediaSource
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder
import androidx.media3.exoplayer.image.ImageDecoderException
import androidx.media3.exoplayer.source.chunk.ChunkExtractor
import androidx.media3.exoplayer.source.chunk.MediaParserChunkExtractor
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.transition.Transition
import androidx.transition.x_2
import androidx.transition.y_2
import com.zennezo.utils.ValueListener
import ads2.TextFormatter
import events.EventCallback
import extractor.Extractor
import extractor.TrackOutput
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * Multi-purpose callback whose behaviour is selected by [kind].
 */
class TaggedDispatcher(val kind: Int) :
    AccountHelper,
    ValueListener,
    EventCallback,
    o_2,
    j_2,
    ListItem,
    HlsPlaylistTracker.Factory,
    ImaServerSideAdInsertionMediaSource.StreamEventListener,
    BitmapFactoryImageDecoder.BitmapDecoder,
    ChunkExtractor.Factory,
    y_2 {
    /**
     * Kinds 24 to 27 map to start, end, cancel and pause, and every other kind resumes. Only start
     * and end receive isReverse.
     */
    override fun a(listener: x_2, transition: Transition, isReverse: Boolean) {
        when (kind) {
            24 -> listener.onTransitionStart(transition, isReverse)
            25 -> listener.onTransitionEnd(transition, isReverse)
            26 -> listener.onTransitionCancel(transition)
            27 -> listener.onTransitionPause(transition)
            else -> listener.onTransitionResume(transition)
        }
    }

    override fun b(builder: Any?, state: t_2) {
        DefaultAnalyticsCollector.n0(builder as AnalyticsListener, state)
    }

    /**
     * Looks up the constructor of an optional extractor that may be absent from the classpath.
     */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Kind 1 yields the FLAC extractor's single-int constructor, or null when the native library
     * reports it is unavailable. Any other kind yields the MIDI extractor's no-argument
     * constructor. A missing class surfaces as ClassNotFoundException rather than null.
     */
    fun loadExtractorConstructor(): Constructor<*>? = when (kind) {
        1 -> {
            // Comparing against Boolean.TRUE treats a null or non-Boolean result as unavailable.
            if (java.lang.Boolean.TRUE == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                    .getMethod("isAvailable")
                    .invoke(null)
            ) {
                Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                    .asSubclass(Extractor::class.java)
                    .getConstructor(Integer.TYPE)
            } else {
                null
            }
        }

        else -> {
            Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(Extractor::class.java)
                .getConstructor()
        }
    }

    override fun createProgressiveMediaExtractor(
        trackType: Int,
        trackFormat: Format,
        fragmentedMp4: Boolean,
        closedCaptionFormats: List<Format>,
        trackOutput: TrackOutput?,
        playerId: PlayerId
    ): ChunkExtractor =
        MediaParserChunkExtractor.a(
            trackType,
            trackFormat,
            fragmentedMp4,
            closedCaptionFormats,
            trackOutput,
            playerId
        )

    override fun createTracker(
        dataSourceFactory: HlsDataSourceFactory,
        loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
        playlistParserFactory: HlsPlaylistParserFactory
    ): HlsPlaylistTracker =
        DefaultHlsPlaylistTracker(dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory)

    override fun onStreamIdChanged(source: MediaItem, streamId: String) {
        ImaServerSideAdInsertionMediaSource.AdsLoader.Builder.a(source, streamId)
    }

    /**
     * bytesRead is passed before data, the reverse of this method's parameter order.
     */
    @Throws(ImageDecoderException::class)
    override fun decode(data: ByteArray, bytesRead: Int): Bitmap =
        BitmapFactoryImageDecoder.Factory.a(bytesRead, data)

    /**
     * Only kind 6 filters, and every other kind accepts any element, including null. With kind 6,
     * a non-Int element throws ClassCastException.
     */
    override fun test(element: Any?): Boolean = when (kind) {
        6 -> TextFormatter.accepts(element as Int?)
        else -> {
            true
        }
    }

    override fun applySpan(text: SpannableStringBuilder, start: Int, end: Int) {
        // Leaves the text unchanged.
    }

    /**
     * Kinds 8 to 10 discard any exception, including a ClassCastException from wrong argument
     * types. Kind 14 and the default branch let such exceptions propagate.
     */
    override fun onNotify(obj: Any?, data: Any?) {
        when (kind) {
             8 -> {
                try {
                    (obj as TrackerCallbacks).onTimerUpdated(data as BreastfeedingSession)
                } catch (_: Exception) {
                }
            }

            9 -> {
                try {
                    (obj as TrackerCallbacks).onTimerStopped()
                } catch (_: Exception) {
                }
            }

            10 -> {
                try {
                    (obj as TrackerCallbacks).onEventRecorded(data as CodeLabel)
                } catch (_: Exception) {
                }
            }

            14 -> {
                (obj as FloatValueListener).onValueChanged(data as Float)
            }

            else -> {
                // Any kind without its own branch lands here, so obj must be this fragment and
                // data a non-null Boolean. A false value does nothing.
                val fragment = obj as BaseNotificationPreferencesFragment
                if (data as Boolean) {
                    fragment.oneTrustManager?.let {
                        // The fragment is notified only when this state differs from the cached
                        // one.
                        it.R0().let { state ->
                            if (it.d != state) {
                                // The cached value changes before the callback, so a same-state
                                // notification raised during the callback is skipped.
                                it.d = state
                                fragment.onPermissionStateChanged(state)
                            }
                        }
                    }
                }
            }
        }
    }
}
