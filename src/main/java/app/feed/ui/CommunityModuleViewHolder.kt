/*
 * Binds one group and its posts into a card: a header with title, icon and action button, plus a
 * horizontal RecyclerView of posts. It also reports the card's visibility for tracking. bindData
 * sets item, slug and impression, which onClick, getTrackingEvent and onVisibilityChange read
 * later. The VisibilityTracker started in init calls onVisibilityChange, which sends or cancels
 * the current impression on the shared TrackingHub. The scroll listener is only present between
 * onAttached and onDetached, so each attach must pair with a detach or the listener is registered
 * twice.
 */
package app.feed.ui

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.AttachListener
import app.adapter2.ObjectClickListener
import app.adapter2.PostItem
import app.dailydeals.FeedAdapter
import app.delegate.DelegatingListener
import app.feed.model.Group2
import app.feed.model.Topic2
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import app.loaders2.ItemKeySet2
import app.ads2.ItemList
import app.tracking4.ModuleFeature
import app.tracking4.ScrollReachModuleEvent
import app.tracking4.TrackingHelper
import app.tracking4.TrackingHub
import app.visibility.ContainerLocator
import app.visibility.VisibilityListener
import app.visibility.VisibilityTracker
import com.zennezo.R
import com.zennezo.ui.fragment.BaseCallbackFragment
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.Recyclable
import impression.Impression
import impression.Trackable
import transformations.CircleCropDefault

