/*
 * Shows a yes/no question on whether an article helped and, on a tap, swaps the question and both
 * buttons for a thanks message before recording the answer. Taps reach sendFeedback through
 * onClick. sendFeedback sends an analytics event while the host fragment is displayable, and
 * schedules AddArticleFeedbackCommand when the fragment's current request has an account.
 * Separately, init starts a VisibilityTracker that reports back to onVisibilityChange, which sends
 * or cancels the pendingVisibility event through TrackingHub as the item shows or hides.
 */
package app.feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracking4.ArticleFeedbackEvent
import app.tracking4.Trackable
import app.tracking4.TrackingHub
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.content.commands.AddArticleFeedbackCommand
import com.zennezo.ui.fragment.MultiLoaderCallbacks2
import com.zennezo.ui.fragment.NativeArticleFragment
import content.articles.Article

/**
 * Holder to ask whether the article was helpful.
 */
class ArticleFeedbackViewHolder(
    itemView: View,
    val fragmentHost: MultiLoaderCallbacks2?,
    val eventTracker: Trackable?
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener,
    VisibilityListener, ContainerLocator {

    /**
     * When null, sendFeedback still switches to the thanks state but records nothing.
     */
    var article: Article? = null

    private val questionText: TextView
    private val yesButton: TextView
    private val noButton: TextView
    private val thanksText: TextView

    val visibilityTracker: TrackingHub = TrackingHub.getInstance(itemView.context)
    /**
     * Event tied to this item's visibility; while it is null, visibility changes are ignored.
     */
    var pendingVisibility: ArticleFeedbackEvent? = null

    init {
        questionText = itemView.findViewById(R.id.question)
        yesButton = itemView.findViewById(R.id.yesBtn)
        noButton = itemView.findViewById(R.id.noBtn)
        thanksText = itemView.findViewById(R.id.thanks)
        yesButton.setOnClickListener(this)
        noButton.setOnClickListener(this)
        val tracker = VisibilityTracker(itemView, this)
        // The tracker got this holder as its container locator in its constructor.
        // The item counts as visible once half of it shows inside the container from
        // lookupContainer.
        tracker.setMinVisibleRatio(0.5f)
        tracker.start()
    }

    /**
     * Returns the view's grandparent as the container; if either ancestor is missing, the cast to
     * a non-null View throws.
     */
    override fun lookupContainer(view: View?): View {
        return view?.parent?.parent as View
    }

    /**
     * The views switch to the thanks state first, so the screen changes even when a later check
     * stops the answer from being recorded. Only 1 counts as positive: any other value is tracked
     * as "false" but is still passed unchanged to the command.
     */
    fun sendFeedback(feedback: Int) {
        questionText.visibility = View.GONE
        yesButton.visibility = View.GONE
        noButton.visibility = View.GONE
        thanksText.visibility = View.VISIBLE
        val article = article
        if (article != null) {
            val fragmentHost = fragmentHost
            if (fragmentHost != null) {
                val fragment = fragmentHost.fragment
                if (fragment.host != null) {
                    val url = NativeArticleFragment.EXTRA_URL
                    val request = fragment.getCurrentRequest()
                    if (request.hasAccount()) {
                        // Displayability gates only the analytics event; the command below is
                        // scheduled for any request with an account.
                        if (fragment.isDisplayable()) {
                            val positiveFeedback =
                                if (feedback == 1) "true" else "false"
                            val tracker = fragment.tracker
                            val description = fragment.getDescription()
                            val subTitle = fragment.getSubtitle()
                            val cd = NativeArticleFragment.buildInternalTrackingMap(
                                fragment.getSubtitle(),
                                fragment.subSource,
                                article
                            )
                            val id = article.title
                            val summary = article.summary
                            val params = tracker.buildScreenParams(subTitle, description)
                            params.putAll(cd)
                            // These keys are set after putAll, so they overwrite any same-named
                            // entries from the screen params or the internal tracking map.
                            params["positive_feedback"] = positiveFeedback
                            params["cms_article_id"] = id
                            params["url"] = summary
                            tracker.sendSnowplowEvent("Article_feedback", params, null)
                        }
                        AddArticleFeedbackCommand(request.rowId, article.title, feedback)
                            .schedule(fragment.requireContext(), null)
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.yesBtn -> {
                sendFeedback(1)
            }
            R.id.noBtn -> {
                sendFeedback(0)
            }
        }
    }

    /**
     * Showing sends the pending event and hiding cancels it, so each scroll in or out of view
     * triggers one of the two calls.
     */
    override fun onVisibilityChange(view: View, visible: Boolean) {
        val cmd = pendingVisibility
        if (cmd != null) {
            val tracker = visibilityTracker
            if (visible) {
                tracker.sendCommand(cmd)
            } else {
                tracker.cancelCommand(cmd)
            }
        }
    }
}
