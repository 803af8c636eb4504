/*
 * Routes one object's many feed, loader, image and frame-value callbacks to a single untyped
 * delegate, whose expected type depends on the role the object plays. Feed callbacks cast delegate
 * to FeedActionListener, the loader methods cast it to ExpandableStateProvider, recycle casts it
 * to an ArrayDeque pool, and getItems, isEmpty and toString for kind 5 treat it as a List. Callers
 * must pair each kind with a delegate of the matching type, because every cast throws
 * ClassCastException when a non-null delegate has another type. For loading, onCreateLoader runs
 * the subclass's createLoader, and startLoad later sends the result to the account path or the
 * default path.
 */
package app.delegate

import android.accounts.Account
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.zennezo.content.model.PregnancyFeed.AbstractAdEntry
import app.ads2.ContentEntry
import app.ads2.TimedEntry
import app.animation.Keyframe
import app.animation.values.FrameValues
import app.article.adapter.FeedActionListener
import app.imageloader.ImageListener
import content.articles.Article
import content.articles.ArticleFootnote
import app.feed.model.Topic2
import com.zennezo.utils.Recyclable
import app.sync2.ParcelableConfig
import app.sync2.ParcelableStrings
import app.taskloader.Loader
import com.zennezo.ad.BannerAdRequest
import com.zennezo.ui.fragment.ExpandableStateProvider
import com.zennezo.ui.survey.SurveyAnswers
import com.zennezo.ui.survey.SurveyOption
import com.zennezo.ui.survey.SurveyQuestion
import com.zennezo.utils.Outcome
import loader2.LoaderCallbacks
import java.util.ArrayDeque
import java.util.Arrays

/**
 * Forwards listener callbacks to [delegate]; [kind] tells which role this instance plays
 * and so what [delegate] holds.
 */
abstract class DelegatingListener : FeedActionListener, FrameValues, LoaderCallbacks, ImageListener {

    /**
     * Fixed at construction; in this class only toString branches on it (value 5), and the
     * no-argument constructor sets 3.
     */
    val kind: Int
    /**
     * Mutable and exposed as a plain Java field, so Java callers read and write it directly;
     * setImageTarget also replaces it at any time.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Leaves delegate null, so forwarded callbacks do nothing and value-returning ones give their
     * defaults until a delegate is assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Makes this a recycling pool: recycle depends on delegate being this ArrayDeque, whose
     * initial capacity matches the cap recycle enforces.
     */
    constructor() {
        this.kind = 3
        this.delegate = ArrayDeque<Recyclable>(POOL_SIZE)
    }

    /**
     * Every FeedActionListener method below follows this shape: a null delegate skips the call,
     * and a delegate that is not a FeedActionListener throws ClassCastException.
     */
    override fun onItemClick(view: View, article: Article, label: ParcelableConfig, position: Int) {
        (delegate as FeedActionListener?)?.onItemClick(view, article, label, position)
    }

    override fun onItemLongClick(view: View, article: Article, label: ParcelableConfig, position: Int) {
        (delegate as FeedActionListener?)?.onItemLongClick(view, article, label, position)
    }

    override fun onItemShare(view: View, article: Article) {
        (delegate as FeedActionListener?)?.onItemShare(view, article)
    }

    override fun onButtonClick(source: View, data: ParcelableStrings) {
        (delegate as FeedActionListener?)?.onButtonClick(source, data)
    }

    override fun onTextClick(view: View, item: String) {
        (delegate as FeedActionListener?)?.onTextClick(view, item)
    }

    override fun onItemClick2(view: View, item: Any?) {
        // The item must be a ContentEntry or null before it is forwarded; any other type throws
        // here, even when delegate is null.
        val entry = item as ContentEntry?
        (delegate as FeedActionListener?)?.onItemClick2(view, entry)
    }

    override fun onAction(view: View, data: ArticleFootnote) {
        (delegate as FeedActionListener?)?.onAction(view, data)
    }

    override fun onReady() {
        (delegate as FeedActionListener?)?.onReady()
    }

    override fun onViewBound(view: View, entry: ContentEntry) {
        (delegate as FeedActionListener?)?.onViewBound(view, entry)
    }

    override fun onViewAttached(view: View, entry: TimedEntry) {
        (delegate as FeedActionListener?)?.onViewAttached(view, entry)
    }

    override fun onViewDetached(view: View) {
        (delegate as FeedActionListener?)?.onViewDetached(view)
    }

    override fun onViewAction(view: View, action: String, pos: Int) {
        (delegate as FeedActionListener?)?.onViewAction(view, action, pos)
    }

    override fun onPageEvent(view: View, event: String, url: String) {
        (delegate as FeedActionListener?)?.onPageEvent(view, event, url)
    }

    override fun onLinkClick(view: View, text: String, href: String) {
        (delegate as FeedActionListener?)?.onLinkClick(view, text, href)
    }

