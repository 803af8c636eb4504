/*
 * Routes three kinds of UI callback (window insets, popup-menu clicks and state selection) through
 * one class that carries two untyped arguments. Each callback casts first and second to the pair
 * it needs: padding plus a scroll view, a search fragment plus a message, or an address controller
 * plus a capture fragment. An instance therefore has to be registered only for the callback that
 * matches its arguments, or the casts throw ClassCastException.
 */
package app.dispatch6

import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener as O0_2
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.address.OnStateSelectedListener
import app.address.UsPostalAddressController
import app.feed.model.Message2
import app.consent3.ScreenCallbacks
import app.helpers.ConfigHelpers
import app.view.insets.PaddingInsets
import app.util.AbstractEncoder
import com.zennezo.R
import com.zennezo.ui.fragment.CommunitySearchMessagesFragment
import com.zennezo.ui.fragment.MessagesFilterResult
import com.zennezo.ui.fragment.PostalAddressCaptureFragment

class CallbackDispatcher(val kind: Int, val first: Any?, val second: Any?) : OnApplyWindowInsetsListener, OnStateSelectedListener, O0_2 {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 143: system bars, IME and display cutout
        val b = insets.getInsets(143)
        // The padding saved in first is added to rather than replacing the current padding, so
        // repeated inset passes do not stack. With a base of (16,0,16,8) and bar insets of
        // (0,24,0,48), v gets (16,24,16,8).
        val t = first as PaddingInsets
        v.setPadding(
            t.left + b.left,
            t.top + b.top,
            t.right + b.right,
            t.bottom
        )
        // The bottom inset goes to the scrolling view instead, and its other sides are zeroed. In
        // the example above it becomes (0,0,0,48).
        val scrollView = second as View
        scrollView.setPadding(
            0,
            0,
            0,
            b.bottom
        )
        // The insets are returned unchanged, not consumed.
        return insets
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val controller = first as CommunitySearchMessagesFragment
        val message = second as Message2
        // Each of the first five ids finishes the fragment with a MessagesFilterResult that
        // carries a different code and has the tapped message as sender.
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
            // This acts only while the fragment is attached. The tag lookup stops a second tap
            // from stacking another confirmation dialog. True is returned even when no dialog was
            // shown.
            2131428007, R.id.delete -> {
                if (controller.host != null) {
                    val fragmentManager = controller.childFragmentManager
                    val tag = CommunitySearchMessagesFragment.DELETE_CONFIRMATION_DIALOG_KEY
                    if (fragmentManager.findFragmentByTag(tag) == null) {
                        val context = controller.requireContext()
                        ConfigHelpers.createConsentDialog(context, message).show(fragmentManager, tag)
                    }
                }
                return true
            }
            2131429273 -> {
                // Sharing needs both an attached fragment and a topic. The payload is shared
                // first, then a Share event is logged with the topic's category, title and pinned
                // flag.
                if (controller.host != null && controller.topic != null) {
                    val androidContext = controller.requireContext()
                    val share = AbstractEncoder.buildSharePayload(androidContext, controller.topic, message)
                    share.share(androidContext)
                    // The fragment's own tracker field is its search host; events go through
                    // BaseFragment's TrackingManager.
                    val tracker = (controller as com.zennezo.ui.fragment.BaseFragment).getTracker()
                    val topic = controller.topic
                    val tp = tracker.buildDiscussionParams("Community", "Discussion_detail", topic.category, topic.title, null, topic.pinned)
                    tracker.dispatchEvent(null, "Share", tp)
                }
                return true
            }
        }
        // Ids not listed return false, so the click is not reported as handled.
        return false
    }

    override fun onStateSelected(
        view: View,
        state: String,
        callback: ScreenCallbacks
    ) {
        // The residence box is shown only when a stored imageUrl exists and differs from the
        // chosen state. When the box is shown, resident follows its checked state; otherwise
        // resident is whether the stored value is empty. Stored CA and chosen NY shows the box and
        // uses its check. Stored CA and chosen CA hides the box and gives false. Nothing stored
        // hides the box and gives true. getSessionHost() must not be null, or the !! throws.
        val c = first as UsPostalAddressController
        val f = second as PostalAddressCaptureFragment
        val initialState = f.getSessionHost()!!.userData.data.imageUrl
        val hasInitialState = !TextUtils.isEmpty(initialState) && initialState != state
        c.residenceCheckBox.visibility = if (hasInitialState) View.VISIBLE else View.GONE
        val resident = if (c.residenceCheckBox.visibility == View.VISIBLE) c.residenceCheckBox.isChecked else TextUtils.isEmpty(f.getSessionHost()!!.userData.data.imageUrl)
        // The state built by getResidenceState for this residency answer is passed to the
        // callback's onLinkOpened.
        callback.onLinkOpened(c.getResidenceState(f, resident))
    }
}
