/*
 * Drives one RecyclerView in a mode fixed at construction. Mode 0 shows a growing list of image
 * Uris as cropped thumbnails. Mode 2 shows article search rows, and mode 3 shows a list of
 * children where one is marked checked. Mode 8 shows a header, an optional disclaimer row and one
 * button row per educational entry. The five untyped fields are reused with different meanings per
 * mode and cast back in getItemCount, onCreateViewHolder and onBindViewHolder, so each constructor
 * must fill them with exactly the types those casts expect for its mode.
 */
package app.adapter2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.ads2.Child
import app.breastfeeding.FeedingUtils
import app.consent2.ArgsBuilder
import app.dialog.FeedingViewHolder
import app.dialog2.TopicSearchListener
import app.feed.ui.ActionViewHolder
import app.feed.ui.ImageCaptionHolder
import app.feed.ui.LinkClickHandler
import app.feed.ui.SingleTextHolder
import app.feed.ui.TextImageViewHolder
import app.imageloader.ImageLoader
import app.imageloader.ImageLoaderImpl
import content.articles.ArticleMeta
import spans.LinkSpan
import com.zennezo.R
import com.zennezo.ui.feeding.DefaultWidgetItem
import com.zennezo.ui.feeding.SymptomWidgetItem
import com.zennezo.ui.feeding.SymptomsRelatedContent
import com.zennezo.ui.feeding.SymptomsRelatedContentActivity
import com.zennezo.ui.adapter.viewholder.CommunityEntryViewHolder
import com.zennezo.utils.CommonUtils
import com.zennezo.utils.HtmlUtils
import kotlin.NoWhenBranchMatchedException
import java.util.Collections

/**
 * The primary constructor is private, so mode is set only through the secondary constructors; the
 * last one passes its mode through unchanged, and mode 0 is reached only that way.
 */