    override fun onRecycle(view: View) {
        (delegate as FeedActionListener?)?.onRecycle(view)
    }

    override fun onBindAt(view: View, topic: Topic2, position: Int) {
        (delegate as FeedActionListener?)?.onBindAt(view, topic, position)
    }

    override fun onSlotBound(view: View, entry: ContentEntry) {
        (delegate as FeedActionListener?)?.onSlotBound(view, entry)
    }

    override fun onHide(view: View) {
        (delegate as FeedActionListener?)?.onHide(view)
    }

    override fun onSelection(view: View, text: String, start: String) {
        (delegate as FeedActionListener?)?.onSelection(view, text, start)
    }

    override fun onPanelAction(view: View, action: String, pos: String) {
        (delegate as FeedActionListener?)?.onPanelAction(view, action, pos)
    }

    override fun onPrefix(name: String) {
        (delegate as FeedActionListener?)?.onPrefix(name)
    }

    override fun onDataSet(view: View, value: String, name: String) {
        (delegate as FeedActionListener?)?.onDataSet(view, value, name)
    }

    override fun onTextSet(view: View, text: String) {
        (delegate as FeedActionListener?)?.onTextSet(view, text)
    }

    override fun getSpanCount(): Int {
        // Reports 0 when there is no delegate.
        return (delegate as FeedActionListener?)?.getSpanCount() ?: 0
    }

    override fun getAdSlot(): Article? {
        return (delegate as FeedActionListener?)?.getAdSlot()
    }

    override fun onSelect(key: String) {
        (delegate as FeedActionListener?)?.onSelect(key)
    }

    override fun onWarning(key: String) {
        (delegate as FeedActionListener?)?.onWarning(key)
    }

    override fun onNote(key: String) {
        (delegate as FeedActionListener?)?.onNote(key)
    }

    override fun onTag(tag: String) {
        (delegate as FeedActionListener?)?.onTag(tag)
    }

    override fun onLabelClick(view: View, label: String, text: String) {
        (delegate as FeedActionListener?)?.onLabelClick(view, label, text)
    }

    override fun onListUpdate(view: View, list: ArrayList<*>, id: Int, clickable: Boolean) {
        (delegate as FeedActionListener?)?.onListUpdate(view, list, id, clickable)
    }

    override fun onScroll(view: View, x: Int, y: Int, focused: Boolean) {
        (delegate as FeedActionListener?)?.onScroll(view, x, y, focused)
    }

    override fun onStart() {
        (delegate as FeedActionListener?)?.onStart()
    }

    override fun onStop() {
        (delegate as FeedActionListener?)?.onStop()
    }

    override fun onRefresh() {
        (delegate as FeedActionListener?)?.onRefresh()
    }

    override fun onPositionText(view: View, position: Int, text: String) {
        (delegate as FeedActionListener?)?.onPositionText(view, position, text)
    }

    override fun onToggle(view: View, label: String, state: Boolean) {
        (delegate as FeedActionListener?)?.onToggle(view, label, state)
    }

    override fun onTextChanged(text: String) {
        (delegate as FeedActionListener?)?.onTextChanged(text)
    }

    override fun onBindHeader(view: View) {
        (delegate as FeedActionListener?)?.onBindHeader(view)
    }

    override fun onActionClick(view: View) {
        (delegate as FeedActionListener?)?.onActionClick(view)
    }

    override fun onMoreClick(view: View) {
        (delegate as FeedActionListener?)?.onMoreClick(view)
    }

    override fun openLink(url: String?) {
        (delegate as FeedActionListener?)?.openLink(url)
    }

    override fun onPillClick(view: View, title: String?, link: String?) {
        (delegate as FeedActionListener?)?.onPillClick(view, title, link)
    }

    override fun onAttach(container: View) {
        (delegate as FeedActionListener?)?.onAttach(container)
    }

    override fun onNameTap(view: View, id: String) {
        (delegate as FeedActionListener?)?.onNameTap(view, id)
    }

    override fun openTarget(view: View, target: String?) {
        (delegate as FeedActionListener?)?.openTarget(view, target)
    }

    override fun openTrackerEntry(view: View, date: String?, dayRate: Int) {
        (delegate as FeedActionListener?)?.openTrackerEntry(view, date, dayRate)
    }

    override fun onRefresh2() {
        (delegate as FeedActionListener?)?.onRefresh2()
    }

    override fun onClear() {
        (delegate as FeedActionListener?)?.onClear()
    }

    override fun getStableId(): Long {
        // Reports -1 when there is no delegate.
        return (delegate as FeedActionListener?)?.getStableId() ?: -1
    }

    override fun getTrackingName(): String? {
        return (delegate as FeedActionListener?)?.getTrackingName()
    }

    override fun isDisplayable(): Boolean {
        // Reports false when there is no delegate, so nothing is shown without one.
        return (delegate as FeedActionListener?)?.isDisplayable() ?: false
    }

