package app.article.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.ui.feeding.FeedCallbacks;
import com.zennezo.ui.fragment.CommunityPostCallbacks;
import com.zennezo.ui.fragment.ItemCallback;
import com.zennezo.utils.ViewActionListener;
import com.qualalia.view.R;

import content.articles.Article;

/**
 * Collects what an article's adapter needs (the article, its parsed body spans, the listeners)
 * and lays the article out: an article is a plain view tree inside {@link #parent}, not a
 * RecyclerView, so every adapter item gets its own holder, added to the parent in order and bound
 * once. Subclasses pick the adapter (createAdapter) and may route items into other containers
 * (bindItem, createHolder).
 */
public abstract class FeedAdapterBuilder {
    public final Context context;
    /**
     * The layout the article's items are added to.
     */
    public ViewGroup parent;
    public Article itemSource;
    /**
     * The article body, one spannable per block.
     */
    public Spannable[] items;
    public ViewActionListener utils;
    public CommunityPostCallbacks listener;
    public ItemCallback header;
    public boolean hasMore;
    public FeedCallbacks feedHost;
    /**
     * The adapter state kept from an earlier view of the same article; null for a first view.
     */
    @Nullable
    public Bundle savedState;

    public FeedAdapterBuilder(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public abstract ArticleAdapter createAdapter();

    public void setItemSource(Article source) {
        this.itemSource = source;
    }

    public void setListener(CommunityPostCallbacks listener) {
        this.listener = listener;
    }

    @NonNull
    public ViewGroup getParent() {
        return parent;
    }

    /**
     * Creates the adapter, gives it its saved state, builds its items (buildContent, once the
     * adapter and its subclass fields are set) and lays them all out in the parent.
     */
    @NonNull
    public ArticleAdapter buildAdapter() {
        ArticleAdapter adapter = createAdapter();
        adapter.restoreState(savedState);
        adapter.buildContent(adapter.items);
        attachAdapter(getParent(), adapter);
        return adapter;
    }

    /**
     * Binds every item of the adapter, in adapter order.
     */
    public void attachAdapter(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter) {
        for (int position = 0, count = adapter.getItemCount(); position < count; position++) {
            bindItem(parent, adapter, position);
        }
    }

    public void bindItem(@NonNull ViewGroup parent, @NonNull ArticleAdapter adapter, int position) {
        adapter.bindViewHolder(
                createHolder(parent, adapter, position, adapter.getItemViewType(position)), position);
    }

    /**
     * A new holder of the item's view type, already added at the end of parent.
     */
    @NonNull
    public RecyclerView.ViewHolder createHolder(@NonNull ViewGroup parent,
                                                @NonNull ArticleAdapter adapter,
                                                int position, int viewType) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, viewType);
        // The view keeps its holder: links bound on it hold the holder's listeners only weakly
        holder.itemView.setTag(R.layout.view_products_carousel_native_article, holder);
        parent.addView(holder.itemView);
        return holder;
    }
}
