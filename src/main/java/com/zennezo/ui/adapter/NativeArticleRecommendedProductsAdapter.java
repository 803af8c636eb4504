/*
 * Drives a RecyclerView list of a native article's recommended products. setFeed stores the
 * article and rebuilds a flat list of blocks: one info header, one block per product, and up to
 * two ad blocks spliced in at fixed indexes. Each block reports its own view type, which
 * getItemViewType returns and onCreateViewHolder and onBindViewHolder switch on to pick and fill
 * the matching holder. The old and new block lists are handed to dispatchUpdates from the base
 * adapter. Holder lifecycle callbacks are forwarded to holders that implement Recyclable or
 * OnAttachListener.
 */
package com.zennezo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zennezo.content.NativeProduct;
import com.zennezo.content.model.PregnancyFeed;
import com.zennezo.content.model.articles.NativeArticle;
import com.zennezo.tracking.AdsTrackingInfoProvider;
import com.zennezo.ui.adapter.viewholder.weekly.NativeArticleRecommendedProductAdViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.NativeArticleRecommendedProductTitleCardViewHolder;
import com.zennezo.ui.adapter.viewholder.weekly.NativeArticleRecommendedProductViewHolder;
import com.zennezo.utils.Recyclable;
import com.qualalia.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeArticleRecommendedProductsAdapter
        extends DiffUtilsAdapter<RecyclerView.ViewHolder> {
    /**
     * View types stored in each block; onCreateViewHolder and onBindViewHolder throw
     * IllegalStateException for any other value.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_PRODUCT_AD = 2;

    /**
     * Target indexes in the block list for the first and second ad. Index 0 holds the info header,
     * so the first ad sits after the first product. The second sits after the second product when
     * the first ad is in, or after the third product when it is not.
     */
    public final static int PRODUCT_AD_POSITION1 = 2;
    public final static int PRODUCT_AD_POSITION2 = 4;

    /**
     * Passed on to the title-card and product holders and never to ad holders; when it is null
     * those holders receive null.
     */
    @Nullable
    public final NativeProductsCallback callback;
    @Nullable
    public final AdsTrackingInfoProvider trackingInfoProvider;

    public final LayoutInflater mInflater;

    /**
     * Article from the last setFeed call, passed to product and ad holders at bind time alongside
     * each block's own data.
     */
    public NativeArticle article;
    // Blocks
    public List<DataBlockItemComparable> items;

    public NativeArticleRecommendedProductsAdapter(
            @NonNull Context context,
            @Nullable NativeProductsCallback callback,
            @Nullable AdsTrackingInfoProvider trackingInfoProvider) {
        this.callback = callback;
        this.trackingInfoProvider = trackingInfoProvider;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns an empty immutable list for a null article. Otherwise it builds the header, then the
     * products in getProducts order, then splices in the ads. For example, three products and two
     * ads give info, p1, ad1, p2, ad2, p3.
     */
    public final List<DataBlockItemComparable> buildItems(
            @Nullable NativeArticle article,
            @Nullable PregnancyFeed.AbstractAdEntry[] adEntries) {
        if (article != null) {
            List<DataBlockItemComparable> blocks = new ArrayList<>();
            // info header
            blocks.add(new NativeProductsInfoBlock(TYPE_INFO, article));
            // items
            for (NativeProduct product : article.getProducts()) {
                blocks.add(new NativeProductBlock(TYPE_PRODUCT, product));
            }
            // inject ads
            insertAdEntries(blocks, adEntries);
            return blocks;
        }
        // empty items
        return Collections.emptyList();
    }

    /**
     * Returns the entry at index i cast to DFPAdEntry, or null when the array has no index i, so
     * the caller treats a short array as having no ad in that slot.
     */
    @Nullable
    public final PregnancyFeed.DFPAdEntry getAdEntry(
            PregnancyFeed.AbstractAdEntry[] adEntries, int i) {
        if (adEntries.length > i) {
            return (PregnancyFeed.DFPAdEntry) adEntries[i];
        }
        return null;
    }

    /**
     * Each ad is inserted only if its index is at most the current size, so List.add stays in
     * range, and the second check sees the size after the first insert. With one product (size 2)
     * the first ad is appended at index 2 and the second is skipped, since size 3 is below 4. With
     * no products neither ad fits, and a null array inserts nothing.
     */
    public final void insertAdEntries(
            @NonNull List<DataBlockItemComparable> blocks,
            @Nullable PregnancyFeed.AbstractAdEntry[] adEntries) {
        if (adEntries != null) {
            PregnancyFeed.DFPAdEntry adEntry1 = getAdEntry(adEntries, 0);
            PregnancyFeed.DFPAdEntry adEntry2 = getAdEntry(adEntries, 1);
            // inject ads
            if (adEntry1 != null && blocks.size() >= PRODUCT_AD_POSITION1) {
                blocks.add(PRODUCT_AD_POSITION1, new AdEntryBlock(TYPE_PRODUCT_AD, adEntry1));
            }
            if (adEntry2 != null && blocks.size() >= PRODUCT_AD_POSITION2) {
                blocks.add(PRODUCT_AD_POSITION2, new AdEntryBlock(TYPE_PRODUCT_AD, adEntry2));
            }
        }
    }

    /**
     * Called from both onViewRecycled and onFailedToRecycleView, so a Recyclable holder gets
     * recycle() on either path.
     */
    public final void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof Recyclable) {
            ((Recyclable) holder).recycle();
        }
    }

    /**
     * Bounds-checked, so a negative or out-of-range position, or an adapter with no items, yields
     * false instead of throwing.
     */
    public boolean isProduct(int position) {
        if (position >= 0 && position < getItemCount()) {
            return (items.get(position).getItemViewType() == TYPE_PRODUCT);
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type, which RecyclerView set from getItemViewType for this
        // position, so the block cast in each case matches the type that created the holder.
        switch (holder.getItemViewType()) {
            case TYPE_INFO: {
                DataBlock<NativeArticle> block = (NativeProductsInfoBlock) items.get(position);
                NativeArticleRecommendedProductTitleCardViewHolder vh =
                        (NativeArticleRecommendedProductTitleCardViewHolder) holder;
                vh.bind(block.getData());
                break;
            }
            case TYPE_PRODUCT: {
                DataBlock<NativeProduct> block = items.get(position);
                NativeArticleRecommendedProductViewHolder vh =
                        (NativeArticleRecommendedProductViewHolder) holder;
                // The product holder gets the adapter's article together with the product taken
                // from the block.
                vh.bind(article, block.getData());
                break;
            }
            case TYPE_PRODUCT_AD: {
                DataBlock<?> block = items.get(position);
                NativeArticleRecommendedProductAdViewHolder vh =
                        (NativeArticleRecommendedProductAdViewHolder) holder;
                vh.bind(article, (PregnancyFeed.DFPAdEntry) block.getData());
                break;
            }
            default:
                throw new IllegalStateException("Unsupported view type "
                        + holder.getItemViewType() + ", position " + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_INFO:
                return new NativeArticleRecommendedProductTitleCardViewHolder(
                        mInflater.inflate(R.layout.view_recommended_products_info_native_article, parent, false),
                        getCallback(),
                        getTrackingInfoProvider());
            case TYPE_PRODUCT:
                return new NativeArticleRecommendedProductViewHolder(
                        mInflater.inflate(R.layout.view_recommended_product_item_native_article, parent, false),
                        getCallback(),
                        getTrackingInfoProvider());
            // Ad rows reuse the product item layout but get no NativeProductsCallback, only the
            // tracking provider.
            case TYPE_PRODUCT_AD:
                return new NativeArticleRecommendedProductAdViewHolder(
                        mInflater.inflate(R.layout.view_recommended_product_item_native_article, parent, false),
                        getTrackingInfoProvider());
            default:
                throw new IllegalStateException("Unsupported view type " + viewType);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder(holder);
        return super.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // super runs before onAttach, and on detach super runs before onDetach; holders that do
        // not implement OnAttachListener are left alone.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof OnAttachListener)
            ((OnAttachListener) holder).onAttach();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof OnAttachListener)
            ((OnAttachListener) holder).onDetach();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        recycleHolder(holder);
    }

    /**
     * Stores the article before rebuilding, since binding reads this field. The field is
     * reassigned inside the argument list after the old reference has been read, so items already
     * holds the new list when dispatchUpdates runs. A null old list is replaced by an empty one.
     */
    public void setFeed(@Nullable NativeArticle article,
                        @Nullable PregnancyFeed.AbstractAdEntry[] adEntries) {
        this.article = article;

        List<DataBlockItemComparable> items = this.items;
        if (items == null) {
            items = Collections.emptyList();
        }
        dispatchUpdates(items, this.items = buildItems(article, adEntries));
    }

    @Nullable
    public NativeProductsCallback getCallback() {
        return callback;
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    /**
     * RecyclerView only asks for positions below getItemCount, which is 0 while items is null, so
     * items is non-null here.
     */
    @Override
    public int getItemViewType(int position) {
        DataBlockItemComparable block = items.get(position);
        return block.getItemViewType();
    }

    @Nullable
    public AdsTrackingInfoProvider getTrackingInfoProvider() {
        return trackingInfoProvider;
    }

    /**
     * Wraps one ad entry. Identity and content equality both compare the wrapped entries with
     * equals, and every ad block reports id 0.
     */
    public static class AdEntryBlock extends DataBlockItemComparable<PregnancyFeed.AbstractAdEntry> {
        public final int viewType;
        public AdEntryBlock(int viewType, PregnancyFeed.AbstractAdEntry value) {
            super(value);
            this.viewType = viewType;
        }

        @Override
        public boolean areItemsTheSame(DataBlock<?> other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            AdEntryBlock that = (AdEntryBlock) other;
            return that.getData().equals(getData());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            DataBlock<?> that = (AdEntryBlock) o;
            return that.getData().equals(getData());
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public int getItemViewType() {
            return viewType;
        }
    }
}