    override fun getLabel2(): String? {
        return (delegate as FeedActionListener?)?.getLabel2()
    }

    override fun getSubtitle2(): String? {
        return (delegate as FeedActionListener?)?.getSubtitle2()
    }

    // region Recyclable pool

    @Suppress("UNCHECKED_CAST")
    fun recycle(recyclable: Recyclable) {
        (delegate as ArrayDeque<Recyclable>).let {
            // Bounds the pool: with 19 entries the object is kept, making 20; with 20 it is
            // silently dropped and left for the garbage collector.
            if (it.size < POOL_SIZE) {
                // offer adds at the tail and never blocks; ArrayDeque rejects null, but the
                // parameter type already excludes it.
                it.offer(recyclable)
            }
        }
    }

    companion object {
        /**
         * Serves both as the deque's starting capacity and as the largest number of objects
         * recycle keeps.
         */
        private const val POOL_SIZE = 20
    }

    // endregion

    abstract fun createLoader(id: Int, args: Bundle?): Loader<*>?

    /**
     * Expands the delegate's expandable state (the screen's progress) before the new loader is
     * created, and startLoad collapses it again. Both steps are skipped when delegate is null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        (delegate as ExpandableStateProvider?)?.let { it.expandableState?.setExpanded(true) }
        // The unchecked cast only changes the static type, since generics are erased; a null from
        // createLoader fails the cast to the non-null return type and throws.
        return createLoader(id, args) as Loader<Any>
    }

    abstract fun loadDefault(loader: Loader<*>, res: Outcome<*>)

    abstract fun loadForAccount(account: Account, loader: Loader<*>, res: Outcome<*>)

    /**
     * Runs after loading finishes with the Outcome, first collapsing the progress that
     * onCreateLoader expanded, then choosing a subclass handler.
     */
    fun startLoad(loader: Loader<*>, res: Outcome<*>) {
        (delegate as ExpandableStateProvider?)?.let { it.expandableState?.setExpanded(false) }

        // The Outcome's value must be an Account or null; any other non-null value makes this cast
        // throw ClassCastException.
        val account = res.value as Account?
        if (res.exception == null && account != null) {
            loadForAccount(account, loader, res)
        } else {
            loadDefault(loader, res)
        }
    }

    /**
     * Nothing is held for the loader here, so a reset needs no cleanup.
     */
    override fun onLoaderReset(loader: Loader<Any>) {
    }

    abstract override fun onLoadingDrawable(
        placeholder: Drawable,
    )

    abstract override fun onImageLoaded(
        bitmap: Bitmap?,
    )

    abstract override fun onPlaceholder(
        placeholder: Drawable,
    )

    abstract override fun onError(
        t: Exception?,
        placeholder: Drawable,
    )

    /**
     * An image target (kind 6) keeps the target that its request loads through as its delegate.
     */
    override fun setImageTarget(target: Any?) {
        delegate = target
    }

    override fun getItems(): List<*>? {
        // Hands out the delegate itself as the item list, or null when no delegate is set; a
        // non-List delegate throws.
        return delegate as List<*>?
    }

    override fun isEmpty(): Boolean {
        // Unlike getItems, this requires a non-null List; a null delegate fails the cast.
        val items = delegate as List<*>
        // A list holding only one static Keyframe still counts as empty, so [static] gives true
        // while [static, moving] gives false; the single element must be a Keyframe or the cast
        // throws.
        return items.isEmpty() || (items.size == 1 && (items[0] as Keyframe).isStatic)
    }

    override fun onCloseAd(ad: AbstractAdEntry<*>) {
        (delegate as FeedActionListener?)?.onCloseAd(ad)
    }

    override fun onCloseBannerAd(ad: BannerAdRequest) {
        (delegate as FeedActionListener?)?.onCloseBannerAd(ad)
    }

    override fun onDismiss() {
        (delegate as FeedActionListener?)?.onDismiss()
    }

    override fun onAnswer(question: SurveyQuestion, answers: SurveyAnswers) {
        (delegate as FeedActionListener?)?.onAnswer(question, answers)
    }

    override fun onSurveyAnswer(
        host: SurveyQuestion,
        child: SurveyOption,
    ) {
        (delegate as FeedActionListener?)?.onSurveyAnswer(host, child)
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 5 gets a custom description; every other kind falls back to the default
            // class name and hash form.
            5 -> {
                val sb = StringBuilder()

                // For kind 5 the delegate must be a non-null List, or this cast throws.
                val values = delegate as List<*>

                // An empty list produces no text at all, not "values=[]".
                if (values.isNotEmpty()) {
                    // Copies the list into an array so Arrays.toString can format it, for example
                    // "values=[a, b]", using each element's own toString.
                    sb.append("values=").append(Arrays.toString(values.toTypedArray()))
                }

                sb.toString()
            }
            else -> super.toString()
        }
    }

}
