/*
 * Shows a feed of content entries for one article source in a RecyclerView. setData stores the raw
 * entries and the source. When any of them has changed, it wraps each named entry in a KeyedItem
 * with view type 0 or 3 and passes the old and new wrapped lists to submitLists. Holders are
 * picked from the view type and the ThumbnailLoader mode, and they are bound from the unwrapped
 * entries. Holders that implement AttachListener or Recyclable are also told about attach, detach
 * and recycling.
 */
package app.adapter2;

import app.ads2.ContentEntry;
import app.ads2.ContentSource;
import app.ads2.VideoEntry;
import app.article.adapter.FeedActionListener;
import app.feed.ui.FeedImageViewHolder;
import app.feed.ui.FeedItemViewHolder;
import app.feed.ui.HealingViewHolder;
import app.feed.ui.InlineArticleViewHolder;
import app.feed.ui.InlineArticleViewHolder2;
import app.feed.ui.NativeArticleViewHolder;
import app.feed.ui.ThumbnailLoader;
import app.imageloader.ImageLoader;
import com.zennezo.utils.Recyclable;
import content.articles.Article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FeedAdapter5 extends DiffAdapter {

    public final LayoutInflater inflater;
    public final ImageLoader imageLoader;
    public final ThumbnailLoader viewTypeConfig;

    /**
     * Raw entries as last passed to setData; displayItems is derived from them and from the two
     * source fields.
     */
    public List<ContentEntry> items;
    /**
     * Wrapped rows the RecyclerView sees; null until the first setData, which the count treats as
     * empty.
     */
    public List<ComparableItem> displayItems;
    /**
     * Read only when holders are created, so holders made before it is set keep the earlier value.
     */
    public FeedActionListener listener;

    public String sourceName;

    public Article sourceInfo;


    public FeedAdapter5(Context context, ImageLoader imageLoader, ThumbnailLoader viewTypeConfig) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.viewTypeConfig = viewTypeConfig;
    }

    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return displayItems == null ? RecyclerView.NO_POSITION : displayItems.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case 0:
            case 1: {
                // The holder class, fixed by the mode in onCreateViewHolder, decides how the entry
                // is bound. Only InlineArticleViewHolder2 receives the source article, and only
                // InlineArticleViewHolder gets the source name as its tag, set before bind runs.
                if (holder instanceof InlineArticleViewHolder2) {
                    ((InlineArticleViewHolder2) holder).bindArticle(sourceInfo, (ContentEntry) getItemAt(position));
                } else if (holder instanceof InlineArticleViewHolder) {
                    InlineArticleViewHolder holder2 = (InlineArticleViewHolder) holder;
                    ContentEntry entry = (ContentEntry) getItemAt(position);
                    holder2.tag = sourceName;
                    holder2.bind(entry);
                } else if (holder instanceof FeedItemViewHolder) {
                    ((FeedItemViewHolder) holder).bind((ContentEntry) getItemAt(position));
                }
                break;
            }
            case 3:
            case 4:
            {
                if (holder instanceof NativeArticleViewHolder) {
                    NativeArticleViewHolder holder2 = (NativeArticleViewHolder) holder;
                    Article sourceInfo = this.sourceInfo;
                    ContentEntry entry = (ContentEntry) getItemAt(position);
                    // The article is stored on the holder before bind, so it is in place when the
                    // entry is bound.
                    holder2.article = sourceInfo;
                    holder2.bind(entry);
                } else if (holder instanceof FeedImageViewHolder) {
                    ((FeedImageViewHolder) holder).bind((ContentEntry) getItemAt(position));
                } else if (holder instanceof HealingViewHolder) {
                    ((HealingViewHolder) holder).bind((ContentEntry) getItemAt(position));
                }
                break;
            }
            default: {
                // Any view type other than 0, 1, 3 and 4 throws here.
                throw new IllegalStateException("Unsupported viewType: " + holder.getItemViewType());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = this.inflater;
        final ThumbnailLoader config = this.viewTypeConfig;
        final ImageLoader loader = this.imageLoader;
        switch (viewType) {
            case 0:
            case 1: {
                FeedActionListener listener = this.listener;
                // Mode 4 selects the inline article holders for both type groups; every other
                // mode, including 2 and 3, uses the Daily_reads holders.
                switch (config.mode) {
                    case 2:
                    case 3:
                    {
                        return new FeedItemViewHolder(inflater.inflate(2131624644, parent, false), "Daily_reads", listener, loader);
                    }
                    case 4: {
                        return new InlineArticleViewHolder2(listener, inflater.inflate(2131624645, parent, false), loader);
                    }
                    default: {
                        return new FeedItemViewHolder(inflater.inflate(2131624644, parent, false), "Daily_reads", listener, loader);
                    }
                }
            }
            case 3:
            case 4: {
                FeedActionListener listener = this.listener;
                switch (config.mode) {
                    case 2:
                    case 3:
                    {
                        return new FeedImageViewHolder(inflater.inflate(2131624647, parent, false), "Daily_reads", listener, loader);
                    }
                    case 4: {
                        return new NativeArticleViewHolder(inflater.inflate(2131624650, parent, false), "Inline_article", listener, loader);
                    }
                    default: {
                        return new FeedImageViewHolder(inflater.inflate(2131624647, parent, false), "Daily_reads", listener, loader);
                    }
                }
            }
            default:
                throw new IllegalStateException("Unsupported viewType: " + viewType);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Holders that RecyclerView failed to recycle still get recycle called, as reused ones do
        // in onViewRecycled, before the default answer is returned.
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Attach and detach are passed on after the superclass call, and only to holders
        // implementing AttachListener.
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onAttached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AttachListener) {
            ((AttachListener) holder).onDetached();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    public final Object getItemAt(int position) {
        List<ComparableItem> items = this.displayItems;
        // Returns the wrapped entry rather than the ComparableItem; null only when there is no
        // list yet.
        return items == null ? null : items.get(position).getValue();
    }

    @NonNull
    public ArrayList<ComparableItem> buildDisplayItems() {
        ArrayList<ComparableItem> items = new ArrayList<>();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                ContentEntry entry = this.items.get(i);
                // Entries with a null or empty name are dropped and never shown.
                if (TextUtils.isEmpty(entry.name)) {
                    continue;
                }
                // Video entries, and content sources whose position equals 131073, get type 3;
                // every other entry gets type 0, so types 1 and 4 are never produced here.
                int viewType = entry instanceof ContentSource && ((ContentSource) entry).position == 131073
                        || entry instanceof VideoEntry ? 3 : 0;
                // All items built in one pass share a key hashed from the current source article
                // and name, so the key follows the source.
                items.add(new KeyedItem(entry, viewType, Objects.hash(sourceInfo, sourceName)));
            }
        }
        return items;
    }

    public final void setData(List<ContentEntry> itemList, Article sourceInfo, String sourceName) {
        // A rebuild happens only when the list, the article or the name differs by equals; passing
        // the same values again leaves the rows alone.
        if (!Objects.equals(items, itemList) ||
                !Objects.equals(this.sourceInfo, sourceInfo) ||
                !Objects.equals(this.sourceName, sourceName))
        {
            // The fields are assigned first because buildDisplayItems reads all three of them.
            this.items = itemList;
            this.sourceInfo = sourceInfo;
            this.sourceName = sourceName;
            // The previous rows, or an empty list on the first call, are kept so submitLists can
            // compare them with the new ones.
            List<ComparableItem> oldItems = displayItems != null ? displayItems : Collections.emptyList();
            // displayItems is replaced before submitLists runs, so the count and positions already
            // reflect the new list.
            List<ComparableItem> newItems = displayItems = buildDisplayItems();
            submitLists(oldItems, newItems);
        }
    }


}
