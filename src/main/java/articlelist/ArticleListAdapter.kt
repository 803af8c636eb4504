package articlelist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.ComparableItem
import app.adapter2.DiffAdapter
import app.ads2.ContentEntry
import app.article.adapter.FeedActionListener
import app.feed.ui.ImageCardViewHolder
import app.feed.ui.OptionalTextViewHolder
import app.imageloader.ImageLoader
import com.zennezo.R

/**
 * The nested list of an article-list card (FeedViewHolder): a title row (view type 0) over one row
 * per article (view type 1, a KeyedItem of its ContentEntry). The card's adapter (FeedAdapter4)
 * fills [items] and submits them; [title], [sectionName] and [feed] are the section the rows were
 * built from, kept so an unchanged section is not rebuilt.
 */
class ArticleListAdapter(
    context: Context,
    private val imageLoader: ImageLoader,
    private val callback: FeedActionListener
) : DiffAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /** The section's title, shown by the title row. */
    @JvmField
    var title: String? = null

    /** The section's key; the article rows report it as their list. */
    @JvmField
    var sectionName: String? = null

    /** The articles the rows were built from. */
    @JvmField
    var feed: List<*>? = null

    /** The rows: ComparableItems of view type 0 (title) and 1 (article). */
    @JvmField
    var items: List<Any?>? = null

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int = (items!![position] as ComparableItem).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> OptionalTextViewHolder(
                inflater.inflate(R.layout.layout_optional_text, parent, false), callback)
            1 -> ImageCardViewHolder(
                inflater.inflate(R.layout.layout_provider_with_share, parent, false),
                "article_list", callback, imageLoader)
            else -> throw IllegalArgumentException("No view holder for type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> (holder as OptionalTextViewHolder).bindText(title)
            1 -> {
                val entry = (items!![position] as ComparableItem).getValue() as ContentEntry
                (holder as ImageCardViewHolder).bind(entry)
            }
            else -> throw IllegalArgumentException("Not supported holder type: " + holder.itemViewType)
        }
    }
}
