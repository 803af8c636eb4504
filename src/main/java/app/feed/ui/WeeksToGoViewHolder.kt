/*
 * Shows the weeks-to-go countdown card: a TrimesterProgressBar animated to the current week, a tap
 * that opens a trimester article, and visibility and impression reporting. The binder sets week,
 * and onVisibilityChange calls animateToWeek(week) each time the card turns visible, so the bar
 * moves only when seen. animateToWeek ends any animator stored on the bar before storing and
 * starting the new one. formatWeeksToGo is a static helper that builds the date or date-range text
 * from a week span.
 */
package app.feed.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder as K0_2
import app.delegate.DelegatingListener
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.tracking4.TrackingManager
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.DeepTrimesterArticleActivity
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.view.TrimesterProgressBar
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.ParcelWebUriUtils
import com.zennezo.utils.PregnancyWeek
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.min

class WeeksToGoViewHolder(
    view: View,
    val listener: DelegatingListener?,
    val trackable: PregnancySummaryFragment,
) : K0_2(view),
    ContainerLocator,
    VisibilityListener,
    Recyclable,
    View.OnClickListener,
    Trackable {
    // State
    var week = 0
    var lastUpdateMillis: Long = 0

    /**
     * Null without a listener, so visibility changes then only drive the animation.
     */
    val tracker: FeedController? =
        listener?.let {
            FeedController.getOrCreate(
                view.context,
                it.subtitle2,
                it.label2,
            )
        }

    var containerView: View? = null

    val progressBar: TrimesterProgressBar = view.findViewById(R.id.trimesterProgressBar)
    val titleView: TextView = view.findViewById(R.id.days_until)

    val visibilityTracker: VisibilityTracker =
        VisibilityTracker(view, this).apply {
            // Starts at 0.7, and onVisibilityChange swaps it between 0.15 and 0.7.
            setMinVisibleRatio(0.7f)
            this.listener = this@WeeksToGoViewHolder
            start()
        }

    init {
        view.setOnClickListener(this)
    }

    override fun getTrackingId(): String? {
        return if (TrackingManager.isMissingOrInactive(trackable)) {
            "weeks_to_go_countdown"
        } else {
            null
        }
    }

    override fun lookupContainer(v: View): View? {
        if (containerView == null) {
            containerView = CommonUtils.findAncestorWithId(R.id.cell_week_navigation, v)
        }
        return containerView
    }

    fun animateToWeek(week: Int) {
        val progressBar = progressBar
        val animatedWeek = progressBar.week

        // Returns early when the bar already shows the target, so repeated visibility events do
        // not restart the animation.
        if (week == animatedWeek) return

        val currentAnimation = progressBar.animator
        if (currentAnimation != null) {
            // Ends the stored animation so it stops driving progress. The new one still starts
            // from the week read above.
            currentAnimation.end()
            progressBar.animator = null
        }

        progressBar.weekOverride = week

        // Progress runs in tenths of a week (week * 10). A jump of more than one week goes in two
        // steps: from 5 to 9 it runs 50→80 with deceleration, then 80→90 with overshoot. From 5 to
        // 6 it is a single 50→60 overshoot.
        val shouldAnimateInSteps = abs(animatedWeek - week) > 1

        val objectAnimatorHelper: ObjectAnimator
        val objectAnimator =
            if (shouldAnimateInSteps) {
                // The intermediate stop is one week short of the target on the side the bar comes
                // from: 8 when going up from 5 to 9, and 4 when going down from 5 to 3.
                val nextToTarget = if (animatedWeek - week < 0) week - 1 else week + 1
                val nextToTargetAnimator =
                    ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        animatedWeek * 10,
                        nextToTarget * 10,
                    ).apply {
                        interpolator = TrimesterProgressBar.decelerateInterpolator
                    }

                objectAnimatorHelper =
                    ObjectAnimator.ofInt(
                        progressBar,
                        "progress",
                        nextToTarget * 10,
                        week * 10,
                    ).apply {
                        interpolator = TrimesterProgressBar.overshootInterpolator
                    }

                AnimatorSet().apply {
                    playSequentially(nextToTargetAnimator, objectAnimatorHelper)
                }
            } else {
                ObjectAnimator.ofInt(
                    progressBar,
                    "progress",
                    animatedWeek * 10,
                    week * 10,
                ).apply {
                    interpolator = TrimesterProgressBar.overshootInterpolator
                }
            }

        // On an AnimatorSet this duration applies to each child, so a two-step move takes twice as
        // long.
        objectAnimator.duration = progressBar.animationDuration
        objectAnimator.addListener(progressBar.helper)
        progressBar.animator = objectAnimator
        objectAnimator.start()
    }

    override fun onClick(v: View) {
        val listener = listener ?: return
        // Only trimesters 1 to 3 map to a path, with trimester N at TRIMESTER_PATHS[N-1]. Any
        // other trimester, or an empty URL, ends the tap.
        val trimester = PregnancyWeek.getTrimester(week)
        val tag = DeepTrimesterArticleActivity.TAG
        val uriStr =
            if (trimester in 1..3) {
                val path = DeepTrimesterArticleActivity.TRIMESTER_PATHS[trimester - 1]
                ParcelWebUriUtils.toAbsoluteUrl(path)
            } else {
                null
            }
        if (uriStr.isNullOrEmpty()) return
        // onStop runs before onNameTap, and only for a displayable listener.
        if (listener.isDisplayable) {
            listener.onStop()
        }
        listener.onNameTap(v, uriStr)
    }

    override fun onVisibilityChange(
        view: View?,
        isVisible: Boolean,
    ) {
        // Once visible, the threshold falls to 0.15, and on hiding it returns to 0.7, so
        // reappearing needs the larger share again.
        if (isVisible) {
            visibilityTracker.setMinVisibleRatio(0.15f)
            animateToWeek(week)
        } else {
            visibilityTracker.setMinVisibleRatio(0.7f)
        }
        val feedControllerTracker = tracker
        val listener = listener
        if (feedControllerTracker != null && listener != null) {
            if (listener.isDisplayable) {
                feedControllerTracker.refreshSection(FeedSection.TIMELINE, isVisible, null)
            }
        }
    }

    override fun recycle() {
        containerView = null
    }

    override fun getTrackingEvent(): Impression {
        return Impression(
            "weeks_to_go_countdown",
            "1e384f54acc440478bebd74ff24d92d4",
            "weeks_to_go_countdown",
            "weeks_to_go_countdown",
            trackable.getTrackingInfo(),
        )
    }

    companion object {
        @JvmStatic
        fun formatWeeksToGo(
            res: Resources,
            pregnancyWeek: PregnancyWeek,
            formatter: SimpleDateFormat,
            calendar: Calendar,
            week: Int,
            max: Int,
            isLast: Boolean,
        ): String {
            // Days run from week*7 to max*7, one day less when isLast, capped at 294. For example,
            // week 10 and max 12, not last, give days 70 and 84 and the range string. Week 12 and
            // max 12 give 84 and 84 and a single date.
            val startDay = week.times(7)
            val endDay = min(max * 7 - if (isLast) 1 else 0, 42 * 7)

            // Equal ends collapse to one formatted date instead of the range format.
            return if (startDay == endDay) {
                formatter.format(ParcelWebUriUtils.getDateAfterDays(calendar, pregnancyWeek, startDay))
            } else {
                res.getString(
                    R.string.weeks_to_go_countdown_format,
                    formatter.format(ParcelWebUriUtils.getDateAfterDays(calendar, pregnancyWeek, startDay)),
                    formatter.format(ParcelWebUriUtils.getDateAfterDays(calendar, pregnancyWeek, endDay)),
                )
            }
        }
    }
}