class ConsentListAdapter2 private constructor(
    @JvmField val mode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the ImageLoader in modes 2 and 8 and in the Uri-list constructor; it is passed to the
     * holders that load images.
     */
    @JvmField
    var auxData_: Any? = null

    /**
     * Every shown constructor stores a LayoutInflater here, and onCreateViewHolder casts it back
     * in every mode.
     */
    @JvmField
    var source_: Any? = null

    /**
     * A list in modes 0, 2 and 3; in mode 8 it instead holds the LinkClickHandler that is handed
     * to the disclaimer holder.
     */
    @JvmField
    var items: Any? = null

    /**
     * In mode 3 this is the currently checked Child, compared by identity during binding; in mode
     * 2 it is the ArgsBuilder, and in mode 8 the object handed to ActionViewHolder.
     */
    @JvmField
    var itemCallback_: Any? = null

    /**
     * In mode 8 it is read as the SymptomsRelatedContent that supplies every row; no shown
     * constructor sets it, so it must be assigned before rows appear, and while it is null the
     * count is zero.
     */
    @JvmField
    var callback_: Any? = null

    constructor(
        context: Context,
        items: ArrayList<Child>
    ) : this(3) {
        // Passed to every FeedingViewHolder created in mode 3.
        callback_ = ArgsBuilder(this, 19)
        this.source_ = LayoutInflater.from(context)
        this.items = items
        // The first child starts out checked; with an empty list nothing is checked, and the
        // getItemCount for mode 3 returns 0.
        this.itemCallback_ = if (items.isEmpty()) null else items[0]
    }

    constructor(
        context: Context,
        items: ArrayList<ArticleMeta>?,
        listener: ArgsBuilder?,
        itemCallback: TopicSearchListener?,
        imageLoader: ImageLoader?
    ) : this(2) {
        // The list may be null; getItemCount then reports zero rows.
        this.items = items
        // The parameter named itemCallback goes into callback_ and listener goes into
        // itemCallback_, matching the casts that onCreateViewHolder uses for mode 2.
        this.callback_ = itemCallback
        this.source_ = LayoutInflater.from(context)
        this.itemCallback_ = listener
        auxData_ = imageLoader
    }

    constructor(
        context: SymptomsRelatedContentActivity,
        imageLoader: ImageLoader,
        linksCallback: LinkClickHandler,
        educationalItemCallback: com.google.firebase.crashlytics.internal.concurrency.b_2
    ) : this(8) {
        auxData_ = imageLoader
        // The link handler is kept in items because this mode builds its rows from callback_
        // rather than from a list.
        this.items = linksCallback
        itemCallback_ = educationalItemCallback
        this.source_ = LayoutInflater.from(context)
    }

    constructor(context: Context, m: ImageLoader, mode: Int) : this(mode) {
        // onCreateViewHolder casts callback_ back to this type for mode 0 holders, so mode 0 works
        // only through this constructor.
        callback_ = androidx.webkit.internal.i_2(this, 7)
        this.source_ = LayoutInflater.from(context)
        auxData_ = m
        // Starts empty; addUris appends to this same list instance, and getUris reads it.
        items = ArrayList<Uri>()
    }

    override fun getItemCount(): Int {
        // Every branch casts the field that the matching constructor filled, so a mode whose
        // fields hold other types fails here with a ClassCastException.
        return when (this.mode) {
            0 -> {
                // Mode 0 does not allow a null list, unlike modes 2 and 3.
                val items = items as ArrayList<*>
                items.size
            }
            2 -> {
                val items = items as ArrayList<*>?
                items?.size ?: 0
            }
            3 -> {
                val items = items as ArrayList<*>?
                items?.size ?: 0
            }
            else -> {
                // Mode 8 and any other unlisted mode count a header, an optional disclaimer and
                // the entries: with a disclaimer and 3 entries this gives 1 + 1 + 3 = 5; without a
                // disclaimer it gives 4.
                val ca = callback_ as SymptomsRelatedContent?
                var count = 0
                if (ca != null) {
                    if (ca.medicalDisclaimer != null) {
                        count += 1
                    }
                    count + (1 + ca.educationalContent.entries.size)
                } else count
            }
        }
    }

    /**
     * Only mode 8 uses more than one view type; all other modes fall back to the default type.
     */
    override fun getItemViewType(position: Int): Int {
        when (mode) {
            8 -> {
                val ca = callback_ as SymptomsRelatedContent?
                if (ca == null) {
                    return super.getItemViewType(position)
                }
                // With a disclaimer, position 0 maps to the header, 1 to the disclaimer item and 2
                // onwards to buttons; without one, every position after 0 is a button. This must
                // agree with the offsets in onBindViewHolder.
                return if (position != 0) {
                    if (position == 1 && ca.medicalDisclaimer != null) {
                        ACTIONS_TYPE_ITEM
                    } else {
                        ACTIONS_TYPE_BUTTON
                    }
                } else {
                    ACTIONS_TYPE_HEADER
                }
            }

            else -> return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val imageHolder = holder as ImageHolder
                // The position indexes the Uri list directly, so it relies on getItemCount and
                // addUris keeping that list and the adapter's count in step.
                val uri = (items as ArrayList<*>)[position] as Uri
                imageHolder.imageUri = uri
                val imageView = imageHolder.imageView
                val params = imageView.layoutParams
                CommunityEntryViewHolder.validate(params)
                // The picked image's content uri, cropped to the thumbnail's size.
                imageHolder.imageLoader.loadUrl(uri.toString())
                    .placeholder(R.drawable.wen_drawable_image_placeholder)
                    .error(R.drawable.wen_drawable_image_error).resize(params.width, params.height)
                    .centerCrop()
                    .into(imageView)
            }

            2 -> {
                val itemHolder = holder as TextImageViewHolder
                val item = (items as ArrayList<*>)[position] as ArticleMeta
                itemHolder.item = item
                val category = item.category
                // An empty or null category leaves no image to load, so the icon shows the
                // placeholder instead.
                if (TextUtils.isEmpty(category)) {
                    // Remove any images of recycled ViewHolder
                    itemHolder.imageBinder.attach(null)
                    itemHolder.iconView.setImageResource(R.drawable.img_wte_placeholder)
                } else {
                    itemHolder.imageBinder.attach(category)
                }
                itemHolder.titleView.text = item.name
            }

            3 -> {
                val item = (items as ArrayList<*>)[position] as Child
                val itemHolder = holder as FeedingViewHolder
                // The comparison is by reference, so a different but equal Child instance does not
                // show as checked.
                val checked = item === itemCallback_
                itemHolder.selectedFeeding = item
                itemHolder.radioButton.isChecked = checked
                itemHolder.titleView.text = item.name
                // The birthday is formatted with the holder's dateFormat and inserted into the
                // string resource.
                val format = itemHolder.itemView.resources
                    .getString(R.string.wte_feeding_entry_bf_const,
                        itemHolder.dateFormat.format(item.birthday))
                itemHolder.textView.text = format
            }

            else -> {
                // Mode 8 binding requires the content to be present; the holder type chosen in
                // onCreateViewHolder decides which part of it is shown.
                val ca = (callback_ as SymptomsRelatedContent?)!!
                when (holder) {
                    is SingleTextHolder -> {
                        holder.textView.text = ca.title
                    }

                    is ImageCaptionHolder -> {
                        // Only a row whose type is the disclaimer item gets this holder, and that
                        // type is given only when the disclaimer is non-null.
                        val item = ca.medicalDisclaimer!!
                        // Binding the same disclaimer again is skipped, so a rebind does not
                        // reload the icon or rebuild the text.
                        if (holder.abTest != item) {
                            holder.abTest = item
                            val iconImageUrl: String? = item.imageUrl
                            val iconView = holder.iconView
                            // A null or empty URL hides the icon entirely rather than showing a
                            // placeholder.
                            if (!iconImageUrl.isNullOrEmpty()) {
                                iconView.visibility = View.VISIBLE
                                val lp = iconView.layoutParams
                                CommunityEntryViewHolder.validate(lp)
                                val request = holder.imageLoader.loadUrl(iconImageUrl)
                                request.override(lp.width, lp.height)
                                request.centerInside()
                                request.into(iconView)
                            } else {
                                iconView.visibility = View.GONE
                            }
                            // The HTML is parsed and then its URL spans are replaced using the
                            // holder's callback, before the LinkSpans are looked up below.
                            val spannable =
                                SpannableStringBuilder.valueOf(HtmlUtils.fromHtml(item.text))
                                    .also { CommonUtils.replaceUrlSpans(it, holder.callback) }
                            // Make LinkSpans underlined and bold
                            val linkSpans = spannable.getSpans(0, spannable.length, LinkSpan::class.java)
                            if (linkSpans.isNotEmpty()) {
                                for (span in linkSpans) {
                                    // The new spans reuse each LinkSpan's range and flags, so they
                                    // cover exactly the same text as the link.
                                    val start = spannable.getSpanStart(span)
                                    val end = spannable.getSpanEnd(span)
                                    val flags = spannable.getSpanFlags(span)
                                    spannable.setSpan(UnderlineSpan(), start, end, flags)
                                    spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, flags)
                                }
                            }
                            holder.captionView.text = spannable
                        }
                    }

                    is ActionViewHolder -> {
                        // Skip the title row and, when present, the disclaimer row
                        val i: Int = if (ca.medicalDisclaimer != null) (position - 2) else (position - 1)
                        // With a disclaimer, position 3 maps to entry 1; without one, it maps to
                        // entry 2.
                        val item = ca.educationalContent.entries[i]
                        // Rebinding an equal item is skipped, just as for the disclaimer.
                        if (holder.item != item) {
                            holder.item = item
                            val dateView = holder.dateView
                            when (item) {
                                is DefaultWidgetItem -> {
                                    dateView.visibility = View.GONE
                                }

                                is SymptomWidgetItem -> {
                                    dateView.visibility = View.VISIBLE
                                    val context = holder.itemView.context
                                    dateView.text = FeedingUtils.getSymptomName(item.symptomId, context)
                                }

                                else -> throw NoWhenBranchMatchedException()
                            }
                            // The entry is an ArticleMeta: name is the link's title, note its description
                            // and value the link it opens (as the search rows read name and value).
                            holder.descView.text = item.entry.note
                            holder.titleView.text = item.entry.name
                            // A null value becomes an empty string, which hides the action button.
                            val anchorLink: String = item.entry.value ?: ""
                            val buttonVisibility =
                                if (anchorLink.length > 0) View.VISIBLE else View.GONE
                            val actionButton = holder.actionButton
                            actionButton.visibility = buttonVisibility
                            // The button label comes from a string resource id supplied by the
                            // item.
                            actionButton.setText(item.buttonTextResId)
                        }
                    }

                    else -> throw IllegalStateException("Unsupported holder: $holder")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // As in getItemCount, the mode picks the layout and holder; only mode 8 also branches on
        // viewType.
        when (mode) {
            0 -> {
                val v = (source_ as LayoutInflater).inflate(R.layout.item_photo,
                    parent,
                    false)
                // Each thumbnail holder receives the shared ImageLoader and the object set by the
                // Uri-list constructor.
                holder = ImageHolder(v, auxData_ as ImageLoader, callback_ as androidx.webkit.internal.i_2)
            }

            2 -> {
                val view = (source_ as LayoutInflater)
                    .inflate(R.layout.item_searchlist, parent, false)
                holder = TextImageViewHolder(view,
                    itemCallback_ as ArgsBuilder,
                    callback_ as TopicSearchListener?,
                    auxData_ as ImageLoader?)
            }
            3 -> {
                val view = (source_ as LayoutInflater)
                    .inflate(R.layout.wte_view_vh_feeding_entry_child, parent, false)
                holder = FeedingViewHolder(view, callback_ as ArgsBuilder)
            }
            else -> {
                val inflater = source_ as LayoutInflater
                // viewType comes from getItemViewType for mode 8; any other value throws.
                holder = when (viewType) {
                    ACTIONS_TYPE_HEADER -> {
                        val v = inflater
                            .inflate(R.layout.wte_view_vh_actions_list_header, parent, false)
                        SingleTextHolder(v)
                    }

                    ACTIONS_TYPE_ITEM -> {
                        val v = inflater
                            .inflate(R.layout.wte_view_vh_actions_list_item, parent, false)
                        // The link handler stored in items is passed on so links in the disclaimer
                        // text can be handled.
                        ImageCaptionHolder(v, auxData_ as ImageLoader, items as LinkClickHandler)
                    }

                    ACTIONS_TYPE_BUTTON -> {
                        val itemView: View = inflater.inflate(R.layout.wte_view_vh_actions_list_item_button,
                            parent,
                            false)
                        ActionViewHolder(itemView,
                            itemCallback_ as com.google.firebase.crashlytics.internal.concurrency.b_2)
                    }

                    else -> throw IllegalStateException("Unsupported viewType: $viewType")
                }
            }
        }
        return holder
    }

    /**
     * Both branches return a new array of the current Uris, so any mode whose items field is not a
     * Uri list fails on the cast.
     */
    fun getUris(): Array<Uri> {
        return when (mode) {
            0 -> (items as ArrayList<Uri>).toTypedArray()
            else -> {
                (items as ArrayList<Uri>)
                    .toTypedArray()
            }
        }
    }

    fun addUris(uris: Array<Uri>) {
        val uriArrayList = items as ArrayList<Uri>
        // The old size is taken before appending, so it is the position of the first new row: with
        // 2 existing and 3 added, rows 2 to 4 are announced as inserted.
        val urisSize = uriArrayList.size
        Collections.addAll(uriArrayList, *uris)
        notifyItemRangeInserted(urisSize, uris.size)
    }

    /**
     * The three view type constants are used only in mode 8.
     */
    companion object {
        private const val ACTIONS_TYPE_HEADER = 0

        private const val ACTIONS_TYPE_ITEM = 1

        private const val ACTIONS_TYPE_BUTTON = 2

        @JvmStatic
        fun tintCheckBox(checkBox: CheckBox, color: Int) {
            // ColorStateList uses the first state set that matches, and the empty set matches
            // every state, so it has to come last.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked), // checked
                intArrayOf() // unchecked
            )
            // Both entries use the same color, so the checkbox is tinted alike whether checked or
            // not.
            val colors = intArrayOf(
                color, color
            )
            val colorStateList = ColorStateList(states, colors)
            checkBox.buttonTintList = colorStateList
        }
    }
}
