package app.proxy.reflect

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.MixedContentAdapter2
import app.feed.model.Message2
import app.feed.model.Reaction
import com.lansano.otpublishers.headless.Internal.Network.f_2
import com.zennezo.ui.fragment.discussion.BackToTopProvider

/**
 * Static helpers. The reaction ones map the app's reaction types (1..6, see
 * app.feed.model.Reaction) to the names the community service uses for them, in both directions.
 */
object BadgeResolver {

    /** The service's reaction names; the name at index i is reaction type i + 1. */
    private val REACTION_NAMES = arrayOf("Like", "Love", "Wow", "Haha", "Sad", "Angry")

    /**
     * The reaction type of a service name (case aside), or 0 for a null or unknown one.
     */
    @JvmStatic
    fun resolveId(name: String?): Int {
        for (i in REACTION_NAMES.indices) {
            if (REACTION_NAMES[i].equals(name, ignoreCase = true)) {
                return i + 1
            }
        }
        return 0
    }

    /**
     * The service name of a reaction type; a type outside 1..6 throws IllegalArgumentException.
     */
    @JvmStatic
    fun reactionIdOf(reactionType: Int): String {
        require(reactionType in 1..REACTION_NAMES.size) { "Unknown reaction type: $reactionType" }
        return REACTION_NAMES[reactionType - 1]
    }

    /**
     * The reaction picker of a message, shown in a popup just above [anchor] (the message's like
     * button): the six reactions in a row; a pick closes the popup and tells [listener] which
     * reaction was picked for [message]. A tap outside closes it with no pick.
     */
    @JvmStatic
    fun createMessagePopup(anchor: View, message: Message2, listener: BackToTopProvider): PopupWindow {
        val context = anchor.context
        val callback = f_2(14, false)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        list.adapter = MixedContentAdapter2(context, callback)
        val popup = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        popup.isOutsideTouchable = true
        callback.b = popup
        callback.d = ValueCallback<Reaction> { reaction -> listener.onReactionSelected(message, reaction.type) }
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popup.showAsDropDown(anchor, 0, -(anchor.height + list.measuredHeight))
        return popup
    }
}
