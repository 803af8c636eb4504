/*
 * Binds one carousel story page: a title, a description, a links container, two call-to-action
 * buttons, a progress bar and a vertical list of items. Button clicks forward the bound
 * carouselData's call-to-action links to the click dispatcher. While attached, the holder listens
 * to the auto-advance ticker to move its progress bar.
 */
package app.stories

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.dailydeals.SpacingItemDecoration
import app.dialog2.AutoAdvanceTicker
import app.dialog2.ValueListener
import app.feed.ui.ViewClickDispatcher
import com.zennezo.R
import com.zennezo.ui.fragment.MultiCallbacks
import com.zennezo.ui.view.LinearProgressView
import com.zennezo.utils.MiscHelpers
import app.dialog2.PagerFunction as ActivePagePosition
import recap.AdContent
import recap.Bindable
import recap.SummaryEntry

class CarouselViewHolder(
    itemView: View,
    val mediaLoader: MiscHelpers,
    private val linkClickListener: ViewClickDispatcher,
    private val activePagePosition: ActivePagePosition,
    private val autoAdvanceNotifier: AutoAdvanceTicker
) : RecyclerView.ViewHolder(itemView), View.OnClickListener, Bindable, AttachListener, ValueListener {

    /**
     * Handed out as this holder's ad content through getAdContent.
     */
    private val delegate = MultiCallbacks(this, 27)

    val container: View = itemView.findViewById(R.id.story_container)

    val descriptionView: TextView = itemView.findViewById(R.id.description_text)

    val itemsContainer: ViewGroup = itemView.findViewById(R.id.links_container)

    val negativeButton: TextView = itemView.findViewById(android.R.id.button2)

    val positiveButton: TextView = itemView.findViewById(android.R.id.button1)

    val progressView: LinearProgressView = itemView.findViewById(R.id.progress_bar)

    val recyclerView: RecyclerView = itemView.findViewById(R.id.recycler_view)

    val titleView: TextView = itemView.findViewById(R.id.title_text)

    /**
     * Starts null; clicks are ignored while it is null.
     */
    var carouselData: SummaryEntry? = null

    /**
     * Added to the ticker value while this holder is the active page.
     */
    var pageOffset = 0

    var selectedState = 1

    init {
        positiveButton.setOnClickListener(this)
        negativeButton.setOnClickListener(this)

        // Items stack vertically, with a spacing decoration of the double view margin between
        // them.
        recyclerView.apply {
            val context = context

            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            val size = context.resources.getDimensionPixelSize(R.dimen.view_margin_double)

            addItemDecoration(SpacingItemDecoration(size, 19))
        }
    }

    override fun getAdContent(): AdContent = delegate

    /**
     * Registered only while attached; onDetached removes the callback, so detached holders stop
     * receiving ticks.
     */
    override fun onAttached() {
        autoAdvanceNotifier.addCallback(this)
    }

    override fun onClick(view: View) {
        val data = carouselData ?: return
        when (view.id) {
            // The positive button opens the secondary call to action and the negative button the
            // primary one; a missing call to action passes a null link.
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
     * Pages before the active one show full progress and later pages show none. For example, with
     * active position 3, holder 3 with pageOffset 0 and value 0.4 shows 0.4, holder 2 shows 1 and
     * holder 4 shows 0.
     */
    override fun onValueChanged(value: Float) {
        val activePageOffset = pageOffset
        val activePosition = (activePagePosition.invoke() as Number).toInt()
        val position = bindingAdapterPosition
        val v = if (activePosition == position) activePageOffset + value else if (activePosition > position) 1f else 0f
        progressView.currentValue = v
    }
}
