package app.dispatch6

import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener as O0_2
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.Metadata as S_2
import androidx.media3.common.V_2
import androidx.media3.common.W_2
import androidx.media3.common.a0_2
import androidx.media3.common.n0_2
import androidx.media3.common.p_2
import androidx.media3.common.s0_2
import androidx.media3.common.t_2
import androidx.media3.common.u0_2
import androidx.media3.common.z0_2
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.address.OnStateSelectedListener
import app.address.UsPostalAddressController
import app.feed.model.Message2
import app.consent3.ScreenCallbacks
import dialogs.DialogUtils
import app.network2.EventInvoker
import app.network2.ListItem
import app.view.insets.PaddingInsets
import playback.EventPayload
import app.util.AbstractEncoder
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.util.FlagSet
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment
import com.zennezo.ui.fragment.MessagesFilterResult
import com.zennezo.ui.fragment.PostalAddressCaptureFragment
import java.util.Date
import java.util.HashMap

/**
 * One object serves many callback interfaces. `kind` picks the target in methods with several
 * branches, and each method casts `first` and `second` to its own types. An instance must only be
 * registered for the interface it was built for, or the casts throw ClassCastException.
 */
class CallbackDispatcher(val kind: Int, val first: Any?, val second: Any?) : OnApplyWindowInsetsListener, OnStateSelectedListener, EventInvoker, ListItem, DefaultTrackSelector.TrackInfo.Factory, SynchronizationGuard.CriticalSection<Any?>, ListenerSet.Event<Any?>, ListenerSet.IterationFinishedEvent<Any?>, Continuation<Any?, Any?>, O0_2 {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 143: system bars, IME and display cutout
        val b = insets.getInsets(143)
        val t = first as PaddingInsets
        // Left, top and right add the bar insets to the view's base padding from `first`. Bottom
        // keeps its base value because the bottom inset goes to the scroll view. Example: base top
        // 16 with a 24 px status bar gives 40.
        v.setPadding(
            t.left + b.left,
            t.top + b.top,
            t.right + b.right,
            t.bottom
        )
        val scrollView = second as View
        // The scroll view gets only the bottom inset so its content can scroll clear of the
        // navigation bar or IME. Its other padding is set to zero, replacing any value from the
        // layout.
        scrollView.setPadding(
            0,
            0,
            0,
            b.bottom
        )
        // Insets are returned unconsumed, so later listeners and children still receive them.
        return insets
    }

    /**
     * Only 25 and 26 go to ConfigFetchHandler. Every other kind falls through to
     * ConfigRealtimeHttpClient, so an unknown kind fails on the cast instead of being ignored.
     */
    override fun then(task: Task<Any?>): Any? = when (kind) {
        25 -> ConfigFetchHandler.c(first as ConfigFetchHandler, second as Date, task)
        26 -> ConfigFetchHandler.d(first as ConfigFetchHandler, second as HashMap<*, *>, task)
        else -> ConfigRealtimeHttpClient.a(first as ConfigRealtimeHttpClient, second as Task<*>, task)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val controller = first as CommunitySearchMessagesFragment
        val message = second as Message2
        // Each filter item finishes the fragment with its own result code and the tapped message.
        // Handled ids return true; any other id returns false so other handlers can take it.
        when (item.itemId) {
            2131428445 -> {
                val filterResult = MessagesFilterResult(5)
                filterResult.sender = message
                controller.finishWithResult(filterResult)
                return true
            }
            2131429635 -> {
                val filterResult = MessagesFilterResult(6)
                filterResult.sender = message
                controller.finishWithResult(filterResult)
                return true
            }
            2131429148 -> {
                val filterResult = MessagesFilterResult(1)
                filterResult.sender = message
                controller.finishWithResult(filterResult)
                return true
            }
            2131428146 -> {
                val filterResult = MessagesFilterResult(7)
                filterResult.sender = message
                controller.finishWithResult(filterResult)
                return true
            }
            2131428110 -> {
                val filterResult = MessagesFilterResult(2)
                filterResult.sender = message
                controller.finishWithResult(filterResult)
                return true
            }
            2131428007 -> {
                // A detached fragment is skipped because requireContext would throw. The click
                // still counts as handled.
                if (controller.host != null) {
                    val fragmentManager = controller.childFragmentManager
                    val tag = CommunitySearchMessagesFragment.DELETE_CONFIRMATION_DIALOG_KEY
                    // The tag lookup stops repeated taps from stacking a second confirmation
                    // dialog.
                    if (fragmentManager.findFragmentByTag(tag) == null) {
                        val context = controller.requireContext()
                        DialogUtils.createConsentDialog(context, message).show(fragmentManager, tag)
                    }
                }
                return true
            }
            2131429273 -> {
                // Sharing needs an attached fragment and a topic. The share event is tracked only
                // after the share is launched.
                if (controller.host != null && controller.topic != null) {
                    val androidContext = controller.context
                    val share = AbstractEncoder.buildSharePayload(androidContext, controller.topic, message)
                    share.launch(androidContext)
                    val tracker = controller.tracker
                    val topic = controller.topic
                    val tp = tracker.buildDiscussionParams("Community", "Discussion_detail", topic.category, topic.title, null, topic.pinned)
                    tracker.dispatchEvent(null, "Share", tp)
                }
                return true
            }
        }
        return false
    }

    override fun create(rendererIndex: Int, trackGroup: n0_2, formatSupport: IntArray): List<*> = when (kind) {
        // Kind 13 filters with an IntArray; every other kind filters with a nullable String.
        13 -> DefaultTrackSelector.d(first as DefaultTrackSelector.Parameters, second as IntArray, rendererIndex, trackGroup, formatSupport)
        else -> DefaultTrackSelector.g(first as DefaultTrackSelector.Parameters, second as String?, rendererIndex, trackGroup, formatSupport)
    }

    override fun onStateSelected(
        view: View,
        state: String,
        callback: ScreenCallbacks
    ) {
        val c = first as UsPostalAddressController
        val f = second as PostalAddressCaptureFragment
        val initialState = f.profileManager.user.address.state
        // The residence checkbox shows only when the profile already has a state that differs from
        // the one just picked.
        val hasInitialState = !TextUtils.isEmpty(initialState) && initialState != state
        c.residenceCheckBox.visibility = if (hasInitialState) View.VISIBLE else View.GONE
        // When the checkbox is hidden, resident is true only if the profile has no saved state.
        // Picking the same state as the saved one gives false.
        val resident = if (c.residenceCheckBox.visibility == View.VISIBLE) c.residenceCheckBox.isChecked else TextUtils.isEmpty(f.profileManager.user.address.state)
        callback.onLinkOpened(c.getResidenceState(f, resident))
    }

    override fun execute(): Any? = when (kind) {
        // Kind 15 takes an Iterable; every other kind takes a HashMap.
        15 -> Uploader.e(first as Uploader, second as Iterable<*>)
        else -> Uploader.h(first as Uploader, second as HashMap<*, *>)
    }

    override fun dispatchEvent(listener: Any, flags: t_2) {
        DefaultAnalyticsCollector.G(first as DefaultAnalyticsCollector, second as a0_2, listener as AnalyticsListener, flags)
    }

    /**
     * Kinds 2 to 12 go to the media3 collector, and 17 and up go to the exoplayer2 collector. The
     * else branch expects AudioAttributes, so any unlisted kind must carry that payload.
     */
    override fun invoke(listener: Any?) = when (kind) {
        3 -> DefaultAnalyticsCollector.j0(first as AnalyticsListener.EventTime, second as W_2, listener as AnalyticsListener)
        5 -> DefaultAnalyticsCollector.l0(first as AnalyticsListener.EventTime, second as androidx.media3.common.f_2, listener as AnalyticsListener)
        6 -> DefaultAnalyticsCollector.e0(first as AnalyticsListener.EventTime, second as S_2, listener as AnalyticsListener)
        2 -> DefaultAnalyticsCollector.U(first as AnalyticsListener.EventTime, second as V_2, listener as AnalyticsListener)
        12 -> DefaultAnalyticsCollector.r(first as AnalyticsListener.EventTime, second as s0_2, listener as AnalyticsListener)
        7 -> DefaultAnalyticsCollector.h0(first as AnalyticsListener.EventTime, second as u0_2, listener as AnalyticsListener)
        8 -> DefaultAnalyticsCollector.Y(first as AnalyticsListener.EventTime, second as List<*>, listener as AnalyticsListener)
        9 -> DefaultAnalyticsCollector.c0(first as AnalyticsListener.EventTime, second as p_2, listener as AnalyticsListener)
        10 -> DefaultAnalyticsCollector.f(first as AnalyticsListener.EventTime, second as z0_2, listener as AnalyticsListener)
        11 -> DefaultAnalyticsCollector.B(first as AnalyticsListener.EventTime, second as EventPayload, listener as AnalyticsListener)
        17 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.e(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as VideoSize, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        19 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.Q(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as List<*>, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        20 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.P(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as Metadata, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        21 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.z(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as Player.Commands, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        22 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.U(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as PlaybackParameters, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        23 -> com.google.android.exoplayer2.analytics.AnalyticsCollector.N(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as PlaybackException, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
        else -> com.google.android.exoplayer2.analytics.AnalyticsCollector.G(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime, second as AudioAttributes, listener as com.google.android.exoplayer2.analytics.AnalyticsListener)
    }

    override fun invoke(listener: Any?, flags: FlagSet) {
        // Runs once after all listeners of an iteration have been notified, with the flags
        // gathered in it.
        com.google.android.exoplayer2.analytics.AnalyticsCollector.l(first as AnalyticsCollector, second as Player, listener as com.google.android.exoplayer2.analytics.AnalyticsListener, flags)
    }
}
