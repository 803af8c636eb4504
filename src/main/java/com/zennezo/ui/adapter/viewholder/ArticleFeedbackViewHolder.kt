/*
 * Shows a yes/no feedback prompt under an article and, on a vote, replaces it with a thanks
 * message and reports the vote to the callback. bind stores the article and, when tracking params
 * exist, builds a feedback tracking command. It also clears the manager's accepted commands for
 * that command's group. The visibility measurer, using this holder's grandparent-container lookup
 * and a 0.5 visible area, then drives submitting or cancelling that command.
 */
package com.zennezo.ui.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennezo.content.model.articles.NativeArticle
import com.zennezo.tracking.EntryTrackingManager
import com.zennezo.tracking.TrackingCommandArticleFeedback
import com.zennezo.tracking.TrackingPageParams
import com.zennezo.ui.adapter.ArticleFeedbackCallback
import com.zennezo.utils.visibility.ContainerLookup
import com.zennezo.utils.visibility.VisibilityListener
import com.zennezo.utils.visibility.VisibilityMeasurer
import com.qualalia.view.R

class ArticleFeedbackViewHolder(
    itemView: View,
    private val feedbackCallback: ArticleFeedbackCallback?,
    private val trackingParams: TrackingPageParams?,
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, VisibilityListener,
    ContainerLookup {

    private val titleView = itemView.findViewById<TextView>(R.id.title_feedback)

    private val yesView = itemView.findViewById<TextView>(R.id.feedback_yes)

    private val noView = itemView.findViewById<TextView>(R.id.feedback_no)

    private val thanksView = itemView.findViewById<TextView>(R.id.thanks_for_you_feedback)

    /**
     * Rebuilt on every bind. It stays null when trackingParams is null, and then visibility
     * changes do nothing.
     */
    private var feedbackCommand: TrackingCommandArticleFeedback? = null

    private var article: NativeArticle? = null

    init {
        yesView.setOnClickListener(this)
        noView.setOnClickListener(this)
    }

    private val trackingManager = EntryTrackingManager.getInstance(itemView.context)

    /**
     * The holder acts both as the measurer's container lookup and as its visibility listener.
     */
    private val visibilityMeasurer = VisibilityMeasurer(itemView, this).apply {
        setVisibilityListener(this@ArticleFeedbackViewHolder)
        setVisibleArea(0.5f)
    }

    /**
     * Submit 0 for no 1 for Yes
     */
    private fun submitVote(voteResult: Int) {
        // The prompt is swapped for the thanks text even when the article or callback is null, so
        // the vote UI hides regardless.
        titleView.visibility = View.GONE
        yesView.visibility = View.GONE
        noView.visibility = View.GONE
        thanksView.visibility = View.VISIBLE
        article?.let { post ->
            feedbackCallback?.onCallToActionClick(post, voteResult)
        }
    }

    fun bind(article: NativeArticle) {
        this.article = article
        feedbackCommand = trackingParams?.let {
            TrackingCommandArticleFeedback(
                article,
                it.section, it.screen,
                feedbackCallback?.trackingSubsource
            )
        }?.also {
            // Runs only when a command was built, using the new command's groupId.
            trackingManager.clearAcceptedCommands(it.groupId)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // "No" sends 0 and "yes" sends 1. Clicks from other views are ignored.
            R.id.feedback_no -> submitVote(0)
            R.id.feedback_yes -> submitVote(1)
        }
    }

    override fun onVisibilityChange(visible: Boolean) {
        feedbackCommand?.let {
            // The command is submitted when the row becomes visible and cancelled when it stops
            // being visible.
            if (visible) {
                trackingManager.submitCommand(it)
            } else {
                trackingManager.cancelCommand(it)
            }
        }
    }

    override fun lookupContainer(view: View?): View {
        // The container is the view's grandparent. A null view, or a view without a grandparent,
        // makes this cast throw.
        return view?.parent?.parent as View
    }
}