open class CommunityModuleViewHolder(
  view: View,
  val imageLoader: ImageLoader,
  val delegate: DelegatingListener,
  listener: ObjectClickListener?,
  @JvmField val fragment: BaseCallbackFragment
) : RecyclerView.ViewHolder(view), Expandable,
    AttachListener,
    VisibilityListener,
    Recyclable,
    ContainerLocator,
    View.OnClickListener,
    Trackable {

    val header: View = view.findViewById(R.id.header)
    val titleView: TextView = view.findViewById<TextView>(R.id.title).apply {
        setOnClickListener(this@CommunityModuleViewHolder)
    }
    /**
     * Uses the same numeric id that onClick compares against, so clicks here go to onItemAction.
     */
    val actionButton: Button = view.findViewById<Button>(2131428326).apply {
        setOnClickListener(this@CommunityModuleViewHolder)
    }
    val iconView: ImageView = view.findViewById(android.R.id.icon)
    val listener: ObjectClickListener? = listener

    /**
     * Horizontal and not reversed; recyclerView is given it below, so posts scroll sideways.
     */
    @JvmField val layoutManager: LinearLayoutManager =
        LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)

    val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
        layoutManager = this@CommunityModuleViewHolder.layoutManager
    }

    /**
     * Property initializers run top to bottom, so recyclerView already exists when this apply
     * block sets it as the list's adapter.
     */
    @JvmField val adapter: FeedAdapter = FeedAdapter(
        view.context,
        imageLoader,
        delegate as DelegatingListener?
    ).apply {
        recyclerView.adapter = this
    }

    val scrollListener = ScrollListener(
        this,
        0
    )

    val tracker: TrackingHub = TrackingHub.getInstance(view.context)

    /**
     * Replaced by createTracker on each non-null bind and set to null when data is null, which
     * turns onVisibilityChange into a no-op.
     */
    var impression: ModuleFeature? = null

    var container: View? = null

    var item: Group2? = null

    /**
     * Holds the sanitized group title, or empty when there is no group or sanitizing returns null;
     * it ends the label in getTrackingEvent.
     */
    var slug: String = ""

    @JvmField
    var expanded: Boolean = false

    init {
        val res = view.resources
        recyclerView.addItemDecoration(SpacingDecoration(
            this,
            res.getDimensionPixelSize(R.dimen.community_card_spacing),
            res.getDimensionPixelSize(R.dimen.content_margin)
        ))
        // The tracker watches this holder's view and reports each visibility flip to
        // onVisibilityChange.
        val visibilityTracker = VisibilityTracker(view, this)
        visibilityTracker.listener = this
        visibilityTracker.start()
    }

    fun bindData(data: ItemList?, keys: ItemKeySet2?) {
        val group = data?.entity
        val posts = data?.items
        if (data != null) {
            impression = createTracker(delegate)
            slug = if (group != null) {
                TrackingHelper.sanitizeEventName(group.title.toString()) ?: ""
            } else {
                ""
            }
        } else {
            impression = null
            slug = ""
        }

        val ctx = itemView.context
        item = group

        actionButton.apply {
            // The button shows only when both group and keys exist and keys does not contain the
            // group; null keys or a null group hide it.
            if (group != null && keys != null) {
                val isMember = keys.containsKey(group)
                visibility = if (isMember) View.GONE else View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        val title = group?.title?.toString()
        // A null or empty title hides the view; otherwise the title is wrapped in the
        // community_module_title string.
        if (!TextUtils.isEmpty(title)) {
            titleView.apply {
                visibility = View.VISIBLE
                text = formatTitle(ctx, title)
            }
        } else {
            titleView.visibility = View.GONE
        }

        val icon = group?.link
        // With no link, iconView is cleared with a null drawable, so a reused holder does not show
        // the previous group's icon. Otherwise the link loads with the same dimension resource for
        // width and height, then is circle-cropped.
        if (TextUtils.isEmpty(icon)) {
            (imageLoader as ImageLoaderImpl).loadInto(iconView)
            iconView.setImageDrawable(null)
        } else {
            (imageLoader as ImageLoaderImpl).loadUrl(icon!!)
                .resizeDimen(2131165366, 2131165366)
                .transform(CircleCropDefault.INSTANCE)
                .into(iconView)
        }

        // Swap in the new rows and let the adapter diff them against the previous ones
        adapter.source = posts
        // The old list is read before items is replaced; null becomes empty, so the first bind
        // diffs against nothing.
        val oldItems: List<Any?> = (adapter.items as List<Any?>?) ?: emptyList()
        val newItems = if (posts != null) {
            // Each post is cast to Topic2 and wrapped with 0; an element of another type throws
            // ClassCastException.
            posts.map { PostItem(0, it as Topic2) }
        } else {
            emptyList<PostItem>()
        }
        adapter.items = newItems
        // Passing both lists lets the adapter work out the changes, for example from 3 old posts
        // to 2 new ones.
        adapter.submitLists(oldItems, newItems)
    }

    open fun formatTitle(ctx: Context, title: String?): String = ctx.getString(
        R.string.community_module_title,
        title
    )

    /**
     * Open so a subclass can supply another ModuleFeature; the default one takes the delegate's ad
     * slot.
     */
    open fun createTracker(delegate: DelegatingListener): ModuleFeature =
        ScrollReachModuleEvent(
            1,
            delegate.getAdSlot()
        )

    /**
     * No tracking id is reported while the fragment is not displayable.
     */
    final override fun getTrackingId(): String? =
        if (fragment.isDisplayable) "community_module" else null

    final override fun getView(): View =
        header

    final override fun onAttached() {
        recyclerView.addOnScrollListener(scrollListener)
    }

    final override fun onDetached() {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /**
     * Both branches need a listener and a bound item, so clicks before a bind or after binding
     * null data do nothing.
     */
    final override fun onClick(v: View) {
        val id = v.id
        val listener = listener
        if (id == R.id.title) {
            if (listener != null) {
                item?.let { listener.onItemClick2(v, it) }
            }
        } else if (id == 2131428326) {
            if (listener != null) {
                item?.let { listener.onItemAction(v, it) }
            }
        }
    }

    /**
     * Showing sends and hiding cancels the same command object held for the current bind.
     */
    override fun onVisibilityChange(v: View, visible: Boolean) {
        impression?.let {
            tracker.apply {
                if (visible) {
                    sendCommand(it)
                } else {
                    cancelCommand(it)
                }
            }
        }
    }

    /**
     * The first call walks up from view to the R.id.cardView ancestor and caches it. Later calls
     * return the cache, even for another view, until recycle clears it.
     */
    override fun lookupContainer(view: View) = container ?: CommonUtils.findAncestorWithId(
        R.id.cardView,
        view
    ).also { container = it }

    override fun recycle() {
        container = null
    }

    final override fun setExpanded(expanded: Boolean) {
    }

    /**
     * The label ends with the slug, so an empty slug gives "community_module_".
     */
    final override fun getTrackingEvent(): Impression =
        Impression(
            "community_module",
            fragment.label,
            "community_module",
            "community_module_$slug",
            fragment.action2
        )
}
