/*
 * Hosts a survey card in the feed and wires it to lifecycle, attach and visibility callbacks. init
 * caps the card height, fills the intro text with links and starts a VisibilityTracker. That
 * tracker reports back through onVisibilityChange, which starts or cancels the poll tracker
 * command and refreshes the survey section. Attach and detach notify the click handler. Detach,
 * pause and destroy copy the question controller's state into savedState when one is set.
 */
package app.feed.ui

import app.adapter2.AttachListener
import app.article.adapter.FeedActionListener as SectionCallbacks
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zennezo.R
import com.zennezo.ui.SurveyActivity
import com.zennezo.ui.fragment.CommunityListClickHandler
import com.zennezo.ui.fragment.FragmentLifecycleListener
import com.zennezo.ui.fragment.PregnancySummaryFragment
import com.zennezo.ui.survey.BaseQuestionController
import com.zennezo.ui.survey.Survey
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.ui.view.MaxHeightLinearLayout
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import app.tracking4.FeedController
import app.tracking4.FeedSection
import app.tracking4.SurveyViewEvent
import app.tracking4.TrackingHub
import app.tracking4.TrackingManager
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker

class SurveyViewHolder(itemView: View,
                       val callback:SectionCallbacks?,
                       val listener: CommunityListClickHandler?,
                       val trackable: PregnancySummaryFragment) : RecyclerView.ViewHolder(itemView), AttachListener,
        FragmentLifecycleListener, VisibilityListener, Recyclable, ContainerLocator,  Trackable  {


    val layout: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.content)
    val animationView = itemView.findViewById<LottieAnimationView>(R.id.animationView)

    val visibilityTracker:TrackingHub


    var pollTracker:SurveyViewEvent? = null
    var pollId:String = ""

    /**
     * Cached result of lookupContainer. recycle clears it so that the next lookup searches again.
     */
    var container:View? = null

    var surveyId = 0L
    var survey:Survey? = null

    var surveyResult: SurveyQuestion? = null
    var surveyAnswer: SurveyAnswers? = null
    var surveyOptions: BaseQuestionController? = null
    var savedState: Bundle? = null

    var surveyTracker:FeedController? = null


    init {
        itemView.apply {
            clipToOutline = true

            if (this is MaxHeightLinearLayout) {
                val metrics = resources.displayMetrics
                // The cap is 90% of the larger screen side in either orientation: a 1080 x 2340
                // display gives 2106 pixels.
                val maxHeight = (Math.max(metrics.heightPixels, metrics.widthPixels) * 0.9f).toInt()
                setMaxHeight(maxHeight)
            }
        }

        run {
            val text = itemView.findViewById<TextView?>(R.id.text)
            // Without a callback, no FeedController is created and the link text gets null screen
            // and source values.
            val label = callback?.let {
                val screen = it.subtitle2
                val source = it.label2
                surveyTracker = FeedController.getOrCreate(itemView.context, screen, source)

                return@let screen to source
            }
            SurveyActivity.setTextWithLinks(text, null, itemView.resources.getString(R.string.survey_dialog_message_2), label?.first, label?.second, ViewPair(this, itemView))
        }

        // Assigned before the tracker starts, so a visibility callback fired from start already
        // finds it set.
        visibilityTracker = TrackingHub.getInstance(itemView.context)
        VisibilityTracker(itemView, this).apply {
            listener = this@SurveyViewHolder
            start()
        }
    }

    override fun getTrackingId(): String? {
        if (TrackingManager.isMissingOrInactive(trackable)) {
            return "poll"
        }
        return null
    }

    override fun onAttached() {
        listener?.onItemSelected(this)
    }

    override fun onDetached() {
        listener?.onItemUpdated(this)

        // savedState is emptied and refilled rather than replaced, so any holder of the same
        // Bundle sees the new state. surveyOptions must be set whenever savedState is, or the !!
        // throws.
        savedState?.apply {
            clear()
            putAll(surveyOptions!!.saveState())
        }
    }

    override fun lookupContainer(itemView: View): View? {
        // A null result is not cached, so a missing ancestor is searched for again on each call.
        if (container == null) {
            container = CommonUtils.findAncestorWithId(R.id.feed_card_container, itemView)
        }
        return container
    }

    override fun onDestroy() {
        // Destroy reuses detach, so it both notifies the handler and saves state.
        onDetached()
    }

    override fun onStart() {
        // nothing to do
    }

    override fun onResume() {
        // nothing to do
    }

    override fun onPause() {
        // Saves state like onDetached but does not notify the listener.
        savedState?.apply {
            clear()
            putAll(surveyOptions!!.saveState())
        }
    }

    override fun onStop() {
        // nothing to do
    }

    override fun onVisibilityChange(visibleItem: View, visible: Boolean) {
        pollTracker?.let {
            if (visible) {
                visibilityTracker.sendCommand(it)
            } else {
                visibilityTracker.cancelCommand(it)
            }
        }

        survey?.apply {
            surveyTracker?.refreshSection(FeedSection.SURVEY, visible, id)
        }
    }

    override fun recycle() {
        container = null
    }

    override fun getTrackingEvent(): Impression {
        val feedName = "poll"
        // With pollId "42", the impression id is "poll_42".
        return Impression(feedName, "YOUR_SOURCE_ID", feedName, "poll_$pollId", trackable.action2)
    }
}
