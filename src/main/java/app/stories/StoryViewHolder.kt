/*
 * Binds one story page's views and exposes them through a BannerDelegate of kind 0, which returns
 * this holder's wrapper as its ad view. Clicks on the two buttons forward links from pageData.
 * Attachment toggles a ticker callback that drives the progress bar from the active page position.
 */
package app.stories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.dialog2.AutoAdvanceTicker
import app.dialog2.ValueListener
import app.feed.ui.ViewClickDispatcher
import com.zennezo.R
import com.zennezo.ui.view.LinearProgressView
import com.zennezo.utils.MiscHelpers
import app.dialog2.PagerFunction as ActivePagePosition
import recap.AdContent
import recap.Bindable
import recap.ItemData

class StoryViewHolder(
    itemView: View,
    val mediaLoader: MiscHelpers,
    private val linkClickListener: ViewClickDispatcher,
    private val activePagePosition: ActivePagePosition,
    private val autoAdvanceNotifier: AutoAdvanceTicker
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, Bindable, AttachListener, ValueListener {

    var pageData: ItemData? = null

    /**
     * With this holder as target, the delegate's getView returns wrapper; getAdContent hands this
     * delegate out.
     */
    private val adDelegate = BannerDelegate(this, 0)

    val actionView: TextView = itemView.findViewById(R.id.action_button)

    val descriptionView: TextView = itemView.findViewById(R.id.description_text)

    val linksContainer: ViewGroup = itemView.findViewById(R.id.links_container)

    val negativeButton: TextView = itemView.findViewById(android.R.id.button2)

    val positiveButton: TextView = itemView.findViewById(android.R.id.button1)

    val progressView: LinearProgressView = itemView.findViewById(R.id.progress_bar)

    val subtitleView: TextView = itemView.findViewById(R.id.service_label)

    val titleView: TextView = itemView.findViewById(R.id.title_text)

    val wrapper: View = itemView.findViewById(R.id.story_container)

    /**
     * Starts at 0 and is added to the ticker value while this holder is the active page.
     */
    var pageOffset = DEFAULT_POSITION

    var state = 1

    init {
        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)
    }

    override fun getAdContent(): AdContent = adDelegate

    /**
     * Paired with onDetached, so only attached holders update their progress.
     */
    override fun onAttached() {
        autoAdvanceNotifier.addCallback(this)
    }

    override fun onClick(view: View) {
        val data = pageData ?: return
        when (view.id) {
            // button1 opens the secondary call to action and button2 the primary one; with no
            // pageData, clicks do nothing.
            android.R.id.button1 ->
                linkClickListener.invoke(view, data.secondaryCta?.link)
            android.R.id.button2 ->
                linkClickListener.invoke(view, data.primaryCta?.link)
        }
    }

    override fun onDetached() {
        autoAdvanceNotifier.removeCallback(this)
    }

    /**
     * For example, with active position 2, this holder at position 2 with pageOffset 1 and value
     * 0.25 shows 1.25, at position 1 it shows 1 and at position 3 it shows 0.
     */
    override fun onValueChanged(value: Float) {
        val activePageOffset = pageOffset
        val activePosition = (activePagePosition.invoke() as Number).toInt()
        val position = bindingAdapterPosition
        val v = if (activePosition == position) activePageOffset + value else if (activePosition > position) 1f else 0f
        progressView.currentValue = v
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
