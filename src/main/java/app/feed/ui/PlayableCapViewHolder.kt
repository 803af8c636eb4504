/*
 * A feed end cap holder that plays its animation only while attached: it resumes on attach and
 * pauses on detach. It reports an "end_cap" impression carrying the fragment's label and action2,
 * and it returns a null tracking id while the fragment is not displayable.
 */
package app.feed.ui

import android.view.View
import app.adapter2.AttachListener
import com.airbnb.lottie.LottieAnimationView
import com.zennezo.R
import com.zennezo.ui.fragment.BaseCallbackFragment
import impression.Impression
import impression.Trackable

class PlayableCapViewHolder(
    view: View,
    val fragment: BaseCallbackFragment,
) : TextHolder2(view), AttachListener, Trackable {
    val animationView: LottieAnimationView = view.findViewById(R.id.animation_view)

    override fun getTrackingId(): String? = if (fragment.isDisplayable()) "end_cap" else null

    override fun onAttached() {
        // resumeAnimation continues from the point where pauseAnimation stopped instead of
        // starting the animation over.
        animationView.resumeAnimation()
    }

    override fun onDetached() {
        animationView.pauseAnimation()
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            "end_cap",
            fragment.label,
            "end_cap",
            "end_cap",
            fragment.action2
        )
    }
}
